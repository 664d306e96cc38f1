/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.command;

/**
 * The server console.
 */
public interface ConsoleCommandSender extends CommandSender {
}
