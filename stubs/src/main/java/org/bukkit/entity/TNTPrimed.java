// Stand-in for the Paper API: org.bukkit.entity.TNTPrimed, lit TNT.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {}
