// Stand-in for the Paper API: org.bukkit.entity.Vindicator, a vindicator.
package org.bukkit.entity;

public interface Vindicator extends Monster {}
