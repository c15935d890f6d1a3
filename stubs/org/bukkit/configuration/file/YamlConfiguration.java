// Stand-in for the game server's Bukkit API: only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<?, ?> root) {
        super(root);
    }

    /** A missing or unreadable file gives an empty configuration, and the error is printed. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> root = new Yaml().load(reader);
            return new YamlConfiguration(root != null ? root : Map.of());
        } catch (IOException | RuntimeException e) {
            System.err.println("Не удалось прочитать " + file + ": " + e);
            return new YamlConfiguration(Map.of());
        }
    }
}
