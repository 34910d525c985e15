// Stand-in for the Bukkit API's Team, not the real one: a player is in one team of a scoreboard at most.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;

import org.bukkit.OfflinePlayer;

public class Team {

	private Scoreboard scoreboard;
	private String name;
	private String displayName;
	private String prefix = "";
	private boolean canSeeFriendlyInvisibles;
	private LinkedHashSet<String> players = new LinkedHashSet<String>();

	Team(Scoreboard scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
		this.displayName = name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Accepts null, unlike Bukkit, which throws IllegalArgumentException for a null prefix.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setCanSeeFriendlyInvisibles(boolean enabled) {
		canSeeFriendlyInvisibles = enabled;
	}

	public void addPlayer(OfflinePlayer player) {
		for (Team t : scoreboard.getTeams()) {
			t.players.remove(player.getName());
		}
		players.add(player.getName());
	}

	@Override
	public String toString() {
		return name + " \"" + prefix + displayName + "\" " + players + (canSeeFriendlyInvisibles ? " sees invisible team-mates" : "");
	}
}
