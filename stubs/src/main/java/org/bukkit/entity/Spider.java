// Stand-in for the Paper API: org.bukkit.entity.Spider, a spider.
package org.bukkit.entity;

public interface Spider extends Monster {}
