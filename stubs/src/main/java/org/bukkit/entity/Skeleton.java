// Stand-in for the Paper API: org.bukkit.entity.Skeleton, a skeleton.
package org.bukkit.entity;

public interface Skeleton extends AbstractSkeleton {}
