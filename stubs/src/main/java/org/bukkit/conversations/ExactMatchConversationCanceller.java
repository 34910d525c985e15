// Stand-in for the Bukkit API's ExactMatchConversationCanceller, not the real one.
package org.bukkit.conversations;

public class ExactMatchConversationCanceller {

	private String escapeSequence;

	public ExactMatchConversationCanceller(String escapeSequence) {
		this.escapeSequence = escapeSequence;
	}

	public boolean cancelBasedOnInput(ConversationContext context, String input) {
		return input.equals(escapeSequence);
	}
}
