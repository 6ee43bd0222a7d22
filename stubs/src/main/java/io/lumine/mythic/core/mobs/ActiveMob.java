// Stand-in for the MythicMobs API: io.lumine.mythic.core.mobs.ActiveMob, a spawned mythic mob.
package io.lumine.mythic.core.mobs;

public class ActiveMob {
    ActiveMob() {}
}
