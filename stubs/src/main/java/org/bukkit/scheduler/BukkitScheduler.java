package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's BukkitScheduler: tasks run on the server's ticks, 20 a second. */
public interface BukkitScheduler {
  int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
  void cancelTask(int taskId);
}
