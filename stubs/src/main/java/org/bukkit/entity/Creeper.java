// Stand-in for the Paper API: org.bukkit.entity.Creeper, a creeper.
package org.bukkit.entity;

public interface Creeper extends Monster {}
