/*
 * Sends one chat line to a player: %prefix% becomes the configured prefix and colour codes are
 * applied. A leading <center> tag sends the line through the centring helper. Text with json
 * markers is turned into clickable components, and anything else goes out as plain chat.
 */
package me.swift.regiontimedbox.api;

import lombok.NonNull;

import me.swift.regiontimedbox.RegionTimedBoxPlugin;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public class MessageAPI {

    private static RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;

    /**
     * Read once when the class first loads, so RegionTimedBoxPlugin.plugin and its config must be
     * ready before the first send. Later config changes don't reach it.
     */
    private static final String prefix = plugin.getMainConfig().getOrDefault("Messages.prefix", "&7[&dRegion&aTimed&bBox&7]");

    public static void send(@NonNull Player player, @NonNull String message) {
        if (!message.isEmpty()) {
            message = message.replaceAll("%prefix%", prefix);

            message = MessageUtil.color(message);

            final boolean centered = message.toLowerCase().startsWith("<center>");
            if (centered) {
                // Drops the 8-character tag; the test ignores case, so "<CENTER>Hi" becomes "Hi".
                message = message.substring(8);
            }

            if (centered) {
                MessageUtil.sendCenteredMessage(player, message);
            } else {

                if (!message.contains("['json|") && !message.contains("[/json]")) {
                    player.sendMessage(message);
                } else {
                    final BaseComponent[] mainComponent = JsonMessageConverter.DEFAULT.convert(message);
                    player.spigot().sendMessage(mainComponent);
                }
            }
        }
    }

}
