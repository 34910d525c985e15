/*
 * Wraps a scoreboard team. The constructor registers a team under this name on the plugin's
 * scoreboard and sets its display name, prefix and invisibility visibility. addPlayer then records
 * each player both in the local list and on that scoreboard team. The local list drives teleportTo
 * and isInTeam, so a player added to the scoreboard team elsewhere is not seen by them.
 */
package com.mellevio.moredifficulties;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class MoreDifficultiesTeam {

	private String name;
	private String displayName;
	private ChatColor color;

	private MoreDifficulties plugin;

	private ArrayList<Player> players = new ArrayList<Player>();

	public MoreDifficultiesTeam(String name, String displayName, ChatColor color, MoreDifficulties plugin) {
		this.name = name;
		this.displayName = displayName;
		this.color = color;

		this.plugin = plugin;

		Scoreboard sb = this.plugin.getScoreboard();
		// Registering a name that already exists on this scoreboard makes Bukkit throw, so each
		// team name must be unique.
		sb.registerNewTeam(this.name);
		Team t = sb.getTeam(this.name);
		t.setDisplayName(this.displayName);
		t.setCanSeeFriendlyInvisibles(true);
		// Concatenating with an empty string turns the ChatColor into its colour code, which then
		// prefixes member names.
		t.setPrefix(color + "");
	}

	public void teleportTo(Location lo) {
		for (Player p : players) {
			p.teleport(lo);
		}
	}

	public void addPlayer(Player playerExact) {
		players.add(playerExact);
		// Looks the team up by name each time, which relies on the constructor having registered
		// it.
		this.plugin.getScoreboard().getTeam(this.name).addPlayer(playerExact);
		playerExact.getInventory().remove(new ItemStack(Material.GHAST_TEAR));
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	public ChatColor getChatColor() {
		return color;
	}

	/**
	 * Identity comparison against the local list only.
	 */
	public boolean isInTeam(Player p) {
		if (this.getPlayers().size() != 0) {
			for (Player pl : this.getPlayers()) {
				if (pl == p) {
					return true;
				}
			}
		}
		return false;
	}

}
