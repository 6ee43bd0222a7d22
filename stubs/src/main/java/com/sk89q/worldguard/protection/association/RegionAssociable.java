// Stand-in for the WorldGuard API: com.sk89q.worldguard.protection.association.RegionAssociable, a subject a region query is asked for.
package com.sk89q.worldguard.protection.association;

/** The stand-in keeps no members or owners, so every subject is treated as a non-member. */
public interface RegionAssociable {
}
