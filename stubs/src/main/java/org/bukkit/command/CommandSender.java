package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender: who types a command and gets messages. */
public interface CommandSender {
  void sendMessage(String message);
  String getName();
  boolean hasPermission(String permission);
}
