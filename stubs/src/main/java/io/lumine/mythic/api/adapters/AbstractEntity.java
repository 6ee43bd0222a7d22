// Stand-in for the MythicMobs API: io.lumine.mythic.api.adapters.AbstractEntity, a platform-neutral entity (a signal's trigger).
package io.lumine.mythic.api.adapters;

public interface AbstractEntity {
}
