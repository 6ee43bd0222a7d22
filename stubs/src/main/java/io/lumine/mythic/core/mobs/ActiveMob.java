// Stand-in for the MythicMobs API: io.lumine.mythic.core.mobs.ActiveMob, a spawned mythic mob.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActiveMob {
    private final List<String> signals = new CopyOnWriteArrayList<>();

    ActiveMob() {}

    /** Sends the mob a signal, as its skills would receive it; the trigger may be null. */
    public void signalMob(AbstractEntity trigger, String signal) {
        signals.add(signal);
    }

    /** Stand-in only: the signals this mob has received, in order. */
    public List<String> getSignals() {
        return signals;
    }
}
