// Stand-in for the Paper API: org.bukkit.entity.Chicken, a chicken.
package org.bukkit.entity;

public interface Chicken extends Animals {}
