package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's JavaPlugin: a plug-in's base class, with config.yml in its data folder. */
public abstract class JavaPlugin implements Plugin {
  private File configFile;
  private FileConfiguration config;

  /** Called by the server before onEnable, as a real server sets up a loaded plug-in. */
  public void init(File dataFolder) { configFile = new File(dataFolder, "config.yml"); }

  public void onEnable() {}
  public void onDisable() {}
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
  public Server getServer() { return Bukkit.getServer(); }

  public FileConfiguration getConfig() {
    if (config == null) reloadConfig();
    return config;
  }

  public void saveDefaultConfig() {
    if (configFile.exists()) return;
    configFile.getParentFile().mkdirs();
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      Files.copy(in, configFile.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Keys missing from config.yml read as null, 0 or false here, while Bukkit's reloadConfig also
   * takes defaults from the bundled config.yml.
   */
  public void reloadConfig() {
    config = new FileConfiguration();
    try {
      if (configFile.exists()) config.load(configFile);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Throws on failure, where Bukkit's saveConfig logs the error.
   */
  public void saveConfig() {
    try {
      getConfig().save(configFile);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
