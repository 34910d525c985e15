/*
 * Represents a kit: a player list and an item list, where giveItemTo hands every stored stack to
 * every listed player. addPlayer only records the player, removes a nether star and sends a chat
 * message, so the kit's items arrive only when giveItemTo runs later.
 */
package com.mellevio.moredifficulties;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MoreDifficultiesKits {

	private String name;
	private String displayName;
	private ChatColor color;

	private MoreDifficulties plugin = null;

	/**
	 * Duplicates are possible because addPlayer never checks membership.
	 */
	private ArrayList<Player> players = new ArrayList<Player>();
	private ArrayList<ItemStack> itemStack = new ArrayList<ItemStack>();

	public MoreDifficultiesKits(String name, String displayName, ChatColor color, MoreDifficulties plugin) {
		this.name = name;
		this.displayName = displayName;
		this.color = color;

		this.plugin = plugin;
	}

	/**
	 * Each call adds every item again, so calling it twice doubles the kit.
	 */
	public void giveItemTo() {
		for (Player p : players) {
			for (ItemStack is : itemStack) {
				p.getInventory().addItem(is);
			}
		}
	}

	public void addPlayer(Player playerExact) {
		players.add(playerExact);
		playerExact.getInventory().remove(new ItemStack(Material.NETHER_STAR));
		playerExact.sendMessage(this.getChatColor() + "You are now a " + this.getDisplayName());
	}

	public void addItem(ItemStack is) {
		itemStack.add(is);
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	public ArrayList<ItemStack> getItem() {
		return itemStack;
	}

	public ChatColor getChatColor() {
		return color;
	}

	/**
	 * Compares Player references with ==, not equals; an empty list returns false.
	 */
	public boolean isWithKit(Player p) {
		if (this.getPlayers().size() != 0) {
			for (Player pl : this.getPlayers()) {
				if (pl == p) {
					return true;
				}
			}
		}
		return false;
	}

}
