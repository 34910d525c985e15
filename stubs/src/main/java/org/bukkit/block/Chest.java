// Stand-in for the Bukkit API's Chest, not the real one: the state of a chest block.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {

	private Inventory inventory;

	public Chest(Inventory inventory) {
		this.inventory = inventory;
	}

	public Inventory getBlockInventory() {
		return inventory;
	}
}
