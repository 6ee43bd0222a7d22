/*
 * Plays a random scary sound to a few random players in the event's audience on a repeating timer.
 * activateEffect starts one timer and ignores further calls while active. deactivateEffect cancels
 * that timer and clears the event, which is the state isActive() reads.
 */
package com.pelsatia.handlers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;
import com.pelsatia.utils.FoliaTaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Handler for the "Paranoia" event effect.
 * Plays random scary sounds to players.
 */
public class ParanoiaHandler implements EventEffectHandler {

    private final WorldEventsPlugin plugin;
    private WorldEvent activeEvent;
    /**
     * Handle for the repeating task; null whenever no timer is running.
     */
    private Object paranoiaTask;
    private final Random random = new Random();

    /**
     * Fixed pool of nine sounds, filled once by the static block; the timer picks from it
     * uniformly.
     */
    private static final List<Sound> SCARY_SOUNDS = new ArrayList<>();

    static {
        SCARY_SOUNDS.add(Sound.ENTITY_CREEPER_PRIMED);
        SCARY_SOUNDS.add(Sound.ENTITY_TNT_PRIMED);
        SCARY_SOUNDS.add(Sound.ENTITY_ENDERMAN_SCREAM);
        SCARY_SOUNDS.add(Sound.ENTITY_GHAST_SCREAM);
        SCARY_SOUNDS.add(Sound.ENTITY_WITHER_AMBIENT);
        SCARY_SOUNDS.add(Sound.ENTITY_ZOMBIE_AMBIENT);
        SCARY_SOUNDS.add(Sound.ENTITY_SKELETON_AMBIENT);
        SCARY_SOUNDS.add(Sound.BLOCK_PORTAL_AMBIENT);
        SCARY_SOUNDS.add(Sound.ENTITY_PHANTOM_AMBIENT);
    }

    public ParanoiaHandler(WorldEventsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isActive() {
        return activeEvent != null;
    }

    @Override
    public EventType getHandledType() {
        return EventType.PARANOIA;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        // A second activation while active is ignored, so only one timer runs and the first event
        // stays current.
        if (isActive())
            return;
        activeEvent = event;

        // The first run is immediate. The period is 100 plus up to 99 ticks, drawn once at
        // activation, so it stays fixed until deactivation.
        paranoiaTask = FoliaTaskScheduler.runTaskTimer(plugin, () -> {
            try {
                // Copied so removeIf filters a local list, not the collection the config manager
                // returned.
                List<Player> players = new ArrayList<>(plugin.getConfigManager().getEnabledWorldPlayers());
                players.removeIf(player -> !activeEvent.appliesToPlayer(player));
                if (players.isEmpty())
                    return;

                // Play a random sound to a few random players
                int count = Math.min(1 + random.nextInt(3), players.size());

                for (int i = 0; i < count; i++) {
                    Player p = players.get(random.nextInt(players.size()));
                    Sound sound = SCARY_SOUNDS.get(random.nextInt(SCARY_SOUNDS.size()));

                    // The pitch varies between 0.8 and 1.2.
                    p.playSound(p.getLocation(), sound, 1.0f, 0.8f + (random.nextFloat() * 0.4f));
                }

            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error in paranoia task", e);
            }
        }, 0L, 100L + random.nextInt(100)); // Random interval between 5-10 seconds

        plugin.getLogger().info("Paranoia effect activated");
    }

    @Override
    public void deactivateEffect() {
        if (!isActive())
            return;

        if (paranoiaTask != null) {
            FoliaTaskScheduler.cancelTask(paranoiaTask);
            paranoiaTask = null;
        }

        activeEvent = null;
        plugin.getLogger().info("Paranoia effect deactivated");
    }
}
