// Stand-in for the Bukkit API's DisplaySlot, not the real one.
package org.bukkit.scoreboard;

public enum DisplaySlot {
	/**
	 * No BELOW_NAME slot here.
	 */
	PLAYER_LIST, SIDEBAR
}
