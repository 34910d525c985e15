// Stand-in for the Bukkit API's ConversationContext, not the real one.
package org.bukkit.conversations;

import java.util.HashMap;

public class ConversationContext {

	private Conversable forWhom;
	private HashMap<Object, Object> sessionData = new HashMap<Object, Object>();

	public ConversationContext(Conversable forWhom) {
		this.forWhom = forWhom;
	}

	public Conversable getForWhom() {
		return forWhom;
	}

	public Object getSessionData(Object key) {
		return sessionData.get(key);
	}

	public void setSessionData(Object key, Object value) {
		sessionData.put(key, value);
	}
}
