// Stand-in for the Paper API: org.bukkit.event.Event, the base of every event a plug-in listens to or fires.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public enum Result { DENY, DEFAULT, ALLOW }
}
