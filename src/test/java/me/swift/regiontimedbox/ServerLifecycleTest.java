/*
 * Tests start-up, shutdown, bStats, the update notice and time kept between sessions. Checks are
 * made on the console output and on files under plugins/RegionTimedBox. Each test starts a new
 * server, which first deletes the plugins folder, so files never leak from one test into another.
 */
package me.swift.regiontimedbox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * Jobs 1, 2, 3 and 11: start and stop, bStats, the update notice, time kept across sessions.
 */
class ServerLifecycleTest {
    /**
     * Relative to the working directory, where TestServer also writes.
     */
    private static final Path DATA = Paths.get("plugins", "RegionTimedBox");

    private static Object savedTime(String player) throws IOException {
        // Builds the UUID from "OfflinePlayer:" plus the name, the same way the player class does.
        // This finds the file of the named player.
        final UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
        final Map<?, ?> file = new Yaml().load(new String(Files.readAllBytes(DATA.resolve("playerData").resolve(id + ".yml")), StandardCharsets.UTF_8));
        // Reads region.time-left."1", the seconds saved for region 1. YAML gives an Integer, which
        // assertEquals(30, ...) compares after boxing.
        return ((Map<?, ?>) ((Map<?, ?>) file.get("region")).get("time-left")).get("1");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ServerLifecycleTest.class.getClassLoader().getResourceAsStream(name)) {
            // Reads the bundled resource into a 64 KiB buffer, looping until read() gives no more
            // bytes, then trims the buffer to the length read.
            final byte[] bytes = new byte[64 * 1024];
            int length = 0;
            for (int n; (n = in.read(bytes, length, bytes.length - length)) > 0; ) length += n;
            return java.util.Arrays.copyOf(bytes, length);
        }
    }

    @Test
    void firstStartCreatesTheFilesAndStopSavesOnlinePlayers() throws IOException {
        final TestServer server = new TestServer();
        assertTrue(server.output().contains("Created config.yml!"));
        assertTrue(server.output().contains("Created regions.yml!"));
        // The files written on first start must equal the bundled copies byte for byte.
        assertArrayEquals(resource("config.yml"), Files.readAllBytes(DATA.resolve("config.yml")));
        assertArrayEquals(resource("regions.yml"), Files.readAllBytes(DATA.resolve("regions.yml")));
        assertTrue(Files.isDirectory(DATA.resolve("playerData")));

        // Steve is still online when "stop" runs, so his 30 seconds must be saved by the shutdown
        // itself.
        server.run("regiontimedbox createregion Pit", "@join Steve", "regiontimedbox addtime 1 Steve 30", "stop");
        assertEquals(30, savedTime("Steve"));
    }

    @Test
    void bStatsLineOnlyWhenEnabled() {
        // The flag goes into plugins/bStats/config.yml before the plug-in starts.
        assertTrue(new TestServer(true).output().contains("bStats is enabled! Thank you for using"));
        assertFalse(new TestServer(false).output().contains("bStats is enabled!"));
    }

    @Test
    void updateNoticeOnStartAndForAdminsJoining() {
        // VERSIONS is static and shared by every server, so the finally block puts back "1.0" for
        // the other tests.
        TestServer.VERSIONS.put("84465", "2.0");
        try {
            final TestServer server = new TestServer();
            // Console output keeps § while player output shows &.
            assertTrue(server.output().contains("There is a new update available for version §b2.0"));
            assertTrue(server.run("@join Admin op").contains("[Admin] chat: &e[RegionTimedBox] &aThere is a new update available for version &b2.0&a!"));
            assertFalse(server.run("@join Steve").contains("new update"));
            // Alex is no op; regiontimedbox.admin alone earns him the notice.
            assertTrue(server.run("@perm Alex regiontimedbox.admin true", "@join Alex").contains("[Alex] chat: &e[RegionTimedBox] &aThere is a new update"));
        } finally {
            TestServer.VERSIONS.put("84465", "1.0");
        }
    }

    @Test
    void noUpdateNoticeForTheSameVersionOrAnUnreachableApi() throws IOException {
        final TestServer server = new TestServer();
        assertFalse(server.output().contains("new update"));
        assertFalse(server.run("@join Admin op").contains("new update"));
        final int closedPort;
        // Binds a free loopback port and closes it right away, leaving a port that nothing listens
        // on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // This property stays set only until the next TestServer constructor points it back at the
        // working API.
        System.setProperty("regiontimedbox.update-url", "http://localhost:" + closedPort + "/legacy/update.php?resource=");
        final String out = server.run("@join Owner op");
        // A failed check is only logged, and Owner gets no chat line.
        assertTrue(out.contains("[INFO] [RegionTimedBox] Unable to check for updates"));
        assertFalse(out.contains("[Owner] chat"));
    }

    @Test
    void timeIsKeptAcrossSessions() throws IOException {
        final TestServer server = new TestServer();
        server.run(TestServer.PIT);
        // Quitting saves the 90 seconds.
        server.run("@join Steve", "regiontimedbox addtime 1 Steve 90", "@quit Steve");
        assertEquals(90, savedTime("Steve"));
        // Joining again reads the time back, and 90 seconds shows as "1m 30s".
        assertTrue(server.run("@join Steve", "@as Steve arenatime pit").contains("You have &e1m 30s &aleft in arena &6Pit"));

        // 90 - 30 = 60 seconds, saved when Steve is kicked.
        server.run("regiontimedbox removetime 1 Steve 30", "@kick Steve");
        assertEquals(60, savedTime("Steve"));
        // gettime refuses a player who is not online.
        assertTrue(server.run("regiontimedbox gettime 1 Steve").contains("isn't online"));
    }

    @Test
    void regionsEditedByHandAreSeenAtTheNextRead() throws IOException {
        final TestServer server = new TestServer();
        // Region 3 is written straight to the file. The /arena call that follows lists it without
        // a reload.
        Files.write(DATA.resolve("regions.yml"), ("Regions:\n  3:\n    name: Cave\n    world: world\n"
                + "    center: {x: 5, y: 5, z: 5, yaw: 0}\n    points:\n      1: {x: 0, y: 0, z: 0}\n      2: {x: 9, y: 9, z: 9}\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(server.run("@join Steve", "@as Steve arena").contains("[Steve] component: &63&7. &bCave"));

        Files.delete(DATA.resolve("regions.yml"));
        // With regions.yml deleted, reload writes the bundled default again.
        server.run("regiontimedbox reload");
        assertArrayEquals(resource("regions.yml"), Files.readAllBytes(DATA.resolve("regions.yml")));
    }
}
