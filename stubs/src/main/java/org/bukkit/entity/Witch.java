// Stand-in for the Paper API: org.bukkit.entity.Witch, a witch.
package org.bukkit.entity;

public interface Witch extends Monster {}
