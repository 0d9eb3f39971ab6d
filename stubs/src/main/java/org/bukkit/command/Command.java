package org.bukkit.command;

/** Stand-in for Bukkit's Command: a command that a plug-in registered. */
public class Command {
}
