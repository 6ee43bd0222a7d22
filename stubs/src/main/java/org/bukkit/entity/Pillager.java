// Stand-in for the Paper API: org.bukkit.entity.Pillager, a pillager.
package org.bukkit.entity;

public interface Pillager extends Monster {}
