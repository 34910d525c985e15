// Stand-in for the Bukkit API's PotionEffect, not the real one.
package org.bukkit.potion;

public class PotionEffect {

	private PotionEffectType type;

	public PotionEffect(PotionEffectType type) {
		this.type = type;
	}

	public PotionEffectType getType() {
		return type;
	}
}
