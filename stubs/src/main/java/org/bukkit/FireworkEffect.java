// Stand-in for the Paper API: org.bukkit.FireworkEffect, one firework burst.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final Type type;
    private final List<Color> colors;
    private final boolean trail;

    private FireworkEffect(Builder b) {
        type = b.type; colors = List.copyOf(b.colors); trail = b.trail;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private boolean trail;

        Builder() {}

        public Builder with(Type type) { this.type = type; return this; }
        public Builder withColor(Color... c) { colors.addAll(List.of(c)); return this; }
        public Builder trail(boolean trail) { this.trail = trail; return this; }
        /**
         * This stub keeps only the type, colours and trail; Bukkit's builder also takes flicker
         * and fade colours.
         */
        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(this);
        }
    }
}
