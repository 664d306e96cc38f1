package me.swift.regiontimedbox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;
import standin.UpdateApi;

/**
 * The stand-in server with the plug-in loaded from the test class path, started in a fresh
 * plugins/RegionTimedBox, and its update check pointed at the update API stand-in.
 */
final class TestServer {
    /** What the update API stand-in answers; plugin.yml's own version unless a test changes it. */
    static final Map<String, String> VERSIONS = new HashMap<>();
    private static HttpServer updateApi;

    /** A complete arena "Pit" with ID 1, from 10 60 10 to 20 70 20, centre 15 65 15, spawn at 100 64 100. */
    static final String[] PIT = {"@join Admin op", "regiontimedbox createregion Pit",
            "@move Admin 10 60 10", "@as Admin regiontimedbox setpoint 1 1", "@move Admin 20 70 20", "@as Admin regiontimedbox setpoint 1 2",
            "@move Admin 15 65 15", "@as Admin regiontimedbox setcenter 1", "@move Admin 100 64 100", "@as Admin regiontimedbox setspawn"};

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final StandInServer server;
    private int read;

    TestServer() {
        this(false);
    }

    TestServer(boolean bStatsEnabled) {
        try {
            if (updateApi == null) {
                VERSIONS.put("84465", "1.0");
                updateApi = UpdateApi.start(0, VERSIONS);
            }
            System.setProperty("regiontimedbox.update-url", "http://localhost:" + updateApi.getAddress().getPort() + "/legacy/update.php?resource=");
            delete(new File("plugins").toPath());
            Files.createDirectories(new File("plugins/bStats").toPath());
            Files.write(new File("plugins/bStats/config.yml").toPath(), ("enabled: " + bStatsEnabled + "\n").getBytes(StandardCharsets.UTF_8));
            server = new StandInServer(new PrintStream(buffer, true, "UTF-8"));
            server.loadPlugin(TestServer.class.getClassLoader());
            server.enablePlugins();
            read = buffer.size();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Runs the console lines and returns what was printed since the last run, or the start. */
    String run(String... lines) {
        for (String line : lines) server.console(line);
        final int start = read;
        read = buffer.size();
        return new String(buffer.toByteArray(), start, read - start, StandardCharsets.UTF_8);
    }

    /** All that was printed since the start. */
    String output() {
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> paths = Files.walk(path)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
