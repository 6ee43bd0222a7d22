// Stand-in for the Paper API: org.bukkit.entity.Animals, a passive animal.
package org.bukkit.entity;

public interface Animals extends Creature {}
