// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read into sections; a missing file reads as empty. */
public class FileConfiguration extends ConfigurationSection {

    public static FileConfiguration load(File file) {
        FileConfiguration config = new FileConfiguration();
        if (!file.isFile()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object root = new Yaml().load(reader);
            if (root instanceof Map<?, ?> map) map.forEach((key, value) -> config.set(String.valueOf(key), value));
        } catch (IOException e) {
            // A read error throws here, while Bukkit's loadConfiguration logs it and returns an
            // empty configuration.
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()));
    }
}
