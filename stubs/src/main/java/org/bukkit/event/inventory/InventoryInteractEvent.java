// Stand-in for the Paper API: org.bukkit.event.inventory.InventoryInteractEvent, a player acting in an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private Event.Result result = Event.Result.DEFAULT;

    public InventoryInteractEvent(InventoryView transaction) { super(transaction); }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public void setResult(Event.Result result) { this.result = result; }
    @Override public boolean isCancelled() { return result == Event.Result.DENY; }
    /**
     * Uncancelling gives DEFAULT here; Paper sets ALLOW.
     */
    @Override public void setCancelled(boolean cancel) { result = cancel ? Event.Result.DENY : Event.Result.DEFAULT; }
}
