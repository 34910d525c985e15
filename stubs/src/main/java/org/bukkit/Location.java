// Stand-in for the Bukkit API's Location, not the real one.
package org.bukkit;

public class Location {

	private World world;
	private double x;
	private double y;
	private double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public Location clone() {
		return new Location(world, x, y, z);
	}

	@Override
	public String toString() {
		// Prints the world name and bare coordinates, unlike Bukkit's Location, whose string lists
		// each named field.
		return world.getName() + " " + x + "," + y + "," + z;
	}
}
