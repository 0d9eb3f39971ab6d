package org.bukkit;

/** Stand-in for Bukkit's World: a named world with a spawn. */
public interface World {
  String getName();
  Location getSpawnLocation();
}
