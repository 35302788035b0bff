// Stand-in for Bukkit: a configuration read from and saved to a YAML file through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists())
            return c;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            Object o = new Yaml().load(in);
            // A top level that is not a map loads as empty, silently, here; Bukkit logs that as an
            // error.
            if (o instanceof Map)
                c.root.putAll((Map<Object, Object>) o);
        } catch (IOException | YAMLException e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return c;
    }

    @Override
    public void save(File file) throws IOException {
        if (options.copyDefaults)
            merge(root, defaults);
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String h = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n\n";
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), (h + new Yaml(o).dump(root)).getBytes(StandardCharsets.UTF_8));
    }
}
