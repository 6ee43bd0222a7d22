// Stand-in for the Paper API: the BlockState implementation (a snapshot of a block's data) and, nested, the Container one.
package standin;

import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;

public class StandInBlockState implements BlockState {
    private static final Set<Material> CONTAINERS = Set.of(Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL,
        Material.HOPPER, Material.DISPENSER, Material.DROPPER, Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER);

    protected final StandInBlock block;
    private final BlockData data;

    StandInBlockState(StandInBlock block) { this.block = block; data = block.getBlockData(); }

    static boolean isContainer(Material type) { return CONTAINERS.contains(type); }

    /** Slots of a container block's inventory. */
    static int slots(Material type) {
        return type == Material.HOPPER ? 5 : type == Material.DISPENSER || type == Material.DROPPER ? 9 : type.name().endsWith("CHEST") || type == Material.BARREL ? 27 : 3;
    }

    public Material getType() { return data.getMaterial(); }

    /** Writes the snapshot to the block; unless forced, only while the block still has the snapshot's type. */
    @Override public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != getType()) return false;
        // applyPhysics is ignored, while Paper runs block physics when it is true.
        if (!block.getBlockData().equals(data)) block.setBlockData(data);
        return true;
    }

    /** The state of a chest, barrel and the like. */
    static final class OfContainer extends StandInBlockState implements Container {
        private final StandInInventory snapshot;

        OfContainer(StandInBlock block) {
            super(block);
            snapshot = new StandInInventory(null, slots(block.getType()), null);
            snapshot.setContents(getInventory().getContents());
        }

        @Override public Inventory getInventory() { return ((StandInWorld) block.getWorld()).inventoryAt(block); }
        @Override public Inventory getSnapshotInventory() { return snapshot; }

        @Override public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) return false;
            if (isContainer(block.getType())) getInventory().setContents(snapshot.getContents());
            return true;
        }
    }
}
