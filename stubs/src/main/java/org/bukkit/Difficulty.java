// Stand-in for the Bukkit API's Difficulty, not the real one.
package org.bukkit;

public enum Difficulty {
	/**
	 * Bukkit also has PEACEFUL, EASY and NORMAL.
	 */
	HARD
}
