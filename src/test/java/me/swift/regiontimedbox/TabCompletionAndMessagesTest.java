/*
 * Tests tab completion of the region commands and of /arena and /arenatime, how messages are
 * coloured, centred and prefixed, and how timeLeft formats seconds. Completions arrive as one
 * "[Name] tab: a, b" line ending in a newline.
 */
package me.swift.regiontimedbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Jobs 12, 13 and 14: tab completion, message formatting and the time shown.
 */
class TabCompletionAndMessagesTest {

    @Test
    void tabCompletion() {
        final TestServer server = new TestServer();
        server.run(TestServer.PIT);
        server.run("@as Admin regiontimedbox addmessage 1 One", "@as Admin regiontimedbox addmessage 1 Two", "@join Steve");
        assertTrue(server.run("@tab Admin regiontimedbox set").contains("[Admin] tab: setpoint, setspawn, setname, setworld, setcenter, setsound, settitle, setsubtitle\n"));
        // The console gets only the set commands that don't take the sender's location.
        assertTrue(server.run("@tab console regiontimedbox set").contains("[CONSOLE] tab: setname, setsound, settitle, setsubtitle\n"));
        // After "lock", the completions are the existing region IDs.
        assertTrue(server.run("@tab Admin regiontimedbox lock ").contains("[Admin] tab: 1\n"));
        assertTrue(server.run("@tab Admin regiontimedbox help ").contains("[Admin] tab: 1, 2\n"));
        // The two point numbers of a region.
        assertTrue(server.run("@tab Admin regiontimedbox setpoint 1 ").contains("[Admin] tab: 1, 2\n"));
        // One entry per message added above.
        assertTrue(server.run("@tab Admin regiontimedbox removemessage 1 ").contains("[Admin] tab: 1, 2\n"));
        // A lower-case prefix still matches the upper-case sound names.
        assertTrue(server.run("@tab Admin regiontimedbox setsound 1 entity_w").contains("[Admin] tab: ENTITY_WITHER_DEATH\n"));
        // Arena names are offered in lower case even though the arena is named Pit.
        assertTrue(server.run("@tab Steve arena P").contains("[Steve] tab: pit\n"));
        assertTrue(server.run("@tab Steve arenatime ").contains("[Steve] tab: pit\n"));
    }

    @Test
    void messagesAreColouredCentredAndPrefixed() {
        final TestServer server = new TestServer();
        final String help = server.run("@join Admin op", "@as Admin regiontimedbox help");
        // The header is padded with 18 spaces to centre it.
        assertTrue(help.contains("[Admin] chat: " + String.format("%18s", "") + "&d&lRegionTimedBox &7(page 1 of 2)\n"));
        // The console gets the same header with § kept.
        assertTrue(server.run("regiontimedbox help").contains("§d§lRegionTimedBox §7(page 1 of 2)"));
        // No PIT was run, so there is no region 1.
        assertTrue(server.run("@as Admin regiontimedbox lock 1").contains("[Admin] chat: &7[&dRegion&aTimed&bBox&7] &cThere is no region"));
    }

    @Test
    void timeLeftShowsHoursMinutesAndSeconds() {
        new TestServer();
        final RegionTimedBoxPlugin plugin = RegionTimedBoxPlugin.plugin;
        // 3725 = 3600 + 2*60 + 5.
        assertEquals("1h 2m 5s", plugin.timeLeft(3725));
        // Units that are zero are left out, so 120 seconds shows only minutes.
        assertEquals("2m", plugin.timeLeft(120));
        assertEquals("0s", plugin.timeLeft(0));
        // A negative value shows as 0s, the same as zero.
        assertEquals("0s", plugin.timeLeft(-5));
        // 90061 = 25*3600 + 60 + 1. Hours are not carried into days.
        assertEquals("25h 1m 1s", plugin.timeLeft(90061));
    }
}
