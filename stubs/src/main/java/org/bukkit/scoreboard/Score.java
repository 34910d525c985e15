// Stand-in for the Bukkit API's Score, not the real one.
package org.bukkit.scoreboard;

public class Score {

	private Objective objective;
	private String entry;

	Score(Objective objective, String entry) {
		this.objective = objective;
		this.entry = entry;
	}

	public void setScore(int score) {
		objective.scores.put(entry, score);
	}
}
