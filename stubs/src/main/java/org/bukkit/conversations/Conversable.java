// Stand-in for the Bukkit API's Conversable, not the real one.
package org.bukkit.conversations;

public interface Conversable {

	void sendRawMessage(String message);

	boolean beginConversation(Conversation conversation);

	void abandonConversation(Conversation conversation);
}
