/* Stand-in for a Minecraft server's online player: prints what he receives on the server's console. */
package standin;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * A player on the stand-in server. Everything he receives is printed as one line that starts with
 * his name, with the colour character shown as &.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private Location location;

    public StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
        // Offline-mode style, so the same name is the same player in every session.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void print(String kind, String text) {
        server.print("[" + name + "] " + kind + ": " + text.replace('\u00A7', '&'));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public void sendMessage(String message) {
        print("chat", message);
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    /**
     * Walking: moves him without a teleport event.
     */
    public void move(Location to) {
        // Bukkit fires a PlayerMoveEvent when a player walks; this method fires none.
        this.location = to;
    }

    @Override
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        final PlayerTeleportEvent event = new PlayerTeleportEvent(this, location, to, cause);
        server.callEvent(event);
        if (event.isCancelled()) {
            print("teleport", "cancelled");
            return false;
        }
        location = to;
        print("teleport", (to.getWorld() == null ? "null" : to.getWorld().getName()) + " " + to.getX() + " " + to.getY() + " " + to.getZ() + " yaw " + to.getYaw());
        return true;
    }

    /**
     * Only the sound's name is printed. The location, volume and pitch are ignored, whereas Bukkit
     * plays the sound to the player at that location.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound", sound.name());
    }

    /**
     * The fade and stay times are ignored.
     */
    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("title", title + " | subtitle: " + subtitle);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                sendMessage(ChatMessageType.CHAT, components);
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                if (position == ChatMessageType.ACTION_BAR) {
                    print("actionbar", TextComponent.toLegacyText(components));
                    return;
                }
                print("component", TextComponent.toLegacyText(components));
                // Each part with a hover text or a click command on a line of its own.
                for (BaseComponent component : components) {
                    if (component.getHoverEvent() == null && component.getClickEvent() == null) continue;
                    final StringBuilder part = new StringBuilder("'" + component.toLegacyText() + "'");
                    if (component.getHoverEvent() != null)
                        for (Content content : component.getHoverEvent().getContents()) {
                            final Object value = content instanceof Text ? ((Text) content).getValue() : content;
                            part.append(" hover: '").append(value instanceof BaseComponent[] ? TextComponent.toLegacyText((BaseComponent[]) value) : value).append("'");
                        }
                    if (component.getClickEvent() != null)
                        part.append(" click: ").append(component.getClickEvent().getValue());
                    print("  part", part.toString());
                }
            }
        };
    }
}
