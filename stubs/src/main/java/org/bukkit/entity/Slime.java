// Stand-in for the Paper API: org.bukkit.entity.Slime, a slime.
package org.bukkit.entity;

public interface Slime extends Monster {}
