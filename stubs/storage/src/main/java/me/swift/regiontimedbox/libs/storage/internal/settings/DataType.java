// A small replacement for the YAML storage library that Maven Central does not serve.
package me.swift.regiontimedbox.libs.storage.internal.settings;

/**
 * How keys are ordered.
 */
public enum DataType {
    /** Keys keep file order: new keys go at the end, existing keys stay where they are. */
    SORTED
}
