package org.bukkit;

import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's Server: what a plug-in asks of the game server. */
public interface Server {
  ConsoleCommandSender getConsoleSender();
  BukkitScheduler getScheduler();
  Player getPlayer(String name);
  int broadcastMessage(String message);
  Logger getLogger();
  PluginManager getPluginManager();
  World getWorld(String name);
  boolean dispatchCommand(CommandSender sender, String commandLine);
  ServicesManager getServicesManager();
}
