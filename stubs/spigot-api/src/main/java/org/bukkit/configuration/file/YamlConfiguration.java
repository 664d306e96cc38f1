/* Stand-in for the Spigot 1.16.5 API: only the members that the plug-in, bStats and the stand-in server call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A YAML file of top-level keys, with defaults that a get falls back to.
 */
public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /**
     * Reads the file; a missing or unreadable file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        final YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            final Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map) ((Map<?, ?>) loaded).forEach((key, value) -> config.values.put(String.valueOf(key), value));
        } catch (FileNotFoundException ex) {
            // a new file
        } catch (IOException | YAMLException ex) {
            System.err.println("Cannot load " + file + ": " + ex.getMessage());
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public boolean isSet(String path) {
        return values.containsKey(path);
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public String getString(String path) {
        final Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        final Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /**
     * Writes the header as comment lines, then the values, and the defaults too when copyDefaults
     * is set.
     */
    public void save(File file) throws IOException {
        final Map<String, Object> saved = new LinkedHashMap<>(values);
        if (options.copyDefaults()) defaults.forEach(saved::putIfAbsent);
        final DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        final StringBuilder text = new StringBuilder();
        if (options.header() != null)
            for (String line : options.header().split("\n")) text.append("# ").append(line).append('\n');
        text.append(new Yaml(dumperOptions).dump(saved));
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
