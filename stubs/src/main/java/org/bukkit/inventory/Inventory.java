// Stand-in for the Bukkit API's Inventory, not the real one: a row of slots holding item stacks.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

	private String name;
	private ItemStack[] contents;

	public Inventory(int size, String name) {
		this.name = name;
		this.contents = new ItemStack[size];
	}

	public String getName() {
		return name;
	}

	public ItemStack getItem(int slot) {
		return contents[slot];
	}

	public void setItem(int slot, ItemStack item) {
		contents[slot] = item == null ? null : item.clone();
	}

	// Fills stacks of the same item up to 64 first, then empty slots; what does not fit is lost.
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int i = 0; i < contents.length && left > 0; i++) {
				// Every type stacks to 64 here; Bukkit uses the material's own maximum stack size.
				if (item.isSimilar(contents[i]) && contents[i].getAmount() < 64) {
					int n = Math.min(left, 64 - contents[i].getAmount());
					contents[i].setAmount(contents[i].getAmount() + n);
					left -= n;
				}
			}
			for (int i = 0; i < contents.length && left > 0; i++) {
				if (contents[i] == null) {
					contents[i] = item.clone();
					contents[i].setAmount(Math.min(left, 64));
					left -= contents[i].getAmount();
				}
			}
		}
	}

	// Takes every stack equal to the given one, amount included.
	public void remove(ItemStack item) {
		for (int i = 0; i < contents.length; i++) {
			if (item.equals(contents[i])) {
				contents[i] = null;
			}
		}
	}

	public void clear() {
		Arrays.fill(contents, null);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name + ":");
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] != null) {
				sb.append(" [" + i + "] " + contents[i]);
			}
		}
		return sb.toString();
	}
}
