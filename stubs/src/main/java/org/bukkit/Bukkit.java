package org.bukkit;

import java.util.logging.Logger;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's Bukkit: static access to the one running server. */
public final class Bukkit {
  private static Server server;

  public static Server getServer() { return server; }
  /**
   * Replaces any earlier server each time, where Bukkit's setServer throws once a server is set.
   */
  public static void setServer(Server server) { Bukkit.server = server; }
  public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
  public static BukkitScheduler getScheduler() { return server.getScheduler(); }
  public static Player getPlayer(String name) { return server.getPlayer(name); }
  public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
  public static Logger getLogger() { return server.getLogger(); }
}
