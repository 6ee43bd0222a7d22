// Stand-in for the Paper API: org.bukkit.entity.Phantom, a phantom.
package org.bukkit.entity;

public interface Phantom extends Monster {}
