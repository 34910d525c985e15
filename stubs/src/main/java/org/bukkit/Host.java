// Stand-in for a Minecraft server's console and its players' clients, not the real ones.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Loads a plug-in jar, then reads one verb a line from standard input (see the README) and prints
 * what each player and the console receive.
 */
public class Host {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[log] %5$s%6$s%n");
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Host.class.getClassLoader());
		Server server = Server.start(loader, true);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (server.isRunning() && (line = in.readLine()) != null) {
			try {
				run(server, line);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
		server.shutdown();
	}

	public static void run(Server server, String line) {
		String[] w = line.trim().split(" +");
		String verb = w[0];
		Player p = w.length > 1 ? server.getPlayerExact(w[1]) : null;
		if (verb.equals("join")) {
			p = new Player(w[1], w.length > 2 && w[2].equals("op"), server.getWorlds().get(0).getSpawnLocation(), server.getDefaultGameMode());
			server.players.add(p);
			server.getPluginManager().callEvent(new PlayerJoinEvent(p));
		} else if (verb.equals("console")) {
			server.dispatch(server.getConsole(), line.trim().split(" +", 2)[1].replaceFirst("^/", ""));
		} else if (verb.equals("tick")) {
			int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
			for (int i = 0; i < n && server.isRunning(); i++) {
				server.getScheduler().tick();
			}
		} else if (verb.equals("board")) {
			board(server);
		} else if (verb.equals("block")) {
			World world = server.getWorld("world");
			int x = Integer.parseInt(w[1]), y = Integer.parseInt(w[2]), z = Integer.parseInt(w[3]);
			Inventory chest = world.getChestInventory(x, y, z);
			server.print("[block] " + world.getBlockAt(x, y, z).getType() + (chest == null ? "" : " " + chest));
		} else if (verb.equals("world")) {
			for (World world : server.getWorlds()) {
				server.print("[world] " + world.getName() + ": time " + world.getTime() + ", storm " + world.hasStorm() + ", " + world.getDifficulty() + ", doDaylightCycle "
						+ world.getGameRuleValue("doDaylightCycle") + ", spawn " + world.getSpawnLocation() + ", autosave " + world.isAutoSave());
			}
		} else if (verb.equals("recipes")) {
			for (Recipe r : server.getRecipes()) {
				server.print("[recipe] " + r);
			}
		} else if (verb.equals("stop")) {
			server.shutdown();
		} else if (verb.equals("show")) {
			for (Player each : server.players) {
				if (each.getName().equalsIgnoreCase(w[1])) {
					p = each;
				}
			}
			server.print("[show] " + (p == null ? w[1] + " never joined" : p + (p.isOnline() ? "" : " (offline)")));
		} else if (p == null) {
			server.print("[console] " + (w.length > 1 ? w[1] + " is not online" : "Unknown verb: " + line));
		} else if (verb.equals("quit")) {
			p.setOnline(false);
		} else if (verb.equals("chat")) {
			chat(server, p, line.trim().split(" +", 3)[2]);
		} else if (verb.equals("use")) {
			server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItem(0)));
		} else if (verb.equals("click")) {
			click(server, p, Integer.parseInt(w[2]));
		} else if (verb.equals("damage")) {
			damage(server, p, Double.parseDouble(w[2]), w.length > 3 ? server.getPlayerExact(w[3]) : null);
		} else {
			server.print("[console] Unknown verb: " + line);
		}
	}

	// While a player converses, all he types goes to the conversation.
	private static void chat(Server server, Player p, String text) {
		if (p.isConversing()) {
			p.acceptConversationInput(text);
		} else if (text.startsWith("/")) {
			server.dispatch(p, text.substring(1));
		} else {
			server.broadcastMessage("<" + p.getDisplayName() + "> " + text);
		}
	}

	// An uncancelled click takes the slot's item into the player's inventory.
	private static void click(Server server, Player p, int slot) {
		Inventory inv = p.getOpenInventory();
		if (inv == null) {
			server.print("[console] " + p.getName() + " has no inventory open");
			return;
		}
		InventoryClickEvent e = new InventoryClickEvent(p, inv, slot);
		server.getPluginManager().callEvent(e);
		if (!e.isCancelled() && inv.getItem(slot) != null) {
			p.getInventory().addItem(inv.getItem(slot));
			inv.setItem(slot, null);
		}
	}

	private static void damage(Server server, Player p, double amount, Player by) {
		// The amount never reaches the event, so listeners cannot read or change it, unlike
		// Bukkit's EntityDamageEvent with its getDamage and setDamage.
		EntityDamageEvent e = by == null ? new EntityDamageEvent(p) : new EntityDamageByEntityEvent(by, p);
		server.getPluginManager().callEvent(e);
		if (!e.isCancelled()) {
			p.setHealth(Math.max(0, p.getHealth() - amount));
			if (p.getHealth() == 0) {
				server.getPluginManager().callEvent(new PlayerDeathEvent(p));
			}
		}
	}

	// The sidebar with the highest score first, the player list, and the teams.
	private static void board(Server server) {
		for (Scoreboard sb : server.getScoreboardManager().getScoreboards()) {
			for (Objective o : sb.getObjectives()) {
				if (o.getDisplaySlot() != null) {
					server.print("[board] " + o.getDisplaySlot() + " " + o.getDisplayName());
					ArrayList<Map.Entry<String, Integer>> scores = new ArrayList<Map.Entry<String, Integer>>(o.getScores().entrySet());
					scores.sort((a, b) -> b.getValue() - a.getValue());
					for (Map.Entry<String, Integer> s : scores) {
						server.print("[board]   " + s.getValue() + " " + s.getKey());
					}
				}
			}
			for (Team t : sb.getTeams()) {
				server.print("[board] team " + t);
			}
		}
	}
}
