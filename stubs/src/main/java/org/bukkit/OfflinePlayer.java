// Stand-in for the Bukkit API's OfflinePlayer, not the real one: a name that scores and teams are kept by.
package org.bukkit;

public class OfflinePlayer {

	private String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
