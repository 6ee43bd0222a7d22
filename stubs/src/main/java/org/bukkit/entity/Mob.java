// Stand-in for the Paper API: org.bukkit.entity.Mob, a mob with AI.
package org.bukkit.entity;

public interface Mob extends LivingEntity {}
