// Stand-in for the Paper API: org.bukkit.entity.Cow, a cow.
package org.bukkit.entity;

public interface Cow extends Animals {}
