// A small replacement for the YAML storage library that Maven Central does not serve.
package me.swift.regiontimedbox.libs.storage;

import java.io.InputStream;

import me.swift.regiontimedbox.libs.storage.internal.settings.ConfigSettings;
import me.swift.regiontimedbox.libs.storage.internal.settings.DataType;
import me.swift.regiontimedbox.libs.storage.internal.settings.ReloadSettings;

/**
 * A YAML file used as a configuration, with its default content and settings.
 */
public class Config extends Yaml {

    public Config(String name, String path, InputStream defaults, ReloadSettings reloadSettings,
                  ConfigSettings configSettings, DataType dataType) {
        super(name, path, defaults, reloadSettings, configSettings, dataType);
    }
}
