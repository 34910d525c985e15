// Stand-in for the Bukkit API's PotionEffectType, not the real one.
package org.bukkit.potion;

public class PotionEffectType {
}
