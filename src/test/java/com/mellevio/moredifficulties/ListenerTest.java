/*
 * Exercises the listener and prompts on a test server. The team and kit menus are opened by
 * command or by the nether star, and the tests follow the chat conversations those menus start.
 * They also check kit delivery at the start, and damage, death and rejoining during a match.
 */
package com.mellevio.moredifficulties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The teams menu and its conversations, the kit choice, and players during the match. */
class ListenerTest {

	Match m;

	@AfterEach
	void close() throws Exception {
		m.close();
	}

	@Test
	void teamsMenuMakesTeamsAndFillsThem() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "join Bob", "chat Alice /md newteam reds red Redcoats", "chat Alice /md playertoteam reds Bob", "chat Alice /md team");
		Inventory menu = m.player("Alice").getOpenInventory();
		// The menu shows one beacon per team, named in the team colour with its players as lore,
		// and a create button in slot 53.
		assertEquals("- Teams -", menu.getName());
		ItemStack beacon = menu.getItem(0);
		assertEquals(Material.BEACON, beacon.getType());
		assertEquals(1, beacon.getAmount());
		assertEquals("§cRedcoats", beacon.getItemMeta().getDisplayName());
		assertEquals(Arrays.asList("- Bob"), beacon.getItemMeta().getLore());
		assertEquals("§b§oCreate a team", menu.getItem(53).getItemMeta().getDisplayName());

		// Clicking the create button closes the menu and asks for a name.
		assertEquals("[Alice] §7Name of the new team? (/cancel to leave)", m.run("click Alice 53"));
		assertNull(m.player("Alice").getOpenInventory());
		// The name and the colour come as two chat lines; blue prints as §9.
		assertEquals("[Alice] §7Color of the team? (red, dark_green, ...)\n[Alice] §aTeam §9blues§a created.", m.run("chat Alice blues", "chat Alice blue"));
		assertTrue(m.run("chat Alice /md teams").contains("[Alice] §8- §bblues§8 [§7blues§8] - §70§8 players"));
		assertTrue(m.run("board").contains("[board] team blues \"§9blues\" []"));

		// The new team blues is second, so its beacon sits in slot 1.
		assertEquals("[Alice] §7Name of the player to add? (/cancel to leave)", m.run("chat Alice /md team", "click Alice 1"));
		assertEquals("[Alice] §aBob added to the team blues.", m.run("chat Alice Bob"));
		assertEquals(1, m.plugin.getTeam("blues").getPlayers().size());
		assertTrue(m.plugin.getTeam("blues").isInTeam(m.player("Bob")));
	}

	@Test
	void conversationsAskAgainAfterABadAnswerAndCancel() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "chat Alice /md newteam reds red Redcoats", "chat Alice /md team", "click Alice 53");
		// A refused answer prints the error and then the same question again.
		assertEquals("[Alice] §cThe team name must have less than 16 characters\n[Alice] §7Name of the new team? (/cancel to leave)",
				m.run("chat Alice seventeen_letters"));
		m.run("chat Alice blues");
		assertEquals("[Alice] §cThe color is invalid.\n[Alice] §7Color of the team? (red, dark_green, ...)", m.run("chat Alice navy"));
		// /cancel abandons the conversation, and no team comes of it.
		assertEquals("[Alice] §c org.bukkit.conversations.ExactMatchConversationCanceller abandoned", m.run("chat Alice /cancel"));
		assertEquals(1, m.plugin.getTeams().size());

		m.run("chat Alice /md team", "click Alice 0");
		// Bob never joined, so the player prompt refuses him and asks again.
		assertEquals("[Alice] §cPlayer invalid. (He must be connected.)\n[Alice] §7Name of the player to add? (/cancel to leave)", m.run("chat Alice Bob"));
		assertEquals("[Alice] §c org.bukkit.conversations.ExactMatchConversationCanceller abandoned", m.run("chat Alice /cancel"));
		assertEquals(0, m.plugin.getTeam("reds").getPlayers().size());
	}

	@Test
	void menuClicksMoveNothingAndEmptySlotsStartNothing() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "chat Alice /md newteam reds red Redcoats", "chat Alice /md team");
		Player alice = m.player("Alice");
		Inventory menu = alice.getOpenInventory();
		assertEquals("", m.run("click Alice 5"));
		assertEquals(menu, alice.getOpenInventory());
		// The click is cancelled, so the beacon stays in the menu and none reaches Alice's own
		// inventory.
		m.run("click Alice 0", "chat Alice /cancel");
		assertEquals(Material.BEACON, menu.getItem(0).getType());
		assertEquals(0, Match.count(alice, Material.BEACON));

		m.run("use Alice");
		Inventory kits = alice.getOpenInventory();
		// Slot 17 holds no kit, so nothing happens and the star stays in Alice's first slot.
		assertEquals("", m.run("click Alice 17"));
		assertEquals(Material.NETHER_STAR, alice.getInventory().getItem(0).getType());
		// Choosing the first kit leaves its helmet icon in the menu and gives Alice nothing until
		// the start.
		m.run("click Alice 0");
		assertEquals(Material.LEATHER_HELMET, kits.getItem(0).getType());
		assertEquals(0, Match.count(alice, Material.LEATHER_HELMET));
	}

	@Test
	void kitChosenWithTheStarIsGivenAtTheStart() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "join Bob");
		Player alice = m.player("Alice");
		assertEquals(Material.NETHER_STAR, alice.getInventory().getItem(0).getType());
		m.run("use Alice");
		Inventory menu = alice.getOpenInventory();
		assertEquals("- Kits -", menu.getName());
		for (int i = 0; i < m.plugin.getKits().size(); i++) {
			MoreDifficultiesKits kit = m.plugin.getKits().get(i);
			assertEquals(kit.getChatColor() + kit.getName(), menu.getItem(i).getItemMeta().getDisplayName());
			assertEquals(kit.getItem().get(0).getType(), menu.getItem(i).getType());
		}
		// Slot 1 is the Lumberjack; choosing it closes the menu and takes the star.
		assertEquals("[Alice] §8You are now a Lumberjack", m.run("click Alice 1"));
		assertNull(alice.getOpenInventory());
		assertEquals(0, Match.count(alice, Material.NETHER_STAR));
		m.run("chat Alice /md start", "tick 10");
		// At the start Alice gets the Lumberjack's axe, while Bob, who chose nothing, gets the
		// leather helmet.
		assertEquals(1, Match.count(alice, Material.STONE_AXE));
		assertEquals(0, Match.count(alice, Material.LEATHER_HELMET));
		assertEquals(1, Match.count(m.player("Bob"), Material.LEATHER_HELMET));
		// Carol joins after the start, gets no star, and so has no menu to open.
		assertEquals("", m.run("join Carol", "use Carol"));
		assertNull(m.player("Carol").getOpenInventory());
	}

	@Test
	void damageIsFilteredAndTheDeadAreKickedForGood() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "join Bob", "join Carol", "chat Alice /md newteam duo red Duo", "chat Alice /md playertoteam duo Alice",
				"chat Alice /md playertoteam duo Bob");
		// The board lists each player's health, 20 before any hit.
		assertTrue(m.run("board").contains("[board]   20 Bob"));
		Player bob = m.player("Bob");
		m.run("damage Bob 5 Carol");
		assertEquals(20.0, bob.getHealth());
		// Damage is still cancelled 599 ticks after /md start.
		m.run("chat Alice /md start", "tick 599", "damage Bob 5 Carol");
		assertEquals(20.0, bob.getHealth());
		// The 600th tick lets damage through, but Alice shares duo with Bob, so her hit is
		// cancelled; Carol, in no team, takes 5 off.
		m.run("tick 1", "damage Bob 5 Alice");
		assertEquals(20.0, bob.getHealth());
		m.run("damage Bob 5 Carol");
		assertEquals(15.0, bob.getHealth());
		// The board shows 15 only after one more tick, once the delayed refresh has run.
		assertTrue(m.run("tick 1", "board").contains("[board]   15 Bob"));

		// A 25-point hit kills Carol, and her recorded name keeps her out when she joins again.
		assertEquals("[Carol kicked] You are dead.", m.run("damage Carol 25 Bob"));
		assertEquals("[Carol kicked] You are dead.", m.run("join Carol"));
		// With Carol gone, duo is the last team and wins.
		assertTrue(m.run("tick 20").contains("[console] §cDuo team has won!"));
	}

	@Test
	void aPlayerWithoutTeamCanHurtAnyone() throws Exception {
		m = new Match(Match.SMALL);
		// Dave joins after the start in no team, and his hit still lands on Alice.
		m.run("join Alice op", "join Bob", "chat Alice /md start", "tick 600", "join Dave", "damage Alice 5 Dave");
		assertEquals(15.0, m.player("Alice").getHealth());
	}
}
