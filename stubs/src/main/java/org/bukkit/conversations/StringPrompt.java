// Stand-in for the Bukkit API's StringPrompt, not the real one: a prompt that takes any text.
package org.bukkit.conversations;

public abstract class StringPrompt implements Prompt {
}
