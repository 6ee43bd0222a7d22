// Stand-in for the Paper API: org.bukkit.entity.Creature, a mob that moves on its own.
package org.bukkit.entity;

public interface Creature extends Mob {}
