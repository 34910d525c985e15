// Stand-in for the Bukkit API's Block, not the real one: a place in a stand-in world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {

	private World world;
	private int x;
	private int y;
	private int z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return world.getType(x, y, z);
	}

	public void setType(Material type) {
		world.setType(x, y, z, type);
	}

	public BlockState getState() {
		return getType() == Material.CHEST ? new Chest(world.getChestInventory(x, y, z)) : new BlockState();
	}
}
