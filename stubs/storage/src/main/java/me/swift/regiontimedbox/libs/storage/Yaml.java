// A small replacement for the YAML storage library that Maven Central does not serve.
package me.swift.regiontimedbox.libs.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.swift.regiontimedbox.libs.storage.internal.settings.ConfigSettings;
import me.swift.regiontimedbox.libs.storage.internal.settings.DataType;
import me.swift.regiontimedbox.libs.storage.internal.settings.ReloadSettings;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.reader.UnicodeReader;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A YAML file read into nested maps and addressed by dotted keys, such as {@code Regions.1.name}.
 * Map keys are always strings and keep file order. Every change is written to the file at once.
 */
public class Yaml {
    private final File file;
    private final ReloadSettings reloadSettings;
    private final ConfigSettings configSettings;
    private final org.yaml.snakeyaml.Yaml yaml;
    private Map<String, Object> data = new LinkedHashMap<>();
    private long lastModified = -1;
    private long lastLength = -1;

    /** The file {@code path/name.yml}, reloaded only by {@link #forceReload()}, comments not kept. */
    public Yaml(String name, String path) {
        this(name, path, null, null, null, null);
    }

    /**
     * The file {@code path/name.yml}. When it is missing, the defaults (if any) are copied to it as
     * they are. The defaults stream is always closed. Keys keep file order whatever the data type.
     */
    public Yaml(String name, String path, InputStream defaults, ReloadSettings reloadSettings,
                ConfigSettings configSettings, DataType dataType) {
        this.file = new File(path, name + ".yml");
        this.reloadSettings = reloadSettings;
        this.configSettings = configSettings;
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        options.setSplitLines(false);
        this.yaml = new org.yaml.snakeyaml.Yaml(new SafeConstructor(), new Representer(), options);
        try (InputStream in = defaults) {
            if (!file.exists() && in != null) {
                makeParentDirs();
                Files.copy(in, file.toPath());
            }
        } catch (IOException e) {
            System.err.println("Could not write " + file + ": " + e);
        }
        if (file.exists()) load();
    }

    /** The value converted to the type of def; def when it is missing, null or not convertible. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getOrDefault(String key, T def) {
        reloadIfChanged();
        final Object value = get(key);
        if (value == null) return def;
        if (def == null) return (T) value;
        final Object converted = convert(value, def.getClass());
        return converted == null ? def : (T) converted;
    }

    /** The value as a String; "" when it is missing. */
    public synchronized String getString(String key) {
        reloadIfChanged();
        final Object value = convert(get(key), String.class);
        return value == null ? "" : (String) value;
    }

    /** The value as a long; 0 when it is missing or not a number. */
    public synchronized long getLong(String key) {
        reloadIfChanged();
        final Object value = convert(get(key), Long.class);
        return value == null ? 0 : (Long) value;
    }

    /** Each element as a String; a new empty list when the value is missing or not a list. */
    public synchronized List<String> getStringList(String key) {
        reloadIfChanged();
        final Object value = get(key);
        final List<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (final Object element : (List<?>) value) list.add(String.valueOf(element));
        }
        return list;
    }

    public synchronized boolean contains(String key) {
        reloadIfChanged();
        final String[] parts = key.split("\\.", -1);
        final Object parent = parent(parts);
        return parent instanceof Map && ((Map<?, ?>) parent).containsKey(parts[parts.length - 1]);
    }

    /** The value converted to type (primitive classes stand for their wrappers); empty when it can't be. */
    @SuppressWarnings("unchecked")
    public synchronized <T> Optional<T> find(String key, Class<T> type) {
        reloadIfChanged();
        // MethodType.wrap() turns a primitive class into its wrapper and leaves other classes alone.
        return Optional.ofNullable((T) convert(get(key), MethodType.methodType(type).wrap().returnType()));
    }

    /** The keys directly under key, in file order; no keys when it is missing or not a map. */
    @SuppressWarnings("unchecked")
    public synchronized Section getSection(String key) {
        reloadIfChanged();
        final Object value = get(key);
        return new Section(value instanceof Map
                ? new LinkedHashSet<>(((Map<String, ?>) value).keySet()) : new LinkedHashSet<>());
    }

    /** Stores the value, creating the maps above it as needed, and writes the file. */
    @SuppressWarnings("unchecked")
    public synchronized void set(String key, Object value) {
        reloadIfChanged();
        final String[] parts = key.split("\\.", -1);
        Map<String, Object> map = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = map.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                map.put(parts[i], child);
            }
            map = (Map<String, Object>) child;
        }
        map.put(parts[parts.length - 1], value instanceof List ? new ArrayList<>((List<?>) value) : value);
        write();
    }

    /** Removes the key and writes the file. */
    public synchronized void remove(String key) {
        reloadIfChanged();
        final String[] parts = key.split("\\.", -1);
        final Object parent = parent(parts);
        if (parent instanceof Map && ((Map<?, ?>) parent).containsKey(parts[parts.length - 1])) {
            ((Map<?, ?>) parent).remove(parts[parts.length - 1]);
            write();
        }
    }

    /** Rereads the file now; when it is missing, the data stays as it is. */
    public synchronized void forceReload() {
        if (file.exists()) load();
    }

    private void reloadIfChanged() {
        if (reloadSettings == ReloadSettings.INTELLIGENT && file.exists()
                && (file.lastModified() != lastModified || file.length() != lastLength)) {
            load();
        }
    }

    /**
     * Reads the file. On a read or parse error the previous data stays, and the file's stamp is
     * still taken so the same faulty file is not reported on every read.
     */
    @SuppressWarnings("unchecked")
    private void load() {
        lastModified = file.lastModified();
        lastLength = file.length();
        try {
            final Object root = yaml.load(read(file));
            if (root != null && !(root instanceof Map)) {
                System.err.println("Could not read " + file + ": the top level is not a map");
                return;
            }
            data = root == null ? new LinkedHashMap<>() : (Map<String, Object>) stringKeys(root);
        } catch (IOException | YAMLException e) {
            System.err.println("Could not read " + file + ": " + e);
        }
    }

    private void write() {
        try {
            String text = yaml.dump(data);
            if (configSettings == ConfigSettings.PRESERVE_COMMENTS && file.exists()) {
                text = withComments(read(file), text);
            }
            makeParentDirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            lastModified = file.lastModified();
            lastLength = file.length();
        } catch (IOException e) {
            System.err.println("Could not write " + file + ": " + e);
        }
    }

    private void makeParentDirs() {
        final File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
    }

    /** The map that holds the last part of a dotted key, or null. */
    private Object parent(String[] parts) {
        Object node = data;
        for (int i = 0; i < parts.length - 1 && node instanceof Map; i++) node = ((Map<?, ?>) node).get(parts[i]);
        return node;
    }

    private Object get(String key) {
        final String[] parts = key.split("\\.", -1);
        final Object parent = parent(parts);
        return parent instanceof Map ? ((Map<?, ?>) parent).get(parts[parts.length - 1]) : null;
    }

    /** The value as the given wrapper, String or List type, or null when it can't be converted. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (type == String.class) return value instanceof Map || value instanceof List ? null : String.valueOf(value);
        if (type == Boolean.class) {
            if (value instanceof Boolean) return value;
            final String text = String.valueOf(value).trim();
            return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false") ? Boolean.valueOf(text) : null;
        }
        if (type == Integer.class || type == Long.class || type == Double.class || type == Float.class) {
            Number number = null;
            if (value instanceof Number) {
                number = (Number) value;
            } else if (value instanceof String) {
                try {
                    number = new BigDecimal(((String) value).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (number == null) return null;
            if (type == Integer.class) return number.intValue();
            if (type == Long.class) return number.longValue();
            if (type == Double.class) return number.doubleValue();
            return number.floatValue();
        }
        if (List.class.isAssignableFrom(type)) return value instanceof List ? value : null;
        return type.isInstance(value) ? value : null;
    }

    /** A copy of the value with every map key turned into a String. */
    private static Object stringKeys(Object value) {
        if (value instanceof Map) {
            final Map<String, Object> map = new LinkedHashMap<>();
            for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), stringKeys(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            final List<Object> list = new ArrayList<>();
            for (final Object element : (List<?>) value) list.add(stringKeys(element));
            return list;
        }
        return value;
    }

    private static String read(File file) throws IOException {
        try (Reader reader = new UnicodeReader(new FileInputStream(file))) {
            final StringBuilder text = new StringBuilder();
            final char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) != -1; ) text.append(buffer, 0, n);
            return text.toString();
        }
    }

    /**
     * The dumped text with the comments of the old text put back: the comment and blank lines
     * standing before a key go before the same key, the header stays at the top and the footer at
     * the bottom.
     */
    private static String withComments(String oldText, String newText) {
        final String[] oldLines = oldText.isEmpty() ? new String[0] : oldText.split("\r?\n");
        final String[] newLines = newText.split("\r?\n");
        final Map<String, List<String>> comments = new HashMap<>();
        final String[] oldPaths = keyPaths(oldLines, comments);
        final String[] newPaths = keyPaths(newLines, new HashMap<>());

        String first = null;
        for (final String path : oldPaths) {
            if (path != null) {
                first = path;
                break;
            }
        }
        // Lines before the first key are the header. With no key at all, every line is.
        final List<String> header = comments.remove(first);
        final List<String> footer = comments.remove(null);

        final StringBuilder text = new StringBuilder();
        appendLines(text, header);
        for (int i = 0; i < newLines.length; i++) {
            if (newPaths[i] != null) appendLines(text, comments.get(newPaths[i]));
            text.append(newLines[i]).append('\n');
        }
        appendLines(text, footer);
        return text.toString();
    }

    private static void appendLines(StringBuilder text, List<String> lines) {
        if (lines != null) for (final String line : lines) text.append(line).append('\n');
    }

    /**
     * The full dotted key path of each key line, worked out from the indentation; null for other
     * lines. The comment and blank lines standing before each key line are put in comments under
     * its path, and those after the last key under null. Lines inside block scalars and list items
     * are values, so they are neither keys nor kept comments.
     */
    private static String[] keyPaths(String[] lines, Map<String, List<String>> comments) {
        final String[] paths = new String[lines.length];
        final List<Integer> indents = new ArrayList<>();
        final List<String> parents = new ArrayList<>();
        List<String> run = new ArrayList<>();
        int valueIndent = -1;
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            final String trimmed = line.trim();
            int indent = 0;
            while (indent < line.length() && line.charAt(indent) == ' ') indent++;
            if (!trimmed.isEmpty()) {
                if (valueIndent >= 0 && indent > valueIndent) {
                    run.clear();
                    continue;
                }
                valueIndent = -1;
            }
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                run.add(line);
                continue;
            }
            if (trimmed.equals("-") || trimmed.startsWith("- ")) {
                run.clear();
                valueIndent = indent;
                continue;
            }
            final int colon = keyEnd(trimmed);
            if (colon < 0) {
                run.clear();
                continue;
            }
            while (!indents.isEmpty() && indents.get(indents.size() - 1) >= indent) {
                indents.remove(indents.size() - 1);
                parents.remove(parents.size() - 1);
            }
            final String key = unquote(trimmed.substring(0, colon).trim());
            final String path = parents.isEmpty() ? key : parents.get(parents.size() - 1) + "." + key;
            indents.add(indent);
            parents.add(path);
            paths[i] = path;
            comments.put(path, run);
            run = new ArrayList<>();
            final String rest = trimmed.substring(colon + 1).trim();
            if (rest.startsWith("|") || rest.startsWith(">")) valueIndent = indent;
        }
        comments.put(null, run);
        return paths;
    }

    /** The index of the colon that ends the key of a trimmed line, or -1 when it has none. */
    private static int keyEnd(String trimmed) {
        int from = 0;
        final char first = trimmed.charAt(0);
        if (first == '"' || first == '\'') {
            from = trimmed.indexOf(first, 1);
            if (from < 0) return -1;
        }
        int colon = trimmed.indexOf(':', from);
        while (colon >= 0 && colon + 1 < trimmed.length() && trimmed.charAt(colon + 1) != ' ') {
            colon = trimmed.indexOf(':', colon + 1);
        }
        return colon;
    }

    private static String unquote(String key) {
        if (key.length() >= 2 && key.charAt(0) == '\'' && key.endsWith("'")) {
            return key.substring(1, key.length() - 1).replace("''", "'");
        }
        if (key.length() >= 2 && key.charAt(0) == '"' && key.endsWith("\"")) return key.substring(1, key.length() - 1);
        return key;
    }
}
