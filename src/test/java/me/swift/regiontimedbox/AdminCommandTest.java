/*
 * Drives the admin command through TestServer scripts and checks both the replies recorded and the
 * plugin state afterwards. Each test builds its own TestServer; script lines starting with @ act
 * as a named player or control the server, and the others run from the console.
 */
package me.swift.regiontimedbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4, 5 and 6: /regiontimedbox builds the regions, what they show on entry, and grants time.
 */
class AdminCommandTest {
    /**
     * Refusals sent to players are recognised by this recorded sound line.
     */
    private static final String BASS = "sound: BLOCK_NOTE_BLOCK_BASS";

    @Test
    void adminBuildsRegionsAndSetsTheSpawn() {
        final TestServer server = new TestServer();
        // TestServer.PIT creates region 1 named Pit; the spawn, centre and corner checks below
        // expect the values that script also sets.
        assertTrue(server.run(TestServer.PIT).contains("Created region §6Pit §awith the ID §e1"));
        server.run("@as Admin regiontimedbox setname 1 Arena", "@as Admin regiontimedbox lock 1");
        final RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;
        assertEquals("Arena", plugin.getRegionName(1));
        assertTrue(plugin.isRegionLocked(1));
        final Location spawn = plugin.getSpawnPoint();
        assertEquals("world 100.0 64.0 100.0", spawn.getWorld().getName() + " " + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ());

        final String info = server.run("@as Admin regiontimedbox listregions", "@as Admin regiontimedbox getregioninfo 1");
        // Player replies are recorded before colour translation and keep & codes, while console
        // replies carry § codes.
        assertTrue(info.contains("[Admin] chat: &61&7. &bArena &7(world &eworld&7, locked &etrue&7)"));
        assertTrue(info.contains("center: &f15.0, 65.0, 15.0, yaw 0.0"));
        assertTrue(info.contains("point 1: &f10.0, 60.0, 10.0"));
        assertTrue(info.contains("point 2: &f20.0, 70.0, 20.0"));

        server.run("@as Admin regiontimedbox unlock 1");
        assertFalse(plugin.isRegionLocked(1));
        server.run("@as Admin regiontimedbox removeregion 1");
        assertTrue(plugin.getRegionIDs().isEmpty());
    }

    @Test
    void helpPagesForPlayersAndTheConsole() {
        final TestServer server = new TestServer();
        // Player page 2 lists lock; an unknown subcommand falls back to page 1, which lists
        // setspawn.
        assertTrue(server.run("@join Admin op", "@as Admin regiontimedbox help 2").contains("&e/regiontimedbox lock <id> &7- lock a region"));
        assertTrue(server.run("@as Admin regiontimedbox nothing").contains("&e/regiontimedbox setspawn &7- set the spawn where you stand"));
        // The console reads its own pages, which list gettime without a slash and leave setspawn
        // out.
        final String console = server.run("regiontimedbox ? 2");
        assertTrue(console.contains("§eregiontimedbox gettime <id> <player> §7- show a player's time"));
        assertFalse(console.contains("setspawn"));
        // No page 3 exists in config.yml, so it is refused.
        assertTrue(server.run("@as Admin regiontimedbox help 3").contains("There is no help page &e3"));
    }

    @Test
    void adminCommandRefusals() {
        final TestServer server = new TestServer();
        server.run("regiontimedbox createregion Pit", "@join Steve");
        // Steve is not op, so the permission check stops listregions before the switch and the
        // region stays as created.
        final String denied = server.run("@as Steve regiontimedbox listregions");
        assertTrue(denied.contains("You don't have permission to use this command!"));
        assertTrue(denied.contains(BASS));
        assertEquals("Pit", RegionTimedBoxPlugin.plugin.getRegionName(1));

        server.run("@op Steve");
        // "x" fails to parse and 9 parses but names no region; both get the same refusal.
        assertTrue(server.run("@as Steve regiontimedbox lock x").contains("There is no region with the ID &ex"));
        assertTrue(server.run("@as Steve regiontimedbox lock 9").contains("There is no region with the ID &e9"));
        final String usage = server.run("@as Steve regiontimedbox setname 1");
        assertTrue(usage.contains("Usage: &e/regiontimedbox setname <id> <name>"));
        assertTrue(usage.contains(BASS));
        // isPlayer refuses the console before the ID is checked, so the region stays unlocked.
        assertTrue(server.run("regiontimedbox setcenter 1").contains("Only players can use this subcommand!"));
        assertFalse(RegionTimedBoxPlugin.plugin.isRegionLocked(1));
    }

    @Test
    void regionShowsItsSettingsOnEntry() {
        final TestServer server = new TestServer();
        server.run(TestServer.PIT);
        server.run("@as Admin regiontimedbox setsound 1 entity_wither_death", "@as Admin regiontimedbox settitle 1 &aWelcome to %name%",
                "@as Admin regiontimedbox setsubtitle 1 Have fun", "@as Admin regiontimedbox addmessage 1 Region %id%",
                "@as Admin regiontimedbox addmessage 1 Last line", "@as Admin regiontimedbox removemessage 1 2");
        server.run("@join Steve", "regiontimedbox addtime 1 Steve 60", "@as Steve arena pit");
        // Entering the region shows the sound, the title with %name% filled and the remaining line
        // with %id% filled.
        final String entry = server.run("@wait 1");
        assertTrue(entry.contains("[Steve] sound: ENTITY_WITHER_DEATH"));
        assertTrue(entry.contains("[Steve] title: &aWelcome to Pit | subtitle: Have fun"));
        assertTrue(entry.contains("[Steve] chat: Region 1"));
        assertFalse(entry.contains("Last line"));

        final String refused = server.run("@as Admin regiontimedbox setsound 1 LOUD_NOISE", "@as Admin regiontimedbox removemessage 1 2");
        assertTrue(refused.contains("&eLOUD_NOISE &cisn't a valid sound!"));
        assertTrue(refused.contains("Region &e1 &chas no message line &e2"));
        assertEquals("ENTITY_WITHER_DEATH", RegionTimedBoxPlugin.plugin.getRegionSound(1));
    }

    @Test
    void adminGrantsTakesAndShowsTime() {
        final TestServer server = new TestServer();
        server.run("regiontimedbox createregion Pit", "@join Steve");
        // 100 seconds show as 1m 40s; taking 40 leaves 60, shown as 1m.
        assertTrue(server.run("regiontimedbox addtime 1 Steve 100").contains("Steve §ahas §61m 40s"));
        assertTrue(server.run("regiontimedbox removetime 1 Steve 40").contains("Steve §ahas §61m §aleft"));
        // Taking 500 from 60 stops at 0, gettime reads 0s back, and adding 30 then starts from 0.
        assertTrue(server.run("regiontimedbox removetime 1 Steve 500", "regiontimedbox gettime 1 Steve").contains("Steve §ahas §60s §aleft"));
        assertTrue(server.run("regiontimedbox addtime 1 Steve 30").contains("Steve §ahas §630s §aleft"));

        // Bob never joined, so he is not online and is refused before the seconds are parsed.
        assertTrue(server.run("regiontimedbox addtime 1 Bob 5").contains("The player §eBob §cisn't online!"));
        assertTrue(server.run("regiontimedbox addtime 1 Steve ten").contains("§eten §cisn't a number of seconds!"));
    }
}
