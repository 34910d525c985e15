// Stand-in for the Bukkit API's Scoreboard, not the real one: objectives and teams by name.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Scoreboard {

	LinkedHashMap<String, Objective> objectives = new LinkedHashMap<String, Objective>();
	private LinkedHashMap<String, Team> teams = new LinkedHashMap<String, Team>();

	public Objective registerNewObjective(String name, String criteria) {
		if (objectives.containsKey(name)) {
			throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
		}
		Objective obj = new Objective(this, name);
		objectives.put(name, obj);
		return obj;
	}

	public Objective getObjective(String name) {
		return objectives.get(name);
	}

	/**
	 * Returns a modifiable list copy in registration order, unlike Bukkit, which returns an
	 * unmodifiable set.
	 */
	public ArrayList<Objective> getObjectives() {
		return new ArrayList<Objective>(objectives.values());
	}

	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) {
			throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		}
		Team t = new Team(this, name);
		teams.put(name, t);
		return t;
	}

	public Team getTeam(String name) {
		return teams.get(name);
	}

	public ArrayList<Team> getTeams() {
		return new ArrayList<Team>(teams.values());
	}
}
