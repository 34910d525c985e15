// Stand-in for the Bukkit API's Event, not the real one: any event here can be cancelled, and a cancelled one has no effect.
package org.bukkit.event;

public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
