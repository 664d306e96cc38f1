package me.swift.regiontimedbox.api;

import lombok.NonNull;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class MessageUtil {

    /**
     * Half the width of the chat box in pixels; a centred line's middle stands here.
     */
    private static final int CENTER_PX = 154;

    /**
     * Turns the & colour codes into the ones Minecraft shows.
     */
    public static String color(@NonNull String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Pads the already coloured message with spaces so that it stands in the middle of the chat.
     * Colour codes take no width, and bold characters take one pixel more.
     */
    public static void sendCenteredMessage(@NonNull Player player, @NonNull String message) {
        int messagePx = 0;
        boolean previousCode = false;
        boolean bold = false;

        for (final char c : message.toCharArray()) {
            if (c == ChatColor.COLOR_CHAR) {
                previousCode = true;
            } else if (previousCode) {
                previousCode = false;
                // Bold stays on until a colour or a reset code.
                if (c == 'l' || c == 'L') bold = true;
                else if ("0123456789abcdefrABCDEFR".indexOf(c) >= 0) bold = false;
            } else {
                // One pixel of spacing follows every character.
                messagePx += getCharWidth(c) + (bold ? 1 : 0) + 1;
            }
        }

        final int toCompensate = CENTER_PX - messagePx / 2;
        final int spaceLength = getCharWidth(' ') + 1;
        final StringBuilder padding = new StringBuilder();
        for (int compensated = 0; compensated < toCompensate; compensated += spaceLength) {
            padding.append(' ');
        }
        player.sendMessage(padding + message);
    }

    /**
     * Pixel width of a character in the default Minecraft font, without the spacing after it.
     */
    private static int getCharWidth(char c) {
        if ("!',.:;i|".indexOf(c) >= 0) return 1;
        if ("`l".indexOf(c) >= 0) return 2;
        if (" I[]t".indexOf(c) >= 0) return 3;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 4;
        if ("@~".indexOf(c) >= 0) return 6;
        return 5;
    }

}
