package org.bukkit.entity;

/** Stand-in for Bukkit's Player: an online player. */
public interface Player extends Entity {
  Player getKiller();
}
