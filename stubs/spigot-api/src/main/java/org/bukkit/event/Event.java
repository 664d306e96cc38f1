/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.event;

/**
 * Something that happens on the server and is handed to listeners.
 */
public abstract class Event {
}
