// Stand-in for the Paper API: org.bukkit.entity.LightningStrike, a lightning bolt.
package org.bukkit.entity;

public interface LightningStrike extends Entity {}
