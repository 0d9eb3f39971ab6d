/*
 * Runs one-against-one duels between two online players as a single server-wide match kept in this
 * plugin's fields. A /x1 challenge stores both names and starts an accept timeout. A /acceptx1
 * from the challenged player teleports both to the saved arena and starts a grace countdown during
 * which their hits are cancelled; /rejectx1, the timeout or either player quitting clears the
 * match instead. A kill between the two duelists moves money through the Vault economy and starts
 * a countdown that sends the winner to the configured world's spawn and clears the state. Each
 * countdown is a repeating sync task that ticks once a second, paired with a counter field and a
 * task id field so it can cancel itself.
 */
package elnozo;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin and its own event listener, registered with itself in onEnable.
 */
public class Main extends JavaPlugin
  implements Listener
{
  public final Logger logger = Logger.getLogger("Minecraft");
  public static Main Plugin;
  /**
   * Stays null when no Vault Economy provider is registered at enable time.
   */
  public static Economy econ = null;

  /**
   * Amounts are whole units from config ints, widened to double for Vault, and accounts are
   * addressed by player name.
   */
  public void addEconomy(int value, Player p) {
    econ.bankDeposit(p.getName(), value);
  }
  public void remEconomy(int value, Player p) {
    econ.bankWithdraw(p.getName(), value);
  }

  /**
   * Names of the challenger (p1) and the challenged player (p2); both are null until a challenge
   * is made and are set back to null whenever a match ends.
   */
  String p1 = null;
  String p2 = null;
  /**
   * emx1 is true from a challenge until the match ends and blocks new challenges; emespera is true
   * during the post-accept grace period; empvp is true from accept until the winner is sent away
   * and blocks accept and reject.
   */
  Boolean emx1 = Boolean.valueOf(false);
  Boolean emespera = Boolean.valueOf(false);
  Boolean empvp = Boolean.valueOf(false);

  ConsoleCommandSender s = Bukkit.getConsoleSender();
  /**
   * Three timer pairs: task with temp2 runs the post-kill wait, task2 with temp the grace period,
   * and task3 with temp3 the accept timeout. Each counter starts from its config value and is set
   * back to it when its countdown reaches zero.
   */
  int task;
  int temp = 0;
  int task2;
  int temp2 = 0;
  int task3;
  int temp3 = 0;

  public void onEnable()
  {
    Plugin = this;
    saveDefaultConfig();
    reloadConfig();

    // Config values are whole seconds, since every countdown ticks once per 20 server ticks. They
    // need to be above zero, because a countdown stops only when its counter equals exactly 0.
    temp = getConfig().getInt("pvp");
    temp2 = getConfig().getInt("espera");
    temp3 = getConfig().getInt("aceitar");

    // Looked up once at enable time, so a provider that registers later is not picked up.
    RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
    if (rsp != null) {
      econ = rsp.getProvider();
    }

    this.s.sendMessage("§a§lPlugin Player x Player Enabled!");
    this.s.sendMessage("§c§lAutor: plugindev");
    getServer().getPluginManager().registerEvents(this, this);
  }

  public void onDisable() {
  }

  /**
   * With ignoreCancelled set, Bukkit skips this handler for events already cancelled. During the
   * grace period a hit is cancelled when the attacking Player is either duelist, whatever the
   * target; only events whose damager entity is itself a Player are checked.
   */
  @EventHandler(ignoreCancelled = true)
  public void DamageEvent(EntityDamageByEntityEvent event) {
    Entity damager = event.getDamager();
    if ((damager instanceof Player)) {
      if (this.emespera.booleanValue()) {
        Player player = (Player)damager;
        if (player.getName().equalsIgnoreCase(this.p1)) {
          event.setCancelled(true);
        }
        if (player.getName().equalsIgnoreCase(this.p2))
          event.setCancelled(true);
      } else {
        event.setCancelled(false);
      }
    }
  }

  @EventHandler
  public void DeathEvent(PlayerDeathEvent event) {
    // Only deaths during an active challenge count, and only when the killer and the dead player are
    // the two duelists. Names are compared ignoring case.
    if ((this.emx1.booleanValue()) && (event.getEntity().getKiller() != null) && (
      (event.getEntity().getKiller().getName().equalsIgnoreCase(this.p1)) || 
      (event.getEntity().getKiller().getName().equalsIgnoreCase(this.p2))) && (
      (event.getEntity().getName().equalsIgnoreCase(this.p1)) || 
      (event.getEntity().getName().equalsIgnoreCase(this.p2)))) {
      // The winner's name replaces the %kiler% placeholder as spelled in the config, and each &
      // becomes the § color prefix.
      if (getConfig().getBoolean("broadcast-winner.ative")) {
        getServer().broadcastMessage(getConfig().getString("broadcast-winner.message").replace("&", "§").replace("%kiler%", event.getEntity().getKiller().getName()));
      }

      // espera keeps the killer's Player object and teleports it when its countdown ends; the
      // payouts below run right away, not at the end.
      espera(event.getEntity().getKiller());
      if (getConfig().getBoolean("moneyretired.ative")) {
        // event.getEntity() is the player who died, so the loser pays moneyretired.eco and the
        // killer receives moneyadded.eco. The two switches are independent, so either can run
        // without the other.
        remEconomy(getConfig().getInt("moneyretired.eco"), event.getEntity());
      }
      if (getConfig().getBoolean("moneyadded.ative"))
        addEconomy(getConfig().getInt("moneyadded.eco"), event.getEntity().getKiller());
    }
  }

  // Counts down each second, then sends the winner to the world spawn and resets the duel state.
  public void espera(Player winner)
  {
    // The task id is kept in a field so the Runnable can cancel itself. A kill during the wait
    // replaces the running countdown.
    Bukkit.getScheduler().cancelTask(this.task);
    // A delay and period of 20 ticks put the first message about a second in. Example with espera
    // 5: the winner sees 4, 3, 2, 1, 0 and is teleported on the fifth run. temp2 is reloaded only
    // at zero, so a countdown replaced by a second kill resumes from the count left.
    this.task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
    {
      @Override
	public void run() {
        Main.this.temp2 -= 1;
        winner.sendMessage(Main.this.getConfig().getString("msg2").replace("&", "§").replace("%time%", Integer.toString(Main.this.temp2)));

        if (Main.this.temp2 == 0) {
          Main.this.getServer().getScheduler().cancelTask(Main.this.task);

          // The destination is the spawn of the world named by the world key, unlike the quit
          // handler, which uses the staying player's current world.
          winner.teleport(Main.this.getServer().getWorld(Main.this.getConfig().getString("world")).getSpawnLocation());
          Main.this.emx1 = Boolean.valueOf(false);
          Main.this.empvp = Boolean.valueOf(false);
          Main.this.p1 = null;
          Main.this.p2 = null;
          Main.this.temp2 = Main.this.getConfig().getInt("espera");
        }
      }
    }
    , 20L, 20L);
  }

  @EventHandler
  public void LogoutEvent(PlayerQuitEvent event)
  {
    // Quitting matters only while emx1 is set; the leaver is matched by comparing the Player
    // object with a fresh lookup of each stored name.
    if (this.emx1.booleanValue()) {
      Player player = event.getPlayer();
      if (player == Bukkit.getPlayer(this.p1)) {
        // The remaining player is sent to the spawn of the world they are in. Any exception in
        // this block, such as a failed lookup of the opponent, is caught and ignored, and the
        // state is then left as it was.
        try {
          Player pl2 = Bukkit.getPlayer(this.p2);
          pl2.teleport(pl2.getWorld().getSpawnLocation());
          if (getConfig().getBoolean("broadcast-quit.ative")) {
            getServer().broadcastMessage(getConfig().getString("broadcast-quit.message").replace("&", "§").replace("%player%", event.getPlayer().getName()));
          }
          // Cancelling the accept timeout and reloading temp3 lets the next challenge count down
          // from the full aceitar value.
          getServer().getScheduler().cancelTask(this.task3);
          this.temp3 = getConfig().getInt("aceitar");
          this.emx1 = Boolean.valueOf(false);
          this.p1 = null;
          this.p2 = null;
          this.empvp = Boolean.valueOf(false);
        } catch (Exception e) {
        }
      }
      else if (player == Bukkit.getPlayer(this.p2))
          try {
            // Same steps as the branch above, with p1 as the player who stays.
            Player pl1 = Bukkit.getPlayer(this.p1);
            pl1.teleport(pl1.getWorld().getSpawnLocation());
            if (getConfig().getBoolean("broadcast-quit.ative")) {
              getServer().broadcastMessage(getConfig().getString("broadcast-quit.message").replace("&", "§").replace("%player%", event.getPlayer().getName()));
            }
              getServer().getScheduler().cancelTask(this.task3);
              this.temp3 = getConfig().getInt("aceitar");
              this.emx1 = Boolean.valueOf(false);
              this.p1 = null;
              this.p2 = null;
              this.empvp = Boolean.valueOf(false);
            }
             catch (Exception e) {
          }
    }
  }

  @Override
public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
  {
    // Console senders are refused for every command, because each branch needs a Player.
    if (!(sender instanceof Player)) {
      sender.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_RED + "Only players can use this command!");
      return true;
    }
    Player p = (Player)sender;
    // Commands are matched on the label the sender typed. The blocks below are separate ifs, so
    // each label is tested in turn before the shared return at the end.
    if (commandLabel.equalsIgnoreCase("x1")) {
      if (p.hasPermission("pxp.use")) {
        if (args.length < 1) {
          p.sendMessage("§4Error, Correct use: /x1 <player>");
          return true;
        }
        // A second challenge gets error3 while emx1is set, whether the first is still pending or
        // already accepted.
        if (this.emx1.booleanValue()) {
          p.sendMessage(getConfig().getString("error3").replace("&", "§"));
        } else {
          // The target must be online (error1) and must not be the sender (error2).
          Player g = Bukkit.getPlayer(args[0]);
          if (g == null) {
            sender.sendMessage(getConfig().getString("error1").replace("&", "§"));
            return true;
          }if (g.getName().equalsIgnoreCase(p.getName())) {
            sender.sendMessage(getConfig().getString("error2").replace("&", "§"));
            return true;
          }if (getConfig().getBoolean("broadcast-challenged.ative")) {
            getServer().broadcastMessage(getConfig().getString("broadcast-challenged.message").replace("&", "§").replace("%player1%", p.getName()).replace("%player2%", g.getName()));
          }
          this.p1 = p.getName();
          this.p2 = g.getName();

          // Each of the four notice lines is skipped when its config text is the word null, in any
          // case.
          if (!getConfig().getString("player-challenged.msg1").equalsIgnoreCase("null")) {
            g.sendMessage(getConfig().getString("player-challenged.msg1").replace("&", "§").replace("%player%", p.getName()));
          }if (!getConfig().getString("player-challenged.msg2").equalsIgnoreCase("null")) {
            g.sendMessage(getConfig().getString("player-challenged.msg2").replace("&", "§"));
          }if (!getConfig().getString("player-challenged.msg3").equalsIgnoreCase("null")) {
            g.sendMessage(getConfig().getString("player-challenged.msg3").replace("&", "§"));
          }if (!getConfig().getString("player-challenged.msg4").equalsIgnoreCase("null")) {
            g.sendMessage(getConfig().getString("player-challenged.msg4").replace("&", "§"));
          }
          this.emx1 = Boolean.valueOf(true);

          // Challenge expires if not answered in time
          this.task3 = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
          {
            @Override
			public void run() {
              // Example with aceitar 30: after about 30 runs temp3 hits 0, the challenge is
              // cleared and broadcast-timeout is sent. Accept, reject and quit cancel this task
              // and reload temp3 before it gets there.
              Main.this.temp3 -= 1;

              if (Main.this.temp3 == 0) {
                Main.this.getServer().getScheduler().cancelTask(Main.this.task3);
                Main.this.emx1 = Boolean.valueOf(false);
                if (Main.this.getConfig().getBoolean("broadcast-timeout.ative")) {
                  Bukkit.broadcastMessage(Main.this.getConfig().getString("broadcast-timeout.message").replace("&", "§"));
                }
                Main.this.p1 = null;
                Main.this.p2 = null;
                Main.this.temp3 = Main.this.getConfig().getInt("aceitar");
              }
            }
          }
          , 20L, 20L);
        }
      } else {
        p.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_RED + "You do not have permission to use this command!");
      }
    }

    if (commandLabel.equalsIgnoreCase("setarena")) {
      if (p.hasPermission("pxp.setarena")) {
        // Only block coordinates are stored, not a world. saveConfig writes them to disk and
        // reloadConfig reads the file back, and the accept branch later reads x, y and z from it.
        getConfig().set("x", Integer.valueOf(p.getLocation().getBlockX()));
        getConfig().set("y", Integer.valueOf(p.getLocation().getBlockY()));
        getConfig().set("z", Integer.valueOf(p.getLocation().getBlockZ()));
        saveConfig();
        reloadConfig();
        p.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_BLUE + "Arena seted!" + ChatColor.DARK_GREEN + " x: " + p.getLocation().getBlockX() + " y: " + p.getLocation().getBlockY() + " z: " + p.getLocation().getBlockZ());
      } else {
        p.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_RED + "You do not have permission to use this command!");
      }
    }
    // empvp becomes true on accept, so accept and reject are ignored while a duel is running. The
    // command then falls through to return true.
    if ((commandLabel.equalsIgnoreCase("acceptx1")) && 
      (p.hasPermission("pxp.use")) && 
      (!this.empvp.booleanValue()))
    {
      // A null p2 means no challenge is pending, which is answered with error5.
      if (this.p2 == null) {
        p.sendMessage(getConfig().getString("error5").replace("&", "§"));
        return true;
      }
      try {
        // A failed lookup is only reported to the console. The code carries on, and a later call
        // on the null Player throws into the catch below, which logs the message and cause.
        Player pl2 = Bukkit.getPlayer(this.p2);
        if (pl2 == null) {
          this.s.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_RED + "Error: Player Challenged Not Found!");
        }
        Player pl1 = Bukkit.getPlayer(this.p1);
        if (pl1 == null) {
          this.s.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_RED + "Error: Player Challenged Not Found!");
        }
        // Only the challenged player can accept; anyone else gets error4.
        if (p.getName().equalsIgnoreCase(this.p2)) {
          this.empvp = Boolean.valueOf(true);
          // Accepting stops the timeout so the challenge cannot expire mid-duel; emx1 stays set
          // and is cleared later by the winner countdown or a quit.
          getServer().getScheduler().cancelTask(this.task3);
          this.temp3 = getConfig().getInt("aceitar");

          // Both players are moved by running the tp command as the console with the stored arena
          // coordinates, for example tp Name 10 64 -20.
          getServer().dispatchCommand(getServer().getConsoleSender(), "tp " + pl2.getName() + " " + getConfig().getInt("x") + 
            " " + getConfig().getInt("y") + " " + getConfig().getInt("z"));

          getServer().dispatchCommand(getServer().getConsoleSender(), "tp " + pl1.getName() + " " + getConfig().getInt("x") + 
            " " + getConfig().getInt("y") + " " + getConfig().getInt("z"));
          if (getConfig().getBoolean("broadcast-accepted.ative")) {
            // Here %player1% is the accepting player and %player2% the challenger, the reverse of
            // the challenge broadcast.
            getServer().broadcastMessage(getConfig().getString("broadcast-accepted.message").replace("&", "§").replace("%player1%", p.getName()).replace("%player2%", this.p1));
          }

          // From here DamageEvent cancels hits by either duelist until the grace countdown below
          // reaches zero.
          this.emespera = Boolean.valueOf(true);

          p.sendMessage(getConfig().getString("msg4").replace("&", "§"));
          // Grace period countdown before damage between the duelists is allowed
          this.task2 = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
          {
            @Override
			public void run() {
              // Example with pvp 10: both duelists see 9 down to 0. At 0 the task stops, temp is
              // reloaded and their hits count again. pl1 and pl2 are the Player objects found by
              // the lookups above.
              Main.this.temp -= 1;

              pl1.sendMessage(Main.this.getConfig().getString("msg1").replace("&", "§").replace("%time%", Integer.toString(Main.this.temp)));

              pl2.sendMessage(Main.this.getConfig().getString("msg1").replace("&", "§").replace("%time%", Integer.toString(Main.this.temp)));

              if (Main.this.temp == 0) {
                Main.this.getServer().getScheduler().cancelTask(Main.this.task2);
                Main.this.temp = Main.this.getConfig().getInt("pvp");
                Main.this.emespera = Boolean.valueOf(false);
              }
            }
          }
          , 20L, 20L);
        }
        else p.sendMessage(getConfig().getString("error4").replace("&", "§"));
      }
      catch (Exception ex)
      {
        Bukkit.getLogger().severe("###Error Ocurred###");
        Bukkit.getLogger().severe("Error: " + ex.getMessage());
        Bukkit.getLogger().severe("Cause: " + ex.getCause());
        Bukkit.getLogger().severe("###################");
      }

    }

    // Same guards as accept: pxp.use, no running duel, a pending challenge, and the sender must be
    // p2.
    if ((commandLabel.equalsIgnoreCase("rejectx1")) && 
      (p.hasPermission("pxp.use")) && 
      (!this.empvp.booleanValue()))
    {
      if (this.p2 == null) {
        p.sendMessage(getConfig().getString("error5").replace("&", "§"));
        return true;
      }
      try {
        // Here the lookups only feed the console notices; the steps below use the stored names.
        Player pl2 = Bukkit.getPlayer(this.p2);
        if (pl2 == null) {
          this.s.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_RED + "Error: Player Challenged Not Found!");
        }
        Player pl1 = Bukkit.getPlayer(this.p1);
        if (pl1 == null) {
          this.s.sendMessage(ChatColor.DARK_GRAY + "[x1] " + ChatColor.DARK_RED + "Error: Player Challenged Not Found!");
        }
        if (p.getName().equalsIgnoreCase(this.p2)) {
          // Rejecting cancels the timeout and reloads temp3, then clears emx1 and both names so a
          // new challenge can be made. empvp is still false at this point, so it needs no reset.
          getServer().getScheduler().cancelTask(this.task3);
          this.temp3 = getConfig().getInt("aceitar");
          if (getConfig().getBoolean("broadcast-rejected.ative")) {
            getServer().broadcastMessage(getConfig().getString("broadcast-rejected.message").replace("&", "§").replace("%player1%", p.getName()).replace("%player2%", this.p1));
          }
          this.emx1 = Boolean.valueOf(false);
          this.p1 = null;
          this.p2 = null;
          p.sendMessage(getConfig().getString("msg3").replace("&", "§"));
        } else {
          p.sendMessage(getConfig().getString("error4").replace("&", "§"));
        }
      } catch (Exception ex) {
        Bukkit.getLogger().severe("###Error Ocurred###");
        Bukkit.getLogger().severe("Error: " + ex.getMessage());
        Bukkit.getLogger().severe("Cause: " + ex.getCause());
        Bukkit.getLogger().severe("###################");
      }

    }

    // Returning true keeps Bukkit from showing the command's usage text.
    return true;
  }
}
