// Stand-in for the Bukkit API's Entity, not the real one.
package org.bukkit.entity;

public interface Entity {
}
