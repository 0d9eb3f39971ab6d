package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Logger;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit game server with one world, "world": loads the plug-in that plugin.yml names and runs
 * it from console lines (see README), printing what players, the console and broadcasts get.
 */
public class StandInServer implements Server, World, BukkitScheduler, PluginManager, ServicesManager {
  private final PrintStream out;
  private final ConsoleCommandSender console = new Console();
  private final Map<String, Human> players = new LinkedHashMap<>();
  private final Map<Integer, Task> tasks = new LinkedHashMap<>();
  private final List<Listener> listeners = new ArrayList<>();
  private final Map<Class<?>, Object> services = new HashMap<>();
  private final Set<String> commands;
  private final JavaPlugin plugin;
  private long tick;
  private int lastTask;

  @SuppressWarnings("unchecked")
  public StandInServer(File folder, PrintStream out) throws Exception {
    this.out = out;
    Bukkit.setServer(this);
    Map<String, Object> yml;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
      yml = new Yaml().load(in);
    }
    commands = ((Map<String, Object>) yml.get("commands")).keySet();
    services.put(Economy.class, new StandInEconomy(out));
    plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
    plugin.init(new File(folder, "plugins/" + yml.get("name")));
    plugin.onEnable();
  }

  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) server.run(line);
  }

  /** Runs one console line; a failure is printed, as a server logs it, and the server goes on. */
  public void run(String line) {
    String[] w = line.trim().split("\\s+");
    try {
      switch (w[0]) {
        case "" -> { }
        case "join" -> players.put(w[1].toLowerCase(), new Human(w[1], List.of(w).subList(2, w.length)));
        case "hit" -> {
          EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player(w[1]), player(w[2]));
          callEvent(event);
          out.println(w[1] + " hits " + w[2] + (event.isCancelled() ? ": cancelled" : ": allowed"));
        }
        case "kill" -> {
          player(w[2]).killer = player(w[1]);
          callEvent(new PlayerDeathEvent(player(w[2])));
        }
        case "quit" -> {
          callEvent(new PlayerQuitEvent(player(w[1])));
          players.remove(w[1].toLowerCase());
        }
        case "wait" -> {
          for (long t = Long.parseLong(w[1]) * 20; t > 0; t--) tick();
        }
        default -> {
          int slash = line.indexOf('/');
          if (slash < 0) throw new IllegalArgumentException("unknown line: " + line);
          dispatchCommand(slash == 0 ? console : player(line.substring(0, slash).trim()), line.substring(slash + 1));
        }
      }
    } catch (Exception e) {
      out.println("[error] " + e);
    }
  }

  private Human player(String name) { return Objects.requireNonNull(players.get(name.toLowerCase()), "no player " + name); }

  private void tick() {
    tick++;
    for (Map.Entry<Integer, Task> e : new ArrayList<>(tasks.entrySet())) {
      Task task = e.getValue();
      if (tasks.containsKey(e.getKey()) && tick >= task.first && (tick - task.first) % task.period == 0) task.run.run();
    }
  }

  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    String[] w = commandLine.trim().split("\\s+");
    String[] args = Arrays.copyOfRange(w, 1, w.length);
    if (w[0].equalsIgnoreCase("tp")) {
      double[] xyz = Arrays.stream(args, 1, 4).mapToDouble(Double::parseDouble).toArray();
      return player(args[0]).teleport(new Location(this, xyz[0], xyz[1], xyz[2]));
    }
    // A false result is only returned; Bukkit would also send the command's usage text from
    // plugin.yml.
    if (commands.contains(w[0].toLowerCase())) return plugin.onCommand(sender, new Command(), w[0], args);
    sender.sendMessage("Unknown command: " + w[0]);
    return false;
  }

  public ConsoleCommandSender getConsoleSender() { return console; }
  public BukkitScheduler getScheduler() { return this; }
  /**
   * Matches whole names only, ignoring case; Bukkit's getPlayer also finds a player by a name
   * prefix.
   */
  public Player getPlayer(String name) { return players.get(name.toLowerCase()); }
  public Logger getLogger() { return Logger.getLogger("Minecraft"); }
  public PluginManager getPluginManager() { return this; }
  public ServicesManager getServicesManager() { return this; }
  public World getWorld(String name) { return getName().equals(name) ? this : null; }
  public String getName() { return "world"; }
  public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

  /**
   * Prints the message once under [broadcast] and counts every player, where Bukkit delivers it to
   * each recipient and returns how many received it.
   */
  public int broadcastMessage(String message) {
    out.println("[broadcast] " + message);
    return players.size();
  }

  /**
   * Tasks advance only while wait lines run ticks, never with real time.
   */
  public int scheduleSyncRepeatingTask(Plugin owner, Runnable run, long delay, long period) {
    tasks.put(++lastTask, new Task(run, tick + delay, period));
    return lastTask;
  }

  public void cancelTask(int taskId) { tasks.remove(taskId); }

  public void registerEvents(Listener listener, Plugin owner) { listeners.add(listener); }

  /**
   * No priorities: handlers run in registration order, and within one listener in getMethods
   * order, which Java leaves unspecified.
   */
  public void callEvent(Event event) {
    for (Listener listener : listeners) {
      for (Method m : listener.getClass().getMethods()) {
        if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event)
            && !(m.getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable c && c.isCancelled())) {
          try {
            m.invoke(listener, event);
          } catch (ReflectiveOperationException e) {
            out.println("[error] could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
          }
        }
      }
    }
  }

  public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
    Object provider = services.get(service);
    return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
  }

  private record Task(Runnable run, long first, long period) { }

  private final class Console implements ConsoleCommandSender {
    public void sendMessage(String message) { out.println("[console] " + message); }
    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String permission) { return true; }
  }

  private final class Human implements Player {
    private final String name;
    private final List<String> permissions;
    private Location location = getSpawnLocation();
    private Player killer;

    Human(String name, List<String> permissions) {
      this.name = name;
      this.permissions = permissions;
    }

    public void sendMessage(String message) { out.println("[" + name + "] " + message); }
    public String getName() { return name; }
    /**
     * Only the permissions named on the join line count, with no operators and none of the
     * plugin.yml defaults that Bukkit applies.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public Player getKiller() { return killer; }

    /**
     * Always moves the player and prints the block position; Bukkit's teleport fires a cancellable
     * event and can return false.
     */
    public boolean teleport(Location to) {
      location = to;
      out.println(name + " teleported to " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ());
      return true;
    }
  }
}
