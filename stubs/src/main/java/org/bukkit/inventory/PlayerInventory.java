// Stand-in for the Bukkit API's PlayerInventory, not the real one: 36 slots and 4 armour slots.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

	private ItemStack[] armor = new ItemStack[4];

	public PlayerInventory() {
		super(36, "Inventory");
	}

	public void setArmorContents(ItemStack[] items) {
		for (int i = 0; i < armor.length; i++) {
			armor[i] = items[i] == null || items[i].getType() == Material.AIR ? null : items[i].clone();
		}
	}

	@Override
	public String toString() {
		return super.toString() + "; armour: " + Arrays.toString(armor);
	}
}
