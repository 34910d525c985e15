// Stand-in for the Bukkit API's Enchantment, not the real one.
package org.bukkit.enchantments;

public enum Enchantment {
	DAMAGE_ALL, DAMAGE_UNDEAD, DAMAGE_ARTHROPODS, KNOCKBACK, FIRE_ASPECT, LOOT_BONUS_MOBS, ARROW_DAMAGE, ARROW_KNOCKBACK, ARROW_FIRE, ARROW_INFINITE
}
