// Stand-in for the Bukkit API's Server and the Minecraft server behind it, not the real ones: one world, one plug-in.
package org.bukkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds the players who joined, the plug-in loaded by its plugin.yml, and a record of all that the
 * players and the console receive.
 */
public class Server {

	private ArrayList<World> worlds = new ArrayList<World>();
	ArrayList<Player> players = new ArrayList<Player>();
	private ArrayList<Recipe> recipes = new ArrayList<Recipe>();
	private BukkitScheduler scheduler = new BukkitScheduler();
	private PluginManager pluginManager = new PluginManager();
	private ScoreboardManager scoreboardManager = new ScoreboardManager();
	private GameMode defaultGameMode = GameMode.SURVIVAL;
	private JavaPlugin plugin;
	private Map<?, ?> commands;
	private boolean running = true;
	private boolean echo;
	private ArrayList<String> lines = new ArrayList<String>();

	private CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print("[console] " + message);
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	/**
	 * Loads the plug-in whose plugin.yml the class loader holds, and enables it. The server folder is
	 * the working directory.
	 */
	public static Server start(ClassLoader loader, boolean echo) throws Exception {
		Server server = new Server();
		server.echo = echo;
		server.worlds.add(new World("world"));
		Bukkit.setServer(server);
		Map<?, ?> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		server.commands = (Map<?, ?>) description.get("commands");
		server.plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
		server.plugin.init(server, (String) description.get("name"), loader);
		server.plugin.onEnable();
		return server;
	}

	public void print(String line) {
		lines.add(line);
		if (echo) {
			System.out.println(line);
		}
	}

	public ArrayList<String> getLines() {
		return lines;
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public CommandSender getConsole() {
		return console;
	}

	public boolean isRunning() {
		return running;
	}

	// Routes a typed command by plugin.yml; a command that returns false shows its usage.
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		String label = words[0].toLowerCase();
		// Only the exact command name from plugin.yml matches here; aliases and permission entries
		// there are not read, unlike Bukkit.
		if (commands == null || !commands.containsKey(label)) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
			Object usage = ((Map<?, ?>) commands.get(label)).get("usage");
			if (usage != null) {
				sender.sendMessage(usage.toString().replace("<command>", label));
			}
		}
	}

	public void shutdown() {
		if (running) {
			running = false;
			scheduler.stop();
			plugin.onDisable();
		}
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public ArrayList<World> getWorlds() {
		return new ArrayList<World>(worlds);
	}

	public World getWorld(String name) {
		for (World w : worlds) {
			if (w.getName().equals(name)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * The save flag is ignored in this stub; Bukkit saves the world's chunks first when it is
	 * true.
	 */
	public boolean unloadWorld(World world, boolean save) {
		return worlds.remove(world);
	}

	public void addRecipe(Recipe recipe) {
		recipes.add(recipe);
	}

	public ArrayList<Recipe> getRecipes() {
		return recipes;
	}

	public GameMode getDefaultGameMode() {
		return defaultGameMode;
	}

	public void setDefaultGameMode(GameMode mode) {
		this.defaultGameMode = mode;
	}

	/**
	 * Returns nothing, where Bukkit returns how many received the message, and reaches every
	 * online player without Bukkit's broadcast permission check.
	 */
	public void broadcastMessage(String message) {
		for (Player p : getOnlinePlayers()) {
			p.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public Player[] getOnlinePlayers() {
		ArrayList<Player> online = new ArrayList<Player>();
		for (Player p : players) {
			if (p.isOnline()) {
				online.add(p);
			}
		}
		return online.toArray(new Player[0]);
	}

	public Player getPlayerExact(String name) {
		for (Player p : getOnlinePlayers()) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The owner is ignored here, where Bukkit makes it the inventory's holder.
	 */
	public Inventory createInventory(Player owner, int size, String title) {
		return new Inventory(size, title);
	}
}
