// Stand-in for the Paper API: the InventoryView implementation (top inventory, then the player's storage and hotbar).
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventoryView implements InventoryView {
    private final StandInInventory top;
    private final StandInPlayer player;

    StandInInventoryView(StandInInventory top, StandInPlayer player) { this.top = top; this.player = player; }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.getInventory(); }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public Component title() { return top.getTitle(); }
    public String getTitle() { return LegacyComponentSerializer.legacySection().serialize(top.getTitle()); }
    @Override public int countSlots() { return top.getSize() + 36; }
    @Override public Inventory getInventory(int rawSlot) { return rawSlot < top.getSize() ? top : getBottomInventory(); }
    @Override public ItemStack getItem(int rawSlot) { return getInventory(rawSlot).getItem(slot(rawSlot)); }
    @Override public void setItem(int rawSlot, ItemStack item) { getInventory(rawSlot).setItem(slot(rawSlot), item); }

    /** Raw slot to the slot within its inventory: the player's storage rows (9-35) come before the hotbar (0-8). */
    int slot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int i = rawSlot - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }
}
