// Stand-in for the Bukkit API's ConversationFactory, not the real one: the settings every conversation it builds takes.
package org.bukkit.conversations;

import java.util.ArrayList;

import org.bukkit.plugin.java.JavaPlugin;

public class ConversationFactory {

	boolean modal = true;
	boolean localEcho = true;
	Prompt firstPrompt;
	ExactMatchConversationCanceller canceller;
	String playerOnlyMessage;
	ArrayList<ConversationAbandonedListener> listeners = new ArrayList<ConversationAbandonedListener>();

	/**
	 * The plug-in is ignored, where Bukkit's factory passes it to each conversation's context.
	 */
	public ConversationFactory(JavaPlugin plugin) {
	}

	public ConversationFactory withModality(boolean modal) {
		this.modal = modal;
		return this;
	}

	public ConversationFactory withFirstPrompt(Prompt firstPrompt) {
		this.firstPrompt = firstPrompt;
		return this;
	}

	public ConversationFactory withEscapeSequence(String escapeSequence) {
		// A later escape sequence replaces this one, where Bukkit keeps every canceller added.
		this.canceller = new ExactMatchConversationCanceller(escapeSequence);
		return this;
	}

	public ConversationFactory thatExcludesNonPlayersWithMessage(String playerOnlyMessage) {
		this.playerOnlyMessage = playerOnlyMessage;
		return this;
	}

	public ConversationFactory withLocalEcho(boolean localEcho) {
		this.localEcho = localEcho;
		return this;
	}

	public ConversationFactory addConversationAbandonedListener(ConversationAbandonedListener listener) {
		listeners.add(listener);
		return this;
	}

	public Conversation buildConversation(Conversable forWhom) {
		return new Conversation(this, forWhom);
	}
}
