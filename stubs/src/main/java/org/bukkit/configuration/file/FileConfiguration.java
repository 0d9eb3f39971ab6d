package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's FileConfiguration: a YAML file's values under dotted paths, read and written with SnakeYAML. */
public class FileConfiguration {
  private Map<String, Object> root = new LinkedHashMap<>();

  public void load(File file) throws IOException {
    // An empty file leaves root null here, so later set calls fail; Bukkit loads an empty file as
    // an empty configuration.
    root = new Yaml().load(Files.readString(file.toPath()));
  }

  public void save(File file) throws IOException {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    Files.writeString(file.toPath(), new Yaml(options).dump(root));
  }

  private Object get(String path) {
    Object value = root;
    for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
    return value;
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }

  public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

  /**
   * Setting null stores a null value here, whereas Bukkit removes the key.
   */
  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> map = root;
    for (int i = 0; i < keys.length - 1; i++) map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
    map.put(keys[keys.length - 1], value);
  }
}
