// Stand-in for the Paper API: the ItemMeta implementation (name, lore, enchantments, flags, data, wear) and, nested, FireworkMeta.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements Damageable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Component name;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandInDataContainer data = new StandInDataContainer();
    private int damage;

    /** A fresh meta for an item of this type. */
    public static ItemMeta of(Material type) { return type == Material.FIREWORK_ROCKET ? new Firework() : new StandInItemMeta(); }

    @Override public Component displayName() { return name; }
    @Override public void displayName(Component name) { this.name = name; }
    public String getDisplayName() { return name == null ? "" : LEGACY.serialize(name); }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore.stream().map(LEGACY::serialize).toList()); }
    @Override public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }

    @Override public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > e.getMaxLevel())) return false;
        return !Objects.equals(enchants.put(e, level), level);
    }

    @Override public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int damage) { this.damage = damage; }

    @Override public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && m.getClass() == getClass() && Objects.equals(m.name, name) && Objects.equals(m.lore, lore)
            && m.enchants.equals(enchants) && m.flags.equals(flags) && m.data.equals(data) && m.damage == damage;
    }
    @Override public int hashCode() { return Objects.hash(name, lore, enchants, flags, data, damage); }
    @Override public String toString() { return "ItemMeta{name=" + getDisplayName() + ", lore=" + getLore() + ", enchants=" + enchants + "}"; }

    /** A firework rocket's meta. */
    static final class Firework extends StandInItemMeta implements FireworkMeta {
        private List<FireworkEffect> effects = new ArrayList<>();
        private int power = 1;

        @Override public void addEffect(FireworkEffect effect) { effects.add(effect); }
        @Override public void setPower(int power) {
            if (power < 0 || power > 255) throw new IllegalArgumentException("Power must be between 0 and 255");
            this.power = power;
        }

        @Override public Firework clone() { Firework c = (Firework) super.clone(); c.effects = new ArrayList<>(effects); return c; }
        @Override public boolean equals(Object o) { return super.equals(o) && ((Firework) o).effects.equals(effects) && ((Firework) o).power == power; }
        @Override public int hashCode() { return super.hashCode() * 31 + effects.hashCode() + power; }
    }
}
