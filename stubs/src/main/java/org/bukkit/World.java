// Stand-in for the Bukkit API's World, not the real one: keeps the blocks set in it above a flat ground.
package org.bukkit;

import java.util.HashMap;

import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;

public class World {

	// The ground is only a height: its top is at y=63 wherever nothing higher was placed.
	private static final int GROUND = 63;

	private String name;
	private HashMap<Long, Material> blocks = new HashMap<Long, Material>();
	private HashMap<Long, Inventory> chests = new HashMap<Long, Inventory>();
	private HashMap<Long, Integer> tops = new HashMap<Long, Integer>();
	private HashMap<String, String> gameRules = new HashMap<String, String>();
	private int spawnX = 0;
	private int spawnY = GROUND + 1;
	private int spawnZ = 0;
	private long time;
	private boolean storm;
	private Difficulty difficulty;
	private boolean autoSave = true;

	public World(String name) {
		this.name = name;
	}

	private static long key(int x, int y, int z) {
		return ((x & 0xFFFFFFL) << 36) | ((z & 0xFFFFFFL) << 12) | (y & 0xFFF);
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		Material m = blocks.get(key(x, y, z));
		return m == null ? Material.AIR : m;
	}

	public void setType(int x, int y, int z, Material type) {
		long k = key(x, y, z);
		chests.remove(k);
		if (type == Material.CHEST) {
			chests.put(k, new Inventory(27, "Chest"));
		}
		blocks.put(k, type);
		Integer top = tops.get(key(x, 0, z));
		if (top == null || top <= y) {
			int t = y;
			while (t > GROUND && getType(x, t, z) == Material.AIR) {
				t--;
			}
			tops.put(key(x, 0, z), t);
		}
	}

	public Inventory getChestInventory(int x, int y, int z) {
		return chests.get(key(x, y, z));
	}

	public int getHighestBlockYAt(int x, int z) {
		Integer top = tops.get(key(x, 0, z));
		return (top == null ? GROUND : top) + 1;
	}

	public Location getSpawnLocation() {
		return new Location(this, spawnX, spawnY, spawnZ);
	}

	public boolean setSpawnLocation(int x, int y, int z) {
		spawnX = x;
		spawnY = y;
		spawnZ = z;
		return true;
	}

	/**
	 * A rule never set gives null in this stub, where Bukkit gives the rule's current value, such
	 * as its default.
	 */
	public String getGameRuleValue(String rule) {
		return gameRules.get(rule);
	}

	/**
	 * Always true and any name is stored, where Bukkit returns false for a rule it does not know.
	 */
	public boolean setGameRuleValue(String rule, String value) {
		gameRules.put(rule, value);
		return true;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean hasStorm() {
		return storm;
	}

	public void setStorm(boolean storm) {
		this.storm = storm;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}
}
