// A small replacement for the YAML storage library that Maven Central does not serve.
package me.swift.regiontimedbox.libs.storage.internal.settings;

/**
 * How a file is rewritten.
 */
public enum ConfigSettings {
    /** Keep the comment lines that stand before each key, and the header and footer comments. */
    PRESERVE_COMMENTS
}
