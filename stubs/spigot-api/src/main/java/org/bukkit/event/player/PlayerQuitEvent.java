/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A player leaves the server.
 */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
    }
}
