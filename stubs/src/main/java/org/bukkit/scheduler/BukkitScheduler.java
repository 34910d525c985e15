// Stand-in for the Bukkit API's BukkitScheduler, not the real one: runs delayed and repeating tasks as the host's ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private long now;
	private boolean stopped;
	private ArrayList<long[]> times = new ArrayList<long[]>();
	private ArrayList<Runnable> tasks = new ArrayList<Runnable>();

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		times.add(new long[] { now + delay, period });
		tasks.add(task);
		return tasks.size();
	}

	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	// One tick: every task that is due runs; a repeating one is due again a period later.
	public void tick() {
		now++;
		for (int i = 0; i < tasks.size() && !stopped; i++) {
			long[] t = times.get(i);
			if (t[0] <= now) {
				Runnable task = tasks.get(i);
				// Period 0 runs once here; Bukkit repeats it every tick.
				if (t[1] > 0) {
					t[0] += t[1];
				} else {
					times.remove(i);
					tasks.remove(i--);
				}
				task.run();
			}
		}
	}

	public void stop() {
		stopped = true;
	}
}
