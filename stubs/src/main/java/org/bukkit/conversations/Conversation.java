// Stand-in for the Bukkit API's Conversation, not the real one: leads one player through prompts.
package org.bukkit.conversations;

import org.bukkit.entity.Player;

public class Conversation {

	private ConversationFactory factory;
	private ConversationContext context;
	private Prompt prompt;

	Conversation(ConversationFactory factory, Conversable forWhom) {
		this.factory = factory;
		this.context = new ConversationContext(forWhom);
		this.prompt = factory.firstPrompt;
	}

	public ConversationContext getContext() {
		return context;
	}

	public boolean isModal() {
		return factory.modal;
	}

	public void begin() {
		Conversable forWhom = context.getForWhom();
		if (factory.playerOnlyMessage != null && !(forWhom instanceof Player)) {
			forWhom.sendRawMessage(factory.playerOnlyMessage);
		} else if (forWhom.beginConversation(this)) {
			forWhom.sendRawMessage(prompt.getPromptText(context));
		}
	}

	public void acceptInput(String input) {
		if (factory.localEcho) {
			context.getForWhom().sendRawMessage(input);
		}
		if (factory.canceller != null && factory.canceller.cancelBasedOnInput(context, input)) {
			abandon(new ConversationAbandonedEvent(this, factory.canceller));
			return;
		}
		prompt = prompt.acceptInput(context, input);
		if (prompt == Prompt.END_OF_CONVERSATION) {
			abandon(new ConversationAbandonedEvent(this, null));
		} else {
			// Every prompt here waits for input, where Bukkit's Conversation moves on at once past
			// a prompt whose blocksForInput is false.
			context.getForWhom().sendRawMessage(prompt.getPromptText(context));
		}
	}

	private void abandon(ConversationAbandonedEvent event) {
		context.getForWhom().abandonConversation(this);
		for (ConversationAbandonedListener l : factory.listeners) {
			l.conversationAbandoned(event);
		}
	}
}
