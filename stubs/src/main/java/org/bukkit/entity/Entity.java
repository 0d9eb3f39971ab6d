package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Entity: something with a place in a world. */
public interface Entity extends CommandSender {
  Location getLocation();
  World getWorld();
  boolean teleport(Location location);
}
