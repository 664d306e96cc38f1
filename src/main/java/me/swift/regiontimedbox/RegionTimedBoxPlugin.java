/*
 * Runs a Bukkit plugin that limits how long players may stay inside box-shaped regions defined in
 * regions.yml, sending them to a configured spawn point when their time runs out or when they may
 * not enter. onEnable loads config.yml and regions.yml, registers commands and listeners, loads
 * stored time for players already online, and starts a repeating task that calls runRegionCheck
 * once a second. Each check tests every online player against every region's two corners and
 * counts down remaining time through TimeTracker. The other methods serve those steps and other
 * classes: config-backed getters for region worlds, corners, centers, titles, sounds and messages,
 * coordinate rounding, and a seconds-to-text formatter.
 */
package me.swift.regiontimedbox;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;

import me.swift.regiontimedbox.api.MessageAPI;
import me.swift.regiontimedbox.api.MessageUtil;
import me.swift.regiontimedbox.api.Metrics;
import me.swift.regiontimedbox.api.UpdateChecker;
import me.swift.regiontimedbox.command.RegionAdminCmd;
import me.swift.regiontimedbox.command.RegionTabCompletion;
import me.swift.regiontimedbox.command.RegionTeleportCmd;
import me.swift.regiontimedbox.command.RegionTimeCmd;
import me.swift.regiontimedbox.command.TeleportTabCompletion;
import me.swift.regiontimedbox.command.TimeTabCompletion;
import me.swift.regiontimedbox.handler.UserDataHandler;
import me.swift.regiontimedbox.libs.storage.Config;
import me.swift.regiontimedbox.libs.storage.Yaml;
import me.swift.regiontimedbox.libs.storage.internal.settings.ConfigSettings;
import me.swift.regiontimedbox.libs.storage.internal.settings.DataType;
import me.swift.regiontimedbox.libs.storage.internal.settings.ReloadSettings;
import me.swift.regiontimedbox.listener.JoinHandler;
import me.swift.regiontimedbox.listener.TeleportHandler;
import me.swift.regiontimedbox.tracker.TimeTracker;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class RegionTimedBoxPlugin extends JavaPlugin
{
    /**
     * Holds config.yml; every runRegionCheck pass reads its messages, toggles and sound names
     * afresh, so edits picked up by the Config object apply from the next second on.
     */
    private Config mainConfig;
    /**
     * Holds regions.yml, the source of region IDs (the numeric keys under "Regions"), names,
     * worlds, corner points, centers, lock flags and per-region title, sound and message settings.
     */
    private Config regionConfig;
    /**
     * Set to this instance early in onEnable and cleared in onDisable, so it is only non-null
     * while the plugin is enabled.
     */
    public static RegionTimedBoxPlugin plugin;
    /**
     * The repeating region check, kept so onDisable can cancel it before player data is handled.
     */
    private BukkitTask updateTask;
    /**
     * Every Sound constant, filled once in onEnable; sendRegionSound builds its list of accepted
     * sound names from it.
     */
    private List<Sound> validSounds;
    /**
     * Guava table with a player UUID as row, an integer column and a long value, created empty in
     * onEnable and handed out by getTimeTable.
     */
    private Table<UUID, Integer, Long> timeTable;

    @Override
    public void onEnable()
    {
        // The number is passed to Metrics as is; the console line below appears only when metrics
        // reports itself enabled.
        final Metrics metrics = new Metrics(this, 9029);
        if (metrics.isEnabled())
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "["+ this.getName() + "] " + ChatColor.GREEN + "bStats is enabled! Thank you for using " + ChatColor.LIGHT_PURPLE + this.getName() + ChatColor.GREEN + "! :)");

        // The version lookup reports back through a callback; any returned version that differs
        // from the plugin descriptor's version, ignoring case, prints an update notice.
        new UpdateChecker(this, 84465).getVersion(version ->
        {
            if (!this.getDescription().getVersion().equalsIgnoreCase(version))
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "["+ this.getName() + "] " + ChatColor.GREEN + "There is a new update available for version " + ChatColor.AQUA + version + ChatColor.GREEN + "!");
        });

        // Assigned before configs, commands and listeners are set up, so code they run during
        // enabling already sees this instance.
        plugin = this;

        // Creating configs
        try { if (!new File(this.getDataFolder(), "config.yml").exists()) Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "["+ this.getName() + "] " + ChatColor.GREEN + "Created config.yml!"); }
        catch (NullPointerException | SecurityException e) { /* ignored */ }

        // Existence is checked before the Config objects below are built, so each "Created" line
        // is printed only when the file was absent at startup.
        try { if (!new File(this.getDataFolder(), "regions.yml").exists()) Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "["+ this.getName() + "] " + ChatColor.GREEN + "Created regions.yml!"); }
        catch (NullPointerException | SecurityException e) { /* ignored */ }

        // Both configs live in plugins/<plugin name> and take the matching bundled resource as
        // their defaults, the same construction used by createMainConfig and createRegionConfig.
        mainConfig = new Config("config", "plugins" + File.separator + this.getName(), this.getResource("config.yml"),  ReloadSettings.INTELLIGENT, ConfigSettings.PRESERVE_COMMENTS,  DataType.SORTED);
        regionConfig = new Config("regions", "plugins" + File.separator + this.getName(), this.getResource("regions.yml"),  ReloadSettings.INTELLIGENT, ConfigSettings.PRESERVE_COMMENTS,  DataType.SORTED);

        // Creating playerData directory
        try
        {
            // The playerData folder is created up front; a SecurityException or a null data folder
            // is swallowed so enabling continues.
            final File timeData = new File(this.getDataFolder(), "playerData");
            if (!timeData.exists()) timeData.mkdirs();
        }
        catch (SecurityException | NullPointerException e) { /* ignored */ }


        // Copied into an ArrayList so the list is independent of the array Sound.values() returns.
        validSounds = new ArrayList<>(Arrays.asList(Sound.values()));
        // Must exist before the online players below are registered and before the first region
        // check runs.
        timeTable = HashBasedTable.create();

        // Register commands/listeners
        this.registerCommands(); this.registerListeners();

        // Getting data for all online players
        Bukkit.getOnlinePlayers().stream().filter(Objects::nonNull).forEach(this::registerData);

        // The first run comes after a 20-tick delay and later runs every 20 ticks on the main
        // thread, so each run takes one unit off a player's remaining time, about one second at a
        // normal tick rate.
        updateTask = Bukkit.getScheduler().runTaskTimer(this, new Runnable()
        {
            @Override
            public void run()
            {
                runRegionCheck();
            }
            // Runs every 20 ticks or 1 second
        }, 20, 20);
    }

    @Override
    public void onDisable()
    {
        // Cancelling first stops runRegionCheck from counting down or teleporting while the online
        // players are handled below.
        if (updateTask != null)
        {
            updateTask.cancel();
            updateTask = null;
        }

        // Saving data for all online players
        Bukkit.getOnlinePlayers().stream().filter(Objects::nonNull).forEach(this::saveData);

        // Cleared so the static reference no longer points at a disabled instance.
        plugin = null;

        // Also cancels any one-second delayed message tasks that runRegionCheck scheduled and that
        // have not yet run.
        Bukkit.getScheduler().cancelTasks(this);
    }

    /**
     * For each positive region ID and each online player in that region's world and box: a region
     * locked for a non-op, or a player lacking regiontimedbox.access, is sent to spawn with the
     * no-access message; a player who can bypass is left alone; everyone else loses one unit of
     * time per call and is sent to spawn once none is left. A player with no time recorded for the
     * region is therefore teleported on the first check.
     */
    public void runRegionCheck()
    {
        final String title = this.getMainConfig().getOrDefault("Messages.back-to-spawn-title", "&4&lTIME'S UP!");
        final String subtitle = this.getMainConfig().getOrDefault("Messages.back-to-spawn-subtitle", "&cYou've ran out of time to be here!");
        final String actionBar = this.getMainConfig().getOrDefault("Messages.countdown-actionbar", "&bYou have &6%time% &bleft to be here!");
        final String backToSpawn = this.getMainConfig().getOrDefault("Messages.teleported-to-spawn", "%prefix% &aYou've been teleported to spawn since your time has ran out!");

        final boolean soundsEnabled = this.getMainConfig().getOrDefault("Data.sounds-enabled", true);
        final boolean titlesEnabled = this.getMainConfig().getOrDefault("Data.titles-enabled", true);
        final boolean actionBarEnabled = this.getMainConfig().getOrDefault("Data.actionbar-enabled", true);
        final String noPermissionToEnterRegion = this.getMainConfig().getOrDefault("Messages.no-permission-to-access-region", "%prefix% &cYou can't access this region!");

        // Sound.valueOf throws for a name that is not a Sound constant, which ends this pass
        // before any region is checked; both names are resolved once per pass, not per player.
        final Sound spawnSound = Sound.valueOf(this.getMainConfig().getOrDefault("Data.back-to-spawn-sound", "ENTITY_WITHER_DEATH"));
        final Sound countdownSound = Sound.valueOf(this.getMainConfig().getOrDefault("Data.countdown-sound", "ENTITY_EXPERIENCE_ORB_PICKUP"));
        for (final int regionID : this.getRegionIDs())
        {
            // IDs of zero or below are skipped; getRegionIDs returns an empty list when any key is
            // not a number, so nothing is checked then.
            if (regionID <= 0) continue;
            for (final Player player : Bukkit.getOnlinePlayers())
            {
                // The world names are compared before isPlayerInsideRegion is called, because that
                // method checks only the corners' worlds, not the player's.
                if (player != null && player.getWorld().getName().equals(this.getRegionWorld(regionID).getName()) && this.isPlayerInsideRegion(player.getLocation(), this.getRegionWorld(regionID), this.getRegionPoint(regionID, 1), this.getRegionPoint(regionID, 2)))
                {
                    if (this.getRegionWorld(regionID) != null && player.getWorld().getName().equals(this.getRegionWorld(regionID).getName()) && this.isPlayerInsideRegion(player.getLocation(), this.getRegionWorld(regionID), this.getRegionPoint(regionID, 1), this.getRegionPoint(regionID, 2)))
                    {
                        if (!this.isRegionLockedForPlayer(player, regionID))
                        {
                            if (player.hasPermission("regiontimedbox.access"))
                            {
                                if (!this.canPlayerBypassRegion(player))
                                {
                                    // Example: with 6 left the value becomes 5, the countdown
                                    // sound plays and the action bar shows "5s"; with 1 left it
                                    // becomes 0, no sound or action bar follows, and on the next
                                    // pass getTimeLeft is 0 so the else branch teleports the
                                    // player.
                                    final TimeTracker timeTracked = new TimeTracker(player, regionID);
                                    if (timeTracked.hasTimeLeft() && timeTracked.getTimeLeft() > 0)
                                    {
                                        timeTracked.setTimeLeft(timeTracked.getTimeLeft() - 1);

                                        // The sound plays only while 1 to 5 units remain after the
                                        // decrement, giving a five-beat warning.
                                        if (timeTracked.getTimeLeft() > 0 && timeTracked.getTimeLeft() <= 5 && soundsEnabled)
                                            player.playSound(player.getLocation(), countdownSound, 1f, 1f);

                                        // Reads the remaining time again through a new TimeTracker
                                        // for the same player and region, so the action bar is
                                        // skipped once the decrement reached zero.
                                        if (new TimeTracker(player, regionID).getTimeLeft() > 0)
                                        {
                                            final String newActionBar = actionBar.replace("%time%", timeTracked.getTimeLeft() > 0 ? this.timeLeft((int) timeTracked.getTimeLeft()) : "0s");
                                            if (actionBarEnabled)
                                                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(MessageUtil.color(newActionBar)));
                                        }
                                    }
                                    else
                                    {
                                        // The teleport happens at once, while the title, sound and
                                        // chat line follow 20 ticks later; the sound uses the
                                        // player's location at that later moment.
                                        player.teleport(this.getSpawnPoint(), PlayerTeleportEvent.TeleportCause.PLUGIN);
                                        new BukkitRunnable()
                                        {
                                            public void run()
                                            {
                                                if (soundsEnabled) player.playSound(player.getLocation(), spawnSound, 1f, 1f);
                                                if (titlesEnabled) player.sendTitle(MessageUtil.color(title), MessageUtil.color(subtitle), 10, 70, 20);
                                                MessageAPI.send(player, backToSpawn);
                                            }
                                        }.runTaskLater(this, 20);
                                    }
                                }
                            }
                            else
                            {
                                // A player without the access permission is removed at once,
                                // whatever time they have left.
                                player.teleport(this.getSpawnPoint(), PlayerTeleportEvent.TeleportCause.PLUGIN);
                                new BukkitRunnable()
                                {
                                    public void run()
                                    {
                                        MessageAPI.send(player, noPermissionToEnterRegion);
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                                    }
                                }.runTaskLater(this, 20);
                            }
                        }
                        else
                        {
                            // Reached when the region's locked flag is set and the player is not
                            // an op.
                            player.teleport(this.getSpawnPoint(), PlayerTeleportEvent.TeleportCause.PLUGIN);
                            new BukkitRunnable()
                            {
                                public void run()
                                {
                                    MessageAPI.send(player, noPermissionToEnterRegion);
                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                                }
                            }.runTaskLater(this, 20);
                        }
                    }
                }
            }
        }
    }


    public @NonNull List<Sound> getSoundList()
    {
        return this.validSounds;
    }

    public Table<UUID, Integer, Long> getTimeTable()
    {
        return this.timeTable;
    }

    /*
     * Rounds a coordinate to the nearest 0.5
     */
    public double getImprovedCoordinate(double coordinate)
    {
        // Doubling, rounding to a whole number and halving lands on multiples of 0.5; for example
        // 10.3 becomes round(20.6) = 21, then 10.5, and 10.2 becomes round(20.4) = 20, then 10.0.
        return Math.round(coordinate * 2) / 2.0;
    }

    /*
     * Rounds a yaw to the nearest multiple of 90
     */
    public float getImprovedYaw(float yaw)
    {
        // Math.round on a float gives an int, so the result is a whole multiple of 90; for example
        // 100 gives round(1.11) = 1, so 90, and 135 gives round(1.5) = 2, so 180.
        return Math.round(yaw / 90f) * 90;
    }

    /**
     * Region IDs are the top-level keys of the "Regions" section parsed as ints, duplicates left
     * out; a single non-numeric key makes the whole result an empty list after logging, so all
     * region-based features stop until the file is fixed.
     */
    public @NonNull List<Integer> getRegionIDs()
    {
        final List<Integer> regionIDs = new ArrayList<>();
        for (final String regionKey : this.getRegionConfig().getSection("Regions").singleLayerKeySet())
        {
            int regionID = 0;
            try { regionID = Integer.parseInt(regionKey); }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "["+ this.getName() + "] " + ChatColor.RED + "Failed attempting to get all region IDs from the regions.yml!");
                return new ArrayList<>();
            }
            if (!regionIDs.contains(regionID)) regionIDs.add(regionID);
        }
        return regionIDs;
    }

    /**
     * Walks the same keys as getRegionIDs with the same all-or-nothing parse rule, and collects
     * each region's name in lower case, so two regions whose names differ only by case appear
     * once.
     */
    public @NonNull List<String> getRegionNames()
    {
        final List<String> regionNames = new ArrayList<>();
        for (final String regionKey : this.getRegionConfig().getSection("Regions").singleLayerKeySet())
        {
            int regionID = 0;
            try { regionID = Integer.parseInt(regionKey); }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "["+ this.getName() + "] " + ChatColor.RED + "Failed attempting to get all region IDs from the regions.yml!");
                return new ArrayList<>();
            }
            if (this.getRegionName(regionID) != null && !regionNames.contains(this.getRegionName(regionID).toLowerCase()))
                regionNames.add(this.getRegionName(regionID).toLowerCase());
        }
        return regionNames;
    }

    /**
     * Bukkit.getWorld returns null for a world name that is not loaded, and the Location is then
     * built with a null world; x, y and z are rounded to 0.5 steps, yaw to a multiple of 90 and
     * pitch is fixed at 0.
     */
    public @NonNull Location getSpawnPoint()
    {
        final World configWorld = Bukkit.getWorld(this.getMainConfig().getOrDefault("Data.spawn-location.world", "world"));
        final double configX = this.getImprovedCoordinate(this.getMainConfig().getOrDefault("Data.spawn-location.x", 0));
        final double configY = this.getImprovedCoordinate(this.getMainConfig().getOrDefault("Data.spawn-location.y", 70));
        final double configZ = this.getImprovedCoordinate(this.getMainConfig().getOrDefault("Data.spawn-location.z", 0));
        final float configYaw = this.getImprovedYaw(this.getMainConfig().getOrDefault("Data.spawn-location.yaw", 90));

        return new Location(configWorld, configX, configY, configZ, configYaw, 0);
    }

    public @NonNull World getRegionWorld(int regionID)
    {
        // Falls back to the first loaded world when the configured name is not loaded, and to null
        // only when the server has no worlds at all.
        final World regionWorld = Bukkit.getWorld(this.getRegionConfig().getOrDefault("Regions." + regionID + ".world", "world"));

        if (regionWorld != null) return regionWorld;

        return Bukkit.getWorlds().size() > 0 ? Bukkit.getWorlds().get(0) : null;
    }

    public @NonNull String getRegionName(int regionID)
    {
        return this.getRegionConfig().getOrDefault("Regions." + regionID + ".name", "Arena #" + regionID);
    }

    /**
     * Any number other than 1 or 2 reads point 1; for example number 3 on region 5 reads
     * Regions.5.points.1.x and its y and z, each missing value defaulting to 0 before rounding to
     * 0.5.
     */
    public @NonNull Location getRegionPoint(int regionID, int number)
    {
        final World regionWorld = this.getRegionWorld(regionID);
        final double pointX = this.getImprovedCoordinate(this.getRegionConfig().getOrDefault("Regions." + regionID + ".points." + (number == 1 || number == 2 ? number : 1) + ".x", 0));
        final double pointY = this.getImprovedCoordinate(this.getRegionConfig().getOrDefault("Regions." + regionID + ".points." + (number == 1 || number == 2 ? number : 1) + ".y", 0));
        final double pointZ = this.getImprovedCoordinate(this.getRegionConfig().getOrDefault("Regions." + regionID + ".points." + (number == 1 || number == 2 ? number : 1) + ".z", 0));

        return new Location(regionWorld, pointX, pointY, pointZ);
    }

    /**
     * Builds the region's center from its center entry with the same rounding as the spawn point:
     * coordinates to 0.5 steps, yaw to a multiple of 90, pitch 0.
     */
    public @NonNull Location getRegionCenter(int regionID)
    {
        final World regionWorld = this.getRegionWorld(regionID);
        final double centerX = this.getImprovedCoordinate(this.getRegionConfig().getOrDefault("Regions." + regionID + ".center.x", 0));
        final double centerY = this.getImprovedCoordinate(this.getRegionConfig().getOrDefault("Regions." + regionID + ".center.y", 0));
        final double centerZ = this.getImprovedCoordinate(this.getRegionConfig().getOrDefault("Regions." + regionID + ".center.z", 0));
        final float centerYaw = this.getImprovedYaw(this.getRegionConfig().getOrDefault("Regions." + regionID + ".center.yaw", 90));

        return new Location(regionWorld, centerX, centerY, centerZ, centerYaw, 0);
    }

    /**
     * A title is sent only when titles are enabled and both title and subtitle are set and
     * non-empty; %name% and %id% are replaced in each, and the timings are 10 ticks fade-in, 70
     * ticks shown and 20 ticks fade-out.
     */
    public void sendRegionTitle(@NonNull Player player, int regionID)
    {
        final boolean titlesEnabled = this.getMainConfig().getOrDefault("Data.titles-enabled", true);
        if (titlesEnabled)
        {
            final String regionTitle = this.getRegionConfig().getString("Regions." + regionID + ".settings.title");
            final String regionSubtitle = this.getRegionConfig().getString("Regions." + regionID + ".settings.subtitle");
            if (regionTitle != null && !regionTitle.isEmpty() && regionSubtitle != null && !regionSubtitle.isEmpty())
            {
                final String newRegionTitle = regionTitle.replace("%name%", this.getRegionName(regionID)).replace("%id%", String.valueOf(regionID));
                final String newRegionSubtitle = regionSubtitle.replace("%name%", this.getRegionName(regionID)).replace("%id%", String.valueOf(regionID));
                player.sendTitle(MessageUtil.color(newRegionTitle), MessageUtil.color(newRegionSubtitle), 10, 70, 20);
            }
        }
    }

    public @NonNull String getRegionTitle(int regionID)
    {
        return this.getRegionConfig().getString("Regions." + regionID + ".settings.title");
    }

    public @NonNull String getRegionSubtitle(int regionID)
    {
        return this.getRegionConfig().getString("Regions." + regionID + ".settings.subtitle");
    }

    /**
     * The configured name must match an upper-case Sound constant name exactly, because contains
     * is case-sensitive; a lower-case or unknown name plays nothing, which also keeps
     * Sound.valueOf from throwing below.
     */
    public void sendRegionSound(@NonNull Player player, int regionID)
    {
        final boolean soundsEnabled = this.getMainConfig().getOrDefault("Data.sounds-enabled", true);
        if (soundsEnabled)
        {
            final List<String> validSoundNames = new ArrayList<>();
            this.getSoundList().forEach(sound -> { if (!validSoundNames.contains(sound.name().toUpperCase())) validSoundNames.add(sound.name().toUpperCase()); });

            final String regionSound = this.getRegionConfig().getString("Regions." + regionID + ".settings.sound");
            if (validSoundNames.contains(regionSound) && regionSound != null && !regionSound.isEmpty())
                player.playSound(player.getLocation(), Sound.valueOf(regionSound), 1f, 1f);
        }
    }

    public @NonNull String getRegionSound(int regionID)
    {
        return this.getRegionConfig().getString("Regions." + regionID + ".settings.sound");
    }

    /**
     * Each entry of the region's message list is sent as its own message after replacing %name%
     * and %id%, and only when messages are enabled in config.yml.
     */
    public void sendRegionMessage(@NonNull Player player, int regionID)
    {
        final boolean messagesEnabled = this.getMainConfig().getOrDefault("Data.messages-enabled", true);
        if (messagesEnabled)
        {
            final List<String> regionMessages = this.getRegionConfig().getStringList("Regions." + regionID + ".settings.message");
            if (regionMessages != null && !regionMessages.isEmpty())
            {
                for (final String regionMessage : regionMessages)
                {
                    final String newRegionMessage = regionMessage.replace("%name%", this.getRegionName(regionID)).replace("%id%", String.valueOf(regionID));
                    MessageAPI.send(player, newRegionMessage);
                }
            }
        }
    }

    public @NonNull List<String> getRegionMessage(int regionID)
    {
        return this.getRegionConfig().getStringList("Regions." + regionID + ".settings.message");
    }

    /**
     * Operators are never treated as locked out, whatever the region's locked flag says.
     */
    public boolean isRegionLockedForPlayer(@NonNull Player player, int regionID)
    {
        if (player.isOp()) return false;

        return this.isRegionLocked(regionID);
    }

    /**
     * Operators always bypass; other players bypass only with regiontimedbox.bypass, and
     * runRegionCheck then leaves their time untouched.
     */
    public boolean canPlayerBypassRegion(@NonNull Player player)
    {
        if (player.isOp()) return true;

        return player.hasPermission("regiontimedbox.bypass");
    }

    public boolean isRegionLocked(int regionID)
    {
        return this.getRegionConfig().getOrDefault("Regions." + regionID + ".locked", false);
    }

    /**
     * The corners may be given in any order, since min and max build the box; both bounds are
     * inclusive, so with corners (0, 60, -5) and (10, 70, 5) a player at (10, 65, 0) counts as
     * inside, and it is false when either corner's world is missing or differs from regionWorld.
     */
    public boolean isPlayerInsideRegion(@NonNull Location origin, @NonNull World regionWorld, @NonNull Location loc1, @NonNull Location loc2)
    {
        if (regionWorld != null && loc1.getWorld() != null && loc2.getWorld() != null
                && loc1.getWorld().getName().equals(regionWorld.getName())
                && loc2.getWorld().getName().equals(regionWorld.getName()))
        {
            double lowestX = Math.min(loc1.getX(), loc2.getX());
            double lowestY = Math.min(loc1.getY(), loc2.getY());
            double lowestZ = Math.min(loc1.getZ(), loc2.getZ());

            double highestX = Math.max(loc1.getX(), loc2.getX());
            double highestY = Math.max(loc1.getY(), loc2.getY());
            double highestZ = Math.max(loc1.getZ(), loc2.getZ());

            if (origin.getX() >= lowestX && origin.getX() <= highestX && origin.getY() >= lowestY && origin.getY() <= highestY && origin.getZ() >= lowestZ && origin.getZ() <= highestZ) return true;
        }

        return false;
    }

    /**
     * Example: 3725 gives "1h 2m 5s", 120 gives "2m", and zero or negative input gives "0s". Hours
     * do not wrap, so 90061 seconds shows as "25h 1m 1s".
     */
    public @NonNull String timeLeft(int timeoutSeconds)
    {
        final int hours = timeoutSeconds / 3600;
        final int minutes = (timeoutSeconds / 60) % 60;
        final int seconds = timeoutSeconds % 60;
        // Each non-zero part is added with a leading space, then a single leading space is cut;
        // for example 3661 first becomes " 1h 1m 1s" and is returned as "1h 1m 1s".
        String convertedCooldown = (hours > 0 ? " " + hours + "h" : "") + (minutes > 0 ? " " + minutes + "m" : "") + (seconds > 0 ? " " + seconds + "s" : "");
        if (convertedCooldown.length() > 0 && convertedCooldown.substring(0, 1).equals(" ")) convertedCooldown = convertedCooldown.substring(1);
        else if (convertedCooldown.length() > 0 && convertedCooldown.substring(convertedCooldown.length() - 1).equals(" ")) convertedCooldown = convertedCooldown.substring(0, convertedCooldown.length() - 1);
        else if (convertedCooldown.isEmpty()) convertedCooldown = "0s";

        return convertedCooldown;
    }

    /**
     * Loads stored time for each positive region ID from the player's data file into a
     * TimeTracker; regions without an entry, or whose stored value is not above zero, are skipped.
     */
    public void registerData(@NonNull Player player)
    {
        for (final int regionID : this.getRegionIDs())
        {
            if (regionID <= 0) continue;

            final UserDataHandler playerData = new UserDataHandler(player);
            final Yaml conf = playerData.getUserConfig();
            // Skipped before any read so a missing key never reaches getLong.
            if (!conf.contains("region.time-left." + regionID)) continue;

            if (conf.find("region.time-left." + regionID, long.class).isPresent() && conf.getLong("region.time-left." + regionID) > 0)
            {
                final TimeTracker timeTracked = new TimeTracker(player, regionID);
                final long timeLeft = conf.getLong("region.time-left." + regionID);
                timeTracked.setTimeLeft(timeLeft);
            }
        }
    }

    /**
     * For each positive region ID, calls removeTimeLeft on the player's TimeTracker when it
     * reports time left; it writes nothing to the player data file here.
     */
    public void saveData(@NonNull Player player)
    {
        for (final int regionID : this.getRegionIDs())
        {
            if (regionID <= 0) continue;

            final TimeTracker timeTracked = new TimeTracker(player, regionID);
            if (timeTracked.hasTimeLeft()) timeTracked.removeTimeLeft();
        }
    }

    private void registerListeners()
    {
        final PluginManager pm = Bukkit.getPluginManager();

        pm.registerEvents(new TeleportHandler(), this);
        pm.registerEvents(new JoinHandler(), this);
    }

    private void registerCommands()
    {
        // Each command name must be declared in the plugin descriptor; otherwise getPluginCommand
        // returns null and enabling stops with an exception.
        Bukkit.getPluginCommand("regiontimedbox").setExecutor(new RegionAdminCmd());
        Bukkit.getPluginCommand("regiontimedbox").setTabCompleter(new RegionTabCompletion());

        Bukkit.getPluginCommand("arena").setExecutor(new RegionTeleportCmd());
        Bukkit.getPluginCommand("arena").setTabCompleter(new TeleportTabCompletion());

        Bukkit.getPluginCommand("arenatime").setExecutor(new RegionTimeCmd());
        Bukkit.getPluginCommand("arenatime").setTabCompleter(new TimeTabCompletion());
    }

    public @NonNull Config getMainConfig()
    {
        return this.mainConfig;
    }

    public void createMainConfig()
    {
        // Replaces the config object with a new one built the same way as in onEnable, whereas
        // loadMainConfig keeps the current object and calls forceReload on it.
        this.mainConfig = new Config("config", "plugins" + File.separator + this.getName(), this.getResource("config.yml"),  ReloadSettings.INTELLIGENT, ConfigSettings.PRESERVE_COMMENTS,  DataType.SORTED);
    }

    public void loadMainConfig()
    {
        this.getMainConfig().forceReload();
    }

    public @NonNull Config getRegionConfig()
    {
        return this.regionConfig;
    }

    public void createRegionConfig()
    {
        // Replaces the regions config object with a new one built the same way as in onEnable;
        // loadRegionConfig instead calls forceReload on the current object.
        this.regionConfig = new Config("regions", "plugins" + File.separator + this.getName(), this.getResource("regions.yml"),  ReloadSettings.INTELLIGENT, ConfigSettings.PRESERVE_COMMENTS,  DataType.SORTED);
    }

    public void loadRegionConfig()
    {
        this.getRegionConfig().forceReload();
    }
}
