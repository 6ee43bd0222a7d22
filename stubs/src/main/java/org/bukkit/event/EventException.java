// Stand-in for the Paper API: org.bukkit.event.EventException, what an event executor throws when its handler fails.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause, String message) {
        super(message, cause);
    }
}
