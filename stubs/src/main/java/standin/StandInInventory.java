// Stand-in for the Paper API: the Inventory implementation (slots holding item stacks; a block's, a GUI's or a player's).
package standin;

import java.util.Arrays;
import java.util.HashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final Component title;
    protected final ItemStack[] items;
    /** The block a container inventory belongs to, else null. */
    Block block;

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title == null ? Component.text("Chest") : title;
        items = new ItemStack[size];
    }

    public Component getTitle() { return title; }

    @Override public int getSize() { return items.length; }
    /** The stored stack itself, so changes to it show in the inventory; null when empty. */
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.isEmpty() ? null : item.clone(); }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack stack = add[a].clone();
            int amount = stack.getAmount(), max = stack.getMaxStackSize();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] != null && items[i].isSimilar(stack) && items[i].getAmount() < max) {
                    int moved = Math.min(amount, max - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] == null) {
                    items[i] = stack.clone();
                    items[i].setAmount(Math.min(amount, max));
                    amount -= items[i].getAmount();
                }
            }
            if (amount > 0) {
                stack.setAmount(amount);
                left.put(a, stack);
            }
        }
        return left;
    }

    @Override public ItemStack[] getContents() { return Arrays.copyOf(items, items.length); }

    @Override public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override public boolean contains(Material material) {
        for (ItemStack item : items) if (item != null && item.getType() == material) return true;
        return false;
    }

    @Override public boolean isEmpty() { return Arrays.stream(items).allMatch(i -> i == null); }
    @Override public void clear() { Arrays.fill(items, null); }
    /** A container's holder is a fresh state of its block, as on a server. */
    @Override public InventoryHolder getHolder() { return block == null ? holder : block.getState() instanceof InventoryHolder h ? h : null; }
    @Override public Location getLocation() { return block != null ? block.getLocation() : null; }
}
