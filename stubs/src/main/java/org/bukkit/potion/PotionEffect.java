// Stand-in for the Bukkit API's PotionEffect, not the real one: nothing here gives a player an effect.
package org.bukkit.potion;

public class PotionEffect {

	private PotionEffectType type;

	/**
	 * Always null: no constructor sets it.
	 */
	public PotionEffectType getType() {
		return type;
	}
}
