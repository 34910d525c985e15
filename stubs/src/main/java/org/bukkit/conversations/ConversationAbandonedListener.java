// Stand-in for the Bukkit API's ConversationAbandonedListener, not the real one.
package org.bukkit.conversations;

public interface ConversationAbandonedListener {

	void conversationAbandoned(ConversationAbandonedEvent abandonedEvent);
}
