// Stand-in for the Paper API: the PlayerInventory implementation (36 storage slots, 0-8 the hotbar, and the off hand).
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final int heldSlot = 0;
    private ItemStack offHand;

    /**
     * Only 36 slots here; Paper's player inventory also holds armor and the off hand, so those are
     * absent from the contents.
     */
    StandInPlayerInventory(HumanEntity owner) { super(owner, 36, null); }

    @Override public ItemStack getItemInMainHand() { ItemStack i = getItem(heldSlot); return i != null ? i : new ItemStack(org.bukkit.Material.AIR); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    @Override public void setItemInOffHand(ItemStack item) { offHand = item == null || item.isEmpty() ? null : item.clone(); }
}
