// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to YAML through SnakeYAML. */
public class YamlConfiguration extends ConfigurationSection {
    private static final String ITEM = "org.bukkit.inventory.ItemStack";
    private static final String META = "ItemMeta";

    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    /** The file's configuration; an empty one, with the error logged, when it is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + e);
        }
        return config;
    }

    private void load(Reader reader) {
        Object root = new Yaml().load(reader);
        if (root instanceof Map<?, ?> m) map.putAll(stringKeys(m));
    }

    public void loadFromString(String text) throws InvalidConfigurationException {
        try {
            load(new StringReader(text));
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e.toString());
        }
    }

    /** YAML keys may load as numbers or booleans; paths are strings. */
    private static Map<String, Object> stringKeys(Map<?, ?> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        source.forEach((key, value) -> result.put(String.valueOf(key), objects(value)));
        return result;
    }

    /** Maps tagged "==" with ItemStack or ItemMeta, also within lists and maps, load as those objects, as on a server. */
    private static Object objects(Object value) {
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(YamlConfiguration::objects).toList());
        if (!(value instanceof Map<?, ?> m)) return value;
        Map<String, Object> fields = stringKeys(m);
        Object tag = fields.remove("==");
        if (ITEM.equals(tag)) return ItemStack.deserialize(fields);
        if (META.equals(tag)) {
            ItemMeta meta = new ItemMeta();
            meta.deserialize(fields);
            return meta;
        }
        return fields;
    }

    /** The reverse of objects: items and metas become maps tagged "==". */
    private static Object tagged(Object value) {
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::tagged).toList();
        Map<String, Object> fields = new LinkedHashMap<>();
        Map<?, ?> source;
        if (value instanceof ItemStack item) {
            fields.put("==", ITEM);
            source = item.serialize();
        } else if (value instanceof ItemMeta meta) {
            fields.put("==", META);
            source = meta.serialize();
        } else if (value instanceof Map<?, ?> m) {
            source = m;
        } else {
            return value;
        }
        source.forEach((key, field) -> fields.put(String.valueOf(key), tagged(field)));
        return fields;
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(map.isEmpty() ? Map.of() : tagged(map));
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
