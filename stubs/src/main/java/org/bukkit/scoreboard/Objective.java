// Stand-in for the Bukkit API's Objective, not the real one: scores by entry name, shown in one slot at most.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;

import org.bukkit.OfflinePlayer;

public class Objective {

	private Scoreboard scoreboard;
	private String name;
	private String displayName;
	private DisplaySlot slot;
	LinkedHashMap<String, Integer> scores = new LinkedHashMap<String, Integer>();

	Objective(Scoreboard scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
		this.displayName = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public DisplaySlot getDisplaySlot() {
		return slot;
	}

	// A slot shows one objective, so taking it clears it from the others.
	public void setDisplaySlot(DisplaySlot slot) {
		if (slot != null) {
			for (Objective o : scoreboard.objectives.values()) {
				if (o.slot == slot) {
					o.slot = null;
				}
			}
		}
		this.slot = slot;
	}

	public void unregister() {
		// Later calls still work; Bukkit throws IllegalStateException on an unregistered
		// objective.
		scoreboard.objectives.remove(name);
		slot = null;
	}

	public Score getScore(OfflinePlayer player) {
		return new Score(this, player.getName());
	}

	public LinkedHashMap<String, Integer> getScores() {
		return new LinkedHashMap<String, Integer>(scores);
	}
}
