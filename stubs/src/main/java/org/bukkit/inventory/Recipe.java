// Stand-in for the Bukkit API's Recipe, not the real one.
package org.bukkit.inventory;

public interface Recipe {
}
