// A small replacement for the YAML storage library that Maven Central does not serve.
package me.swift.regiontimedbox.libs.storage;

import java.util.Set;

/**
 * The keys directly under one key of a YAML file, taken when the section was asked for.
 */
public class Section {
    private final Set<String> keys;

    Section(Set<String> keys) {
        this.keys = keys;
    }

    /** The keys directly under the section's key, in file order; empty when there are none. */
    public Set<String> singleLayerKeySet() {
        return keys;
    }
}
