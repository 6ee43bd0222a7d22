// Stand-in for the Paper API: org.bukkit.entity.WitherSkeleton, a wither skeleton.
package org.bukkit.entity;

public interface WitherSkeleton extends AbstractSkeleton {}
