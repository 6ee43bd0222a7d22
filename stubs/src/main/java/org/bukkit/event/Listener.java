// Stand-in for the Paper API: org.bukkit.event.Listener, the marker of a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
