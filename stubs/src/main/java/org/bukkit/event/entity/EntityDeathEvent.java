// Stand-in for the Paper API: org.bukkit.event.entity.EntityDeathEvent, a mob or player dying, with its drops.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private final List<ItemStack> drops;

    public EntityDeathEvent(LivingEntity what, List<ItemStack> drops) { super(what); this.drops = drops; }

    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    /** The items that will be dropped; handlers may change the list. */
    public List<ItemStack> getDrops() { return drops; }
}
