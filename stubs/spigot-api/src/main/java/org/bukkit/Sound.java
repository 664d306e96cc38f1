/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit;

/**
 * Sounds a player can hear. Only the constants that the plug-in names.
 */
public enum Sound {
    BLOCK_NOTE_BLOCK_BASS,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_WITHER_DEATH
}
