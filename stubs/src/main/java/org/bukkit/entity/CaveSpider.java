// Stand-in for the Paper API: org.bukkit.entity.CaveSpider, a cave spider.
package org.bukkit.entity;

public interface CaveSpider extends Spider {}
