// Stand-in for the Bukkit API's ScoreboardManager, not the real one: keeps every scoreboard it made.
package org.bukkit.scoreboard;

import java.util.ArrayList;

public class ScoreboardManager {

	private ArrayList<Scoreboard> scoreboards = new ArrayList<Scoreboard>();

	public Scoreboard getNewScoreboard() {
		Scoreboard sb = new Scoreboard();
		scoreboards.add(sb);
		return sb;
	}

	public ArrayList<Scoreboard> getScoreboards() {
		return scoreboards;
	}
}
