// A small replacement for the YAML storage library that Maven Central does not serve.
package me.swift.regiontimedbox.libs.storage.internal.settings;

/**
 * When a file is read again from disk.
 */
public enum ReloadSettings {
    /** Reread the file before a read when its last-modified time or length changed on disk. */
    INTELLIGENT
}
