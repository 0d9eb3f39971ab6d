package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours the plug-in uses, printed as the section sign and their code. */
public enum ChatColor {
  /**
   * Only four of Bukkit's colours, with no formatting codes.
   */
  DARK_BLUE('1'), DARK_GREEN('2'), DARK_RED('4'), DARK_GRAY('8');

  private final char code;

  ChatColor(char code) { this.code = code; }

  @Override
  public String toString() { return "§" + code; }
}
