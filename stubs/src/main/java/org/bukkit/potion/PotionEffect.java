// Stand-in for the Paper API: org.bukkit.potion.PotionEffect, an effect with duration and amplifier.
package org.bukkit.potion;

public class PotionEffect {
    public static final int INFINITE_DURATION = -1;

    private final PotionEffectType type;
    private final int duration, amplifier;
    private final boolean ambient, particles, icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // No null check is made on type, whereas Bukkit's constructor rejects a null type.
        this.type = type; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.particles = particles; this.icon = icon;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isInfinite() { return duration == INFINITE_DURATION; }

    /** Stand-in only: the same effect with another remaining duration. */
    public PotionEffect withDuration(int ticks) { return new PotionEffect(type, ticks, amplifier, ambient, particles, icon); }

    @Override public String toString() { return type.getKey().getKey() + ":" + duration + "t-x" + amplifier; }
}
