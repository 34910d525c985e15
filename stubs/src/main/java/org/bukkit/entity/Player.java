// Stand-in for the Bukkit API's Player, not the real one: a connected player's state, and what he receives.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.Conversable;
import org.bukkit.conversations.Conversation;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends OfflinePlayer implements Entity, CommandSender, Conversable {

	private boolean op;
	private boolean online = true;
	private Location location;
	private GameMode gameMode;
	private double health = 20;
	private int foodLevel = 20;
	private float exhaustion;
	private float exp;
	private int level;
	private Location compassTarget;
	private PlayerInventory inventory = new PlayerInventory();
	private Inventory openInventory;
	private Scoreboard scoreboard;
	private ArrayList<PotionEffect> potionEffects = new ArrayList<PotionEffect>();
	private Conversation conversation;

	public Player(String name, boolean op, Location location, GameMode gameMode) {
		super(name);
		this.op = op;
		this.location = location;
		this.gameMode = gameMode;
	}

	public String getDisplayName() {
		// Always the name here; in Bukkit the display name can be changed with setDisplayName.
		return getName();
	}

	public boolean isOp() {
		return op;
	}

	// No permission is declared, so each one defaults to ops.
	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void kickPlayer(String message) {
		if (online) {
			online = false;
			Bukkit.getServer().print("[" + getName() + " kicked] " + message);
		}
	}

	// A modal conversation holds back every message but its own.
	@Override
	public void sendMessage(String message) {
		if (conversation == null || !conversation.isModal()) {
			sendRawMessage(message);
		}
	}

	@Override
	public void sendRawMessage(String message) {
		if (online) {
			Bukkit.getServer().print("[" + getName() + "] " + message);
		}
	}

	@Override
	public boolean beginConversation(Conversation conversation) {
		// A second conversation is refused and dropped here, where Bukkit queues it to begin once
		// the current one ends.
		if (this.conversation != null) {
			return false;
		}
		this.conversation = conversation;
		return true;
	}

	@Override
	public void abandonConversation(Conversation conversation) {
		if (this.conversation == conversation) {
			this.conversation = null;
		}
	}

	public boolean isConversing() {
		return conversation != null;
	}

	public void acceptConversationInput(String input) {
		conversation.acceptInput(input);
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// Any value is kept, even below zero or above the maximum, where Bukkit rejects such
		// health with IllegalArgumentException.
		this.health = health;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public void setExhaustion(float exhaustion) {
		this.exhaustion = exhaustion;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Location getCompassTarget() {
		return compassTarget;
	}

	public void setCompassTarget(Location target) {
		this.compassTarget = target.clone();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		this.openInventory = inventory;
	}

	public void closeInventory() {
		this.openInventory = null;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(potionEffects);
	}

	public void removePotionEffect(PotionEffectType type) {
		for (PotionEffect e : getActivePotionEffects()) {
			if (e.getType() == type) {
				potionEffects.remove(e);
			}
		}
	}

	@Override
	public String toString() {
		return getName() + " at " + location + ", health " + health + ", food " + foodLevel + ", exhaustion " + exhaustion + ", exp " + exp + ", level " + level
				+ ", " + gameMode + ", compass " + compassTarget + ", " + inventory + "; open: " + openInventory;
	}
}
