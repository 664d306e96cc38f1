/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * A player is teleported; cancelling it leaves him where he is.
 */
public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
    private final Location to;
    private boolean cancel;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player);
        this.to = to;
    }

    public Location getTo() {
        return to;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Why a player is teleported. Only the constants that the plug-in and the stand-in server name.
     */
    public enum TeleportCause {
        COMMAND,
        PLUGIN
    }
}
