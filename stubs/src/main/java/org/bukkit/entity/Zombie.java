// Stand-in for the Paper API: org.bukkit.entity.Zombie, a zombie.
package org.bukkit.entity;

public interface Zombie extends Monster {}
