// Stand-in for the WorldGuard API: com.sk89q.worldguard.domains.Association, how a subject relates to a region.
package com.sk89q.worldguard.domains;

public enum Association {
    OWNER, MEMBER, NON_MEMBER
}
