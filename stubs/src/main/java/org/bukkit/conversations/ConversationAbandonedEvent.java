// Stand-in for the Bukkit API's ConversationAbandonedEvent, not the real one.
package org.bukkit.conversations;

public class ConversationAbandonedEvent {

	private ConversationContext context;
	private ExactMatchConversationCanceller canceller;

	public ConversationAbandonedEvent(Conversation conversation, ExactMatchConversationCanceller canceller) {
		this.context = conversation.getContext();
		this.canceller = canceller;
	}

	public ConversationContext getContext() {
		return context;
	}

	public ExactMatchConversationCanceller getCanceller() {
		return canceller;
	}

	// True when the prompts ended the conversation rather than a canceller.
	public boolean gracefulExit() {
		return canceller == null;
	}
}
