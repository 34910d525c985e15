/*
 * Builds the chat prompts of the team menu on Bukkit's conversation API, where each answer returns
 * the next prompt. getTNP starts a chain that stores the team name under "name", then asks a
 * colour and creates the team. getPP asks for a player to add to the team whose name the caller
 * must store under "team" before the conversation begins. A refused answer returns the same
 * prompt, so the question is asked again.
 */
package com.mellevio.moredifficulties;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;

/**
 * The prompts of the teams menu: a new team's name then colour, or a player for the team named in
 * the session data under "team".
 */
public class MoreDifficultiesPrompts {

	private MoreDifficulties plugin;

	public MoreDifficultiesPrompts(MoreDifficulties plugin) {
		this.plugin = plugin;
	}

	public Prompt getTNP() {
		return new TeamNamePrompt();
	}

	public Prompt getPP() {
		return new PlayerPrompt();
	}

	private class TeamNamePrompt extends StringPrompt {

		@Override
		public String getPromptText(ConversationContext context) {
			return ChatColor.GRAY + "Name of the new team? (/cancel to leave)";
		}

		@Override
		public Prompt acceptInput(ConversationContext context, String input) {
			// Names of up to 16 characters pass; a 17-letter one such as seventeen_letters is
			// asked again.
			if (input.length() > 16) {
				context.getForWhom().sendRawMessage(ChatColor.RED + "The team name must have less than 16 characters");
				return this;
			}
			context.setSessionData("name", input);
			return new TeamColorPrompt();
		}
	}

	private class TeamColorPrompt extends StringPrompt {

		@Override
		public String getPromptText(ConversationContext context) {
			return ChatColor.GRAY + "Color of the team? (red, dark_green, ...)";
		}

		@Override
		public Prompt acceptInput(ConversationContext context, String input) {
			ChatColor cc;
			try {
				// Upper-casing lets "dark_green" match DARK_GREEN; an unknown name such as navy
				// throws, and the colour is asked again.
				cc = ChatColor.valueOf(input.toUpperCase());
			} catch (IllegalArgumentException ex) {
				context.getForWhom().sendRawMessage(ChatColor.RED + "The color is invalid.");
				return this;
			}
			if (plugin.createTeam((String) context.getSessionData("name"), cc)) {
				context.getForWhom().sendRawMessage(ChatColor.GREEN + "Team " + cc + context.getSessionData("name") + ChatColor.GREEN + " created.");
			} else {
				context.getForWhom().sendRawMessage(ChatColor.RED + "Too many teams, no team was made.");
			}
			// The conversation ends whether or not createTeam made the team.
			return Prompt.END_OF_CONVERSATION;
		}
	}

	private class PlayerPrompt extends StringPrompt {

		@Override
		public String getPromptText(ConversationContext context) {
			return ChatColor.GRAY + "Name of the player to add? (/cancel to leave)";
		}

		@Override
		public Prompt acceptInput(ConversationContext context, String input) {
			// Only an online player with exactly this name is found.
			Player p = Bukkit.getPlayerExact(input);
			if (p == null) {
				context.getForWhom().sendRawMessage(ChatColor.RED + "Player invalid. (He must be connected.)");
				return this;
			}
			plugin.getTeam((String) context.getSessionData("team")).addPlayer(p);
			context.getForWhom().sendRawMessage(ChatColor.GREEN + p.getName() + " added to the team " + context.getSessionData("team") + ".");
			return Prompt.END_OF_CONVERSATION;
		}
	}

}
