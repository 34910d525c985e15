// Stand-in for the Bukkit API's BukkitRunnable, not the real one.
package org.bukkit.scheduler;

/**
 * No runTask or cancel methods here.
 */
public abstract class BukkitRunnable implements Runnable {
}
