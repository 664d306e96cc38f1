/*
 * Tests for the /arena command, the guard that cancels teleports into a region, the per-second
 * countdown inside a region and /arenatime. Every test builds its own server, mostly through
 * pitWithSteve. That server runs console lines and returns only what was printed since the
 * previous run(), so each assertion sees just the output of its own batch. Player output arrives
 * as "[Name] kind: text" with colour characters shown as &.
 */
package me.swift.regiontimedbox;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.Test;

/**
 * Jobs 7 to 10: /arena, the teleport guard, the countdown and /arenatime.
 */
class ArenaTest {
    /**
     * A refusal sound, checked next to the messages it goes with.
     */
    private static final String BASS = "sound: BLOCK_NOTE_BLOCK_BASS";
    private static final String NO_ACCESS = "chat: &7[&dRegion&aTimed&bBox&7] &cYou can't access this region!";
    /**
     * The spawn that PIT sets. It stops before the yaw part of the printed teleport line, so
     * contains() matches whatever the yaw is.
     */
    private static final String TO_SPAWN = "teleport: world 100.0 64.0 100.0";

    /** The arena Pit, and Steve, a plain player, with SECONDS there. */
    private static TestServer pitWithSteve(int seconds) {
        final TestServer server = new TestServer();
        // Builds arena 1 as the op Admin. The arena is complete, with both points, a centre and a
        // spawn.
        server.run(TestServer.PIT);
        // addtime takes the region ID, the player and a number of seconds.
        server.run("@join Steve", "regiontimedbox addtime 1 Steve " + seconds);
        return server;
    }

    /** A teleport by the server, as any other plug-in would make it, to the centre of Pit. */
    private static boolean teleportIntoPit(String player) {
        // Goes through Player.teleport, so the plug-in's teleport listener can cancel the move. In
        // that case this returns false.
        return Bukkit.getPlayer(player).teleport(new Location(Bukkit.getWorld("world"), 15, 65, 15), TeleportCause.PLUGIN);
    }

    @Test
    void arenaListsClickableLinesAndTeleports() {
        // Unfinished never gets points, so /arena must leave it off the list.
        final TestServer server = pitWithSteve(60);
        server.run("@as Admin regiontimedbox createregion Unfinished");
        final String list = server.run("@as Steve arena");
        assertTrue(list.contains("[Steve] chat: &7[&dRegion&aTimed&bBox&7] &eArena List:"));
        assertTrue(list.contains("[Steve]   part: '&a&l[CLICK TO TELEPORT]' hover: '&aTeleport to &6Pit&a!' click: /arena Pit"));
        assertFalse(list.contains("Unfinished"));
        // The name is matched whatever its case. The player lands on the centre that PIT set, not
        // on a corner.
        assertTrue(server.run("@as Steve arena PIT").contains("[Steve] teleport: world 15.0 65.0 15.0"));
    }

    @Test
    void arenaRefusals() {
        // Zero seconds, so the time check is the one that refuses.
        final TestServer server = pitWithSteve(0);
        final String noTime = server.run("@as Steve arena pit");
        assertTrue(noTime.contains("You don't have any time remaining for arena &ePit&c!"));
        assertTrue(noTime.contains("[Steve] chat: &eAsk a staff member for more time in this arena."));
        assertFalse(noTime.contains("teleport:"));

        // Steve now has time, so only the lock can refuse him. The op Admin still gets through on
        // the next line.
        server.run("regiontimedbox addtime 1 Steve 60", "regiontimedbox lock 1");
        final String locked = server.run("@as Steve arena pit");
        assertTrue(locked.contains(NO_ACCESS) && locked.contains(BASS));
        assertFalse(locked.contains("teleport:"));
        assertTrue(server.run("@as Admin arena pit").contains("[Admin] teleport: world 15.0 65.0 15.0"));

        assertTrue(server.run("@as Steve arena nowhere").contains("The arena you provided doesn't exist!"));
        // Asks once while no region of that name exists, and again once it exists without points.
        assertTrue(server.run("@as Steve arena unfinished", "regiontimedbox createregion Unfinished", "@as Steve arena unfinished")
                .contains("The arena you provided doesn't exist!"));
        // Without regiontimedbox.access, /arena is refused before any arena is looked up.
        assertTrue(server.run("@perm Steve regiontimedbox.access false", "@as Steve arena pit").contains("You don't have permission to see regions!"));
        // No @as prefix, so the console sends the command and is refused as a non-player.
        assertTrue(server.run("arena pit").contains("Only players can access a region using this command!"));
        // A new server where PIT was never run, so there are no regions at all.
        assertTrue(new TestServer().run("@join Steve", "@as Steve arena pit").contains("[Steve] chat: &cNo arenas were found!"));
    }

    @Test
    void allowedTeleportStartsTheTimerASecondLater() {
        final TestServer server = pitWithSteve(60);
        assertTrue(teleportIntoPit("Steve"));
        // An empty run() collects what the teleport printed. The start message must not be there
        // yet.
        assertFalse(server.run().contains("Starting timer now!"));
        assertTrue(server.run("@wait 1").contains("[Steve] chat: &7[&dRegion&aTimed&bBox&7] &aYou've teleported to arena &6Pit&a! Starting timer now!"));
    }

    @Test
    void teleportIntoRegionIsCancelledForEachReason() {
        final TestServer server = pitWithSteve(0);
        assertFalse(teleportIntoPit("Steve"));
        // The refused teleport printed the no-time message, and an empty run() collects it.
        assertTrue(server.run().contains("You don't have any time remaining for arena &ePit&c!"));
        // The same place in another world is outside the region.
        assertTrue(Bukkit.getPlayer("Steve").teleport(new Location(Bukkit.getWorld("world_nether"), 15, 65, 15), TeleportCause.PLUGIN));

        server.run("regiontimedbox addtime 1 Steve 60", "regiontimedbox lock 1");
        // The region is locked: Steve is cancelled while the op Admin is let in.
        assertFalse(teleportIntoPit("Steve"));
        assertTrue(teleportIntoPit("Admin"));
        server.run("regiontimedbox unlock 1", "@perm Steve regiontimedbox.access false");
        // The region is unlocked, but the missing access permission alone still cancels the
        // teleport.
        assertFalse(teleportIntoPit("Steve"));
        assertTrue(server.run().contains(NO_ACCESS));

        // Ops bypass the time: no timer for them.
        assertFalse(server.run("@wait 1").contains("[Admin] chat: &7[&dRegion&aTimed&bBox&7] &aYou've teleported"));
    }

    @Test
    void countdownShowsTheTimeLeftAndSendsToSpawnAtNone() {
        // Two seconds of time.
        final TestServer server = pitWithSteve(2);
        // Walking puts him inside 10..20, 60..70, 10..20 without a teleport event, so the
        // countdown has to find him there on its own.
        server.run("@move Steve 12 61 12");
        // Second one leaves 1s, shown with a sound. Second two, at 0s, shows nothing. Second three
        // sends him to spawn. Second four brings the title, sound and chat message.
        final String second = server.run("@wait 1");
        assertTrue(second.contains("[Steve] actionbar: &bYou have &61s &bleft to be here!"));
        assertTrue(second.contains("[Steve] sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
        final String last = server.run("@wait 1");
        assertFalse(last.contains("actionbar") || last.contains("sound"));
        assertTrue(server.run("@wait 1").contains("[Steve] " + TO_SPAWN));
        final String afterwards = server.run("@wait 1");
        assertTrue(afterwards.contains("[Steve] title: &4&lTIME'S UP! | subtitle: &cYou've ran out of time to be here!"));
        assertTrue(afterwards.contains("[Steve] sound: ENTITY_WITHER_DEATH"));
        assertTrue(afterwards.contains("[Steve] chat: &7[&dRegion&aTimed&bBox&7] &aYou've been teleported to spawn since your time has ran out!"));
    }

    @Test
    void countdownRules() {
        final TestServer server = pitWithSteve(7);
        // Admin gets the same seven seconds and loses the bypass permission, so only his op status
        // can keep his time untouched.
        server.run("@move Steve 12 61 12", "regiontimedbox addtime 1 Admin 7", "@move Admin 12 61 12", "@perm Admin regiontimedbox.bypass false");
        // Ops are never counted down, whatever their permissions.
        final String sixLeft = server.run("@wait 1");
        assertTrue(sixLeft.contains("[Steve] actionbar: &bYou have &66s"));
        // At 6s there is no sound; the next second, at 5s, there is.
        assertFalse(sixLeft.contains("[Steve] sound"));
        assertTrue(server.run("@wait 1").contains("[Steve] sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
        // Admin still has all 7s after two seconds. The line is console output, so it keeps the §
        // character.
        assertTrue(server.run("regiontimedbox gettime 1 Admin").contains("Admin §ahas §67s"));

        // A locked region, or no access, sends a player to the spawn whatever his time.
        server.run("regiontimedbox lock 1");
        final String locked = server.run("@wait 1");
        // Steve still has time left, but the lock sends him to spawn. Admin, an op, is not moved.
        assertTrue(locked.contains("[Steve] " + TO_SPAWN));
        assertFalse(locked.contains("[Admin] teleport"));
        // The no-access message follows one second after the teleport to spawn.
        assertTrue(server.run("@wait 1").contains("[Steve] " + NO_ACCESS));
        // Steve is put back inside, and now only the missing access permission can send him out.
        server.run("regiontimedbox unlock 1", "@move Steve 12 61 12", "@perm Steve regiontimedbox.access false");
        assertTrue(server.run("@wait 1").contains("[Steve] " + TO_SPAWN));
    }

    @Test
    void arenaTimeShowsTheTimeLeft() {
        // 86400 seconds is exactly 24 hours. Zero minutes and seconds are left out, so the time
        // shows as "24h".
        final TestServer server = pitWithSteve(86400);
        final String list = server.run("@as Steve arenatime");
        assertTrue(list.contains("[Steve] chat: &7[&dRegion&aTimed&bBox&7] &cArena Times:"));
        assertTrue(list.contains("[Steve] chat: &61&7. &bPit &7(&e24h &6left&7)"));
        // An upper-case name still finds the arena.
        assertTrue(server.run("@as Steve arenatime PIT").contains("You have &e24h &aleft in arena &6Pit&a!"));
    }

    @Test
    void arenaTimeRefusals() {
        final TestServer server = pitWithSteve(60);
        final String unknown = server.run("@as Steve arenatime nowhere");
        assertTrue(unknown.contains("The arena you provided doesn't exist!") && unknown.contains(BASS));
        // /arenatime needs regiontimedbox.time instead of the access permission.
        assertTrue(server.run("@perm Steve regiontimedbox.time false", "@as Steve arenatime").contains("You don't have permission to see times!"));
        assertTrue(server.run("arenatime").contains("Only players can access a region using this command!"));
        // With no regions, the "no arenas" message comes before any name lookup.
        assertTrue(new TestServer().run("@join Steve", "@as Steve arenatime pit").contains("[Steve] chat: &cNo arenas were found!"));
    }

    @Test
    void insideRegionWithCornersInEitherOrder() {
        // Only started to load the plug-in and create the worlds; nothing is run on it.
        new TestServer();
        final World world = Bukkit.getWorld("world");
        final Location low = new Location(world, 0, 60, -5);
        final Location high = new Location(world, 10, 70, 5);
        final RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;
        // The corners count as inside, so the bounds include their ends.
        assertTrue(plugin.isPlayerInsideRegion(new Location(world, 0, 70, 5), world, low, high));
        // The same check with the corners swapped, tested from the opposite corner.
        assertTrue(plugin.isPlayerInsideRegion(new Location(world, 10, 60, -5), world, high, low));
        // x 10.5 is past the largest x of 10, so the location is outside.
        assertFalse(plugin.isPlayerInsideRegion(new Location(world, 10.5, 65, 0), world, high, low));
        // Inside the box, but the world passed in differs from the location's world.
        assertFalse(plugin.isPlayerInsideRegion(new Location(world, 5, 65, 0), Bukkit.getWorld("world_nether"), low, high));
    }
}
