// Stand-in for the Paper API: org.bukkit.entity.Enderman, an enderman.
package org.bukkit.entity;

public interface Enderman extends Monster {}
