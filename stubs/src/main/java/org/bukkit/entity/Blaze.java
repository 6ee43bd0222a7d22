// Stand-in for the Paper API: org.bukkit.entity.Blaze, a blaze.
package org.bukkit.entity;

public interface Blaze extends Monster {}
