// Stand-in for the Paper API: the Player implementation (records what it is sent) and the host's side of what a player does.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer extends StandInLivingEntity implements Player {
    static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    /** A sound played to this player. */
    public record PlayedSound(Location location, Sound sound, float volume, float pitch) {}

    private final StandInServer server;
    private final String name;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final Set<BossBar> bossBars = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInInventoryView craftingView = new StandInInventoryView(new StandInInventory(this, 5, Component.text("Crafting")), this);
    private StandInInventoryView openView;
    private ItemStack cursor;
    private boolean op, online = true, flying;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int totalExp;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override double defaultValue(Attribute attribute) {
        return attribute == Attribute.MOVEMENT_SPEED ? 0.1 : attribute == Attribute.ATTACK_DAMAGE ? 1 : super.defaultValue(attribute);
    }

    // --- what the player is sent, recorded

    private void receive(String text) {
        messages.add(text);
        if (server.isEcho()) System.out.println("[" + name + "] " + ChatColor.stripColor(text));
    }

    @Override public void sendMessage(String message) { receive(message); }
    @Override public void sendMessage(Component message) { receive(LEGACY.serialize(message)); }

    @Override public void showBossBar(BossBar bar) {
        if (bossBars.add(bar) && server.isEcho()) System.out.println("[" + name + "] boss bar shown: " + ChatColor.stripColor(LEGACY.serialize(bar.name())));
    }

    @Override public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar) && server.isEcho()) System.out.println("[" + name + "] boss bar hidden: " + ChatColor.stripColor(LEGACY.serialize(bar.name())));
    }

    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(new PlayedSound(location.clone(), sound, volume, pitch)); }

    /** Everything received, Components as legacy section text. */
    public List<String> getMessages() { return messages; }
    /** The boss bars currently shown. */
    public Set<BossBar> getBossBars() { return bossBars; }
    public List<PlayedSound> getSounds() { return sounds; }

    // --- identity, permissions, state

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    /** The permission's plugin.yml default for an operator or not. */
    @Override public boolean hasPermission(String perm) {
        // Only declared defaults count here; permissions set through attachments are not seen,
        // unlike Paper.
        return ((StandInPluginManager) server.getPluginManager()).permissionDefault(perm, op);
    }
    @Override public boolean isOnline() { return online; }
    void setOnline(boolean online) { this.online = online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    @Override public boolean isFlying() { return flying; }
    @Override public void giveExp(int amount) { totalExp = Math.max(0, totalExp + amount); }
    public int getTotalExperience() { return totalExp; }

    @Override public boolean performCommand(String line) { return server.dispatchCommand(this, line); }

    // --- inventories

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public ItemStack getItemOnCursor() { return cursor != null ? cursor : new ItemStack(Material.AIR); }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item == null || item.isEmpty() ? null : item.clone(); }
    @Override public InventoryView getOpenInventory() { return openView != null ? openView : craftingView; }

    /** Opens the inventory (closing the one open before); the view carries the inventory's title. */
    @Override public InventoryView openInventory(Inventory inv) {
        if (openView != null) closeInventory();
        openView = new StandInInventoryView((StandInInventory) inv, this);
        if (server.isEcho()) System.out.println("[" + name + "] opened inventory: " + ChatColor.stripColor(openView.getTitle()));
        return openView;
    }

    /** Fires InventoryCloseEvent for the open inventory, if any. */
    @Override public void closeInventory() {
        if (openView == null) return;
        StandInInventoryView view = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    // --- host actions

    /** Breaks the block: BlockBreakEvent; unless cancelled its drops for the held tool (and a container's contents) fall, and it becomes air. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        Location at = block.getLocation().add(0.5, 0.5, 0.5);
        if (event.isDropItems() && gameMode != GameMode.CREATIVE) {
            for (ItemStack drop : block.getDrops(inventory.getItemInMainHand())) world.dropItemNaturally(at, drop);
        }
        if (block.getState() instanceof Container c) {
            for (ItemStack item : c.getInventory().getContents()) if (item != null) world.dropItemNaturally(at, item);
        }
        block.setType(Material.AIR);
        return true;
    }

    /** Hits the target (EntityDamageByEntityEvent, ENTITY_ATTACK); true if the damage was applied. */
    public boolean attack(Entity target, double damage) {
        return ((StandInLivingEntity) target).hurt(new EntityDamageByEntityEvent(this, target, DamageCause.ENTITY_ATTACK, damage));
    }

    /** Takes damage of this cause (EntityDamageEvent); true if applied. */
    public boolean hurt(DamageCause cause, double damage) { return hurt(new EntityDamageEvent(this, cause, damage)); }

    /** Picks up an experience orb: PlayerExpChangeEvent, then the (possibly changed) amount is added. */
    public int pickUpExp(int amount) {
        PlayerExpChangeEvent event = new PlayerExpChangeEvent(this, amount);
        Bukkit.getPluginManager().callEvent(event);
        giveExp(event.getAmount());
        return event.getAmount();
    }

    /** Wears the item (PlayerItemDamageEvent); unless cancelled its damage grows. True if applied. */
    public boolean damageItem(ItemStack item, int damage) {
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(this, damage);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        ItemMeta meta = item.getItemMeta();
        ((Damageable) meta).setDamage(((Damageable) meta).getDamage() + event.getDamage());
        // The item never breaks here, however high its damage goes; on the server it breaks once
        // damage reaches its maximum durability.
        item.setItemMeta(meta);
        return true;
    }

    /** Reels in a cod. */
    public PlayerFishEvent fish() { return fish(world.dropItem(location, new ItemStack(Material.COD))); }

    /** Reels in this item: PlayerFishEvent CAUGHT_FISH; unless cancelled the item's stack goes to the inventory and the experience is picked up. */
    public PlayerFishEvent fish(Item caught) {
        // Always 3 experience here; vanilla fishing gives a random 1 to 6.
        PlayerFishEvent event = new PlayerFishEvent(this, caught, PlayerFishEvent.State.CAUGHT_FISH, 3);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            for (ItemStack left : inventory.addItem(caught.getItemStack()).values()) world.dropItem(location, left);
            pickUpExp(event.getExpToDrop());
        }
        caught.remove();
        return event;
    }

    /** Throws an egg from the eyes, with this player as shooter; the test makes it land with {@link StandInEntity#hit}. */
    public Entities.EggImpl throwEgg() {
        Entities.EggImpl egg = (Entities.EggImpl) world.spawn(getLocation().add(0, 1.62, 0), EntityType.EGG);
        egg.setShooter(this);
        return egg;
    }

    /** Clicks a raw slot of the open inventory (InventoryClickEvent). Unless cancelled, a left or right click swaps slot and cursor, and a shift click moves the stack to the other inventory. */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || rawSlot < 0) return event;
        ItemStack current = view.getItem(rawSlot);
        // Both clicks swap whole stacks here and like items never merge; on the server a right
        // click takes half or places one, and a left click merges.
        if (click == ClickType.LEFT || click == ClickType.RIGHT) {
            view.setItem(rawSlot, cursor);
            setItemOnCursor(current);
        } else if (click.isShiftClick() && current != null) {
            Inventory other = view.getInventory(rawSlot) == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            Map<Integer, ItemStack> left = other.addItem(current);
            view.setItem(rawSlot, left.isEmpty() ? null : left.get(0));
        }
        return event;
    }

    /** Says a chat line: AsyncPlayerChatEvent; unless cancelled it goes to every online player and the console. */
    public void chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // The original message goes to every online player here; changes a handler makes to the
        // message, format or recipients are ignored, unlike Paper.
        String line = "<" + name + "> " + message;
        for (Player p : server.getOnlinePlayers()) p.sendMessage(line);
        server.getConsoleSender().sendMessage(line);
    }

    /** Moves the player; PlayerChangedWorldEvent when the world changes. */
    @Override public boolean teleport(Location to) {
        World from = world;
        super.teleport(to);
        if (from != world) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        return true;
    }

    /** A dead player drops its inventory, unless keepInventory. */
    @Override void deathDrops(List<ItemStack> drops) {
        if (Boolean.TRUE.equals(world.getGameRuleValue(GameRule.KEEP_INVENTORY))) return;
        for (ItemStack item : inventory.getContents()) if (item != null) drops.add(item);
        inventory.clear();
    }

    /** A dead player stays until it respawns, with its effects gone. */
    @Override void afterDeath() {
        getActivePotionEffects().forEach(e -> removePotionEffect(e.getType()));
        setFireTicks(0);
    }

    /** Comes back after death at full health at the world's spawn: PlayerRespawnEvent, then moved to its respawn location. */
    public void respawn() {
        dead = false;
        setHealth(maxHealth());
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, world.getSpawnLocation());
        Bukkit.getPluginManager().callEvent(event);
        teleport(event.getRespawnLocation());
    }
}
