// Stand-in for the Paper API: org.bukkit.entity.Stray, a stray.
package org.bukkit.entity;

public interface Stray extends AbstractSkeleton {}
