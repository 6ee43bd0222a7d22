// Stand-in for the Paper API: org.bukkit.entity.AbstractSkeleton, any skeleton.
package org.bukkit.entity;

public interface AbstractSkeleton extends Monster {}
