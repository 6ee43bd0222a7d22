// Stand-in for the Paper API: org.bukkit.entity.Sheep, a sheep.
package org.bukkit.entity;

public interface Sheep extends Animals {}
