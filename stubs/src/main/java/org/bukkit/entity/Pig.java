// Stand-in for the Paper API: org.bukkit.entity.Pig, a pig.
package org.bukkit.entity;

public interface Pig extends Animals {}
