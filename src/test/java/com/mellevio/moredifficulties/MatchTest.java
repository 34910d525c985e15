/*
 * Checks the match life cycle on a test server: what enabling builds, the lobby countdown, a
 * forced start, episodes that end with chests, and the win that stops the server. Most tests read
 * the printed lines and the board. The chests helper finds chests by the coordinates broadcast
 * when show-coord is on.
 */
package com.mellevio.moredifficulties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Difficulty;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Start, lobby countdown, /md start, episodes and the win. */
class MatchTest {

	Match m;

	@AfterEach
	void close() throws Exception {
		m.close();
	}

	@Test
	void enablingPreparesTheLobbyAndDisablingSaysSo() throws Exception {
		// Messages on the Minecraft logger are collected so the test can check what loading and
		// unloading reported.
		final ArrayList<String> logged = new ArrayList<>();
		Logger log = Logger.getLogger("Minecraft");
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				logged.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		log.addHandler(h);
		// positions.txt holds a good line, an unreadable one and another good one; only the first
		// is logged, and 56,78, after the bad line, never is.
		Match.write("positions.txt", "12,34\nnot a position\n56,78\n");
		m = new Match(null);
		// With no config given, the default config.yml resource is written out unchanged; the \A
		// delimiter reads the whole stream as one token.
		try (InputStream in = getClass().getResourceAsStream("/config.yml"); Scanner s = new Scanner(in, "UTF-8")) {
			assertEquals(s.useDelimiter("\\A").next(), new String(Files.readAllBytes(Paths.get("plugins/More_Dificulties/config.yml")), "UTF-8"));
		}
		assertTrue(logged.contains("Adding position 12,34 from positions.txt"));
		assertFalse(logged.toString().contains("56,78"));
		String recipes = m.run("recipes");
		assertTrue(recipes.contains("shapeless SPECKLED_MELON x1 [GOLD_BLOCK, MELON]"));
		assertTrue(recipes.contains("shaped COMPASS x1"));

		World w = m.server.getWorlds().get(0);
		// The lobby world is held at time 6000 with no daylight cycle, no storm and hard
		// difficulty.
		assertEquals(6000, w.getTime());
		assertEquals("false", w.getGameRuleValue("doDaylightCycle"));
		assertFalse(w.hasStorm());
		assertEquals(Difficulty.HARD, w.getDifficulty());
		// At the default size the bedrock walls stand 500 out, from y 1 to 128, with air above.
		for (int[] b : new int[][] { { 500, -500 }, { -500, 500 }, { 500, 123 }, { -42, -500 } }) {
			assertEquals(Material.BEDROCK, w.getBlockAt(b[0], 1, b[1]).getType());
			assertEquals(Material.BEDROCK, w.getBlockAt(b[0], 128, b[1]).getType());
			assertEquals(Material.AIR, w.getBlockAt(b[0], 129, b[1]).getType());
		}
		assertEquals(Material.AIR, w.getBlockAt(499, 1, 0).getType());
		// The lobby is a box high up: a bedrock floor at y 127, glass sides 8 out up to y 130, and
		// air in the middle.
		assertEquals(Material.BEDROCK, w.getBlockAt(-7, 127, 7).getType());
		assertEquals(Material.GLASS, w.getBlockAt(8, 130, -7).getType());
		assertEquals(Material.GLASS, w.getBlockAt(0, 128, -8).getType());
		assertEquals(Material.AIR, w.getBlockAt(0, 128, 0).getType());

		m.server.shutdown();
		log.removeHandler(h);
		assertTrue(logged.contains("More Difficulties Plugin unloaded"));
	}

	@Test
	void lobbyCountdownStartsTheGameAfterZero() throws Exception {
		// A title longer than 16 characters is cut to its first 16, "A rather long ti".
		m = new Match(Match.SMALL + "scoreboard: A rather long title\n");
		m.run("join Alice op", "join Bob", "tick 40");
		String board = m.run("board");
		// After 40 ticks the sidebar shows episode 0, two players, no teams and 04:59 left.
		assertTrue(board.contains("SIDEBAR A rather long ti\n[board]   5 §7Episode §f0\n[board]   4 §f2§7 joueurs\n[board]   3 §f0§7 teams\n"));
		assertTrue(board.contains("[board]   1 §f04§7:§f59"));
		// GO does not come at 40 + 5979 = 6019 ticks but on the next tick, 6020.
		assertFalse(m.run("tick 5979").contains("GO"));
		String out = m.run("tick 1", "board");
		assertTrue(out.contains("[console] §a--- GO ---"));
		assertTrue(out.contains("[board]   1 §f00§7:§f00"));
		assertTrue(m.plugin.isGameRunning());
	}

	@Test
	void countdownWithOneTeamWaitsAnotherMinute() throws Exception {
		m = new Match(Match.SMALL);
		// A lone player is not enough: at tick 6020 the start is refused, and 20 ticks later the
		// timer shows a further 01:00.
		assertTrue(m.run("join Alice", "tick 6020").contains("[Alice] §cNot enougth team, waiting for more peaple..."));
		assertFalse(m.plugin.isGameRunning());
		assertTrue(m.run("tick 20", "board").contains("[board]   1 §f01§7:§f00"));
		assertTrue(m.run("join Bob", "tick 1200").contains("--- GO ---"));
	}

	@Test
	void startDropsEachTeamAtItsOwnPointWithItsKit() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "join Bob", "join Carol", "chat Alice /md newteam duo red Duo", "chat Alice /md playertoteam duo Bob",
				"chat Alice /md playertoteam duo Carol");
		Player bob = m.player("Bob");
		bob.setHealth(3);
		bob.setFoodLevel(2);
		bob.setLevel(7);
		String out = m.run("chat Alice /md start");
		// A forced start names who forced it and goes straight to GO.
		assertTrue(out.contains("[console] §b-------- Game Start [forced by Alice] --------"));
		assertTrue(out.contains("[console] §a--- GO ---"));
		// Only duo was made by command, yet two teams exist after the start.
		assertEquals(2, m.plugin.getTeams().size());
		// Players are reset on the tenth tick after the start, not before: Bob keeps 3 health at
		// tick 9.
		m.run("tick 9");
		assertEquals(3.0, bob.getHealth());
		m.run("tick 1");
		Player alice = m.player("Alice");
		Player carol = m.player("Carol");
		// Teammates Bob and Carol share a drop point while Alice gets another, and each compass
		// points at where its holder stands.
		assertEquals(bob.getLocation().toString(), carol.getLocation().toString());
		assertNotEquals(alice.getLocation().toString(), bob.getLocation().toString());
		for (Player p : new Player[] { alice, bob }) {
			assertEquals(p.getLocation().toString(), p.getCompassTarget().toString());
			assertEquals(20.0, p.getHealth());
			assertEquals(20, p.getFoodLevel());
			assertEquals(0, p.getLevel());
			assertEquals(Material.LEATHER_HELMET, p.getInventory().getItem(0).getType());
			assertEquals(Material.LEATHER_CHESTPLATE, p.getInventory().getItem(1).getType());
			// A player with no chosen kit gets a leather helmet and chestplate and nothing else.
			assertEquals(2, Match.count(p, null));
		}
		World w = m.server.getWorlds().get(0);
		assertEquals(0, w.getTime());
		assertEquals("true", w.getGameRuleValue("doDaylightCycle"));
		// Damage stays off for 600 ticks after the start: 10 + 589 = 599 is still cancelled, and
		// the 600th tick lets it through.
		m.run("tick 589", "damage Bob 5");
		assertEquals(20.0, bob.getHealth());
		m.run("tick 1", "damage Bob 5");
		assertEquals(15.0, bob.getHealth());
	}

	// Each chest's place is broadcast, so the chests can be found.
	private static List<Inventory> chests(Match m, String out) {
		// Each broadcast "x y z" line is parsed; the added newline lets the last line match too.
		Matcher c = Pattern.compile("\\[console\\] (-?\\d+) (\\d+) (-?\\d+)\n").matcher(out + "\n");
		List<Inventory> found = new ArrayList<Inventory>();
		while (c.find()) {
			int x = Integer.parseInt(c.group(1)), y = Integer.parseInt(c.group(2)), z = Integer.parseInt(c.group(3));
			// Chests lie within 50 of 0,0 on x and z, and between y 73 and 128.
			assertTrue(Math.abs(x) <= 50 && Math.abs(z) <= 50 && y >= 73 && y <= 128);
			Block b = m.server.getWorld("world").getBlockAt(x, y, z);
			assertEquals(Material.CHEST, b.getType());
			found.add(((Chest) b.getState()).getBlockInventory());
		}
		return found;
	}

	@Test
	void episodesEndWithAsManyChestsAsTheirNumber() throws Exception {
		// episodeLength 1 makes each episode one minute long, and show-coord broadcasts where
		// chests are.
		m = new Match(Match.SMALL + "episodeLength: 1\nlure:\n  show-coord: true\n");
		m.run("join Alice op", "join Bob", "chat Alice /md start");
		String out = m.run("chat Alice /md shift");
		// Ending episode n drops n chests, so the forced end of episode 1 drops one.
		assertEquals(1, chests(m, out).size());
		assertTrue(out.contains("[console] §61chest(s) appeared near the spawn"));
		assertTrue(out.contains("[console] §b-------- End of episode 1 [forced by Alice] --------"));
		// 1220 ticks end episode 2 with two chests; 20 more show episode 3 with a minute left.
		out = m.run("tick 1220");
		assertEquals(2, chests(m, out).size());
		assertTrue(out.contains("[console] §62chest(s) appeared near the spawn"));
		assertTrue(out.contains("[console] §b-------- End of episode 2 --------"));
		String board = m.run("tick 20", "board");
		assertTrue(board.contains("§7Episode §f3"));
		assertTrue(board.contains("[board]   1 §f01§7:§f00"));
	}

	@Test
	void chestsCanHoldDiamondsAndApples() throws Exception {
		m = new Match(Match.SMALL + "lure:\n  show-coord: true\n");
		String out = m.run("join Alice op", "join Bob", "chat Alice /md start");
		// Fifteen forced shifts drop 1 + 2 + ... + 15 = 120 chests, among which the test expects
		// at least one diamond and one apple.
		for (int i = 0; i < 15; i++) {
			out += "\n" + m.run("chat Alice /md shift");
		}
		int diamonds = 0, apples = 0;
		for (Inventory chest : chests(m, out)) {
			for (int i = 0; i < 27; i++) {
				ItemStack is = chest.getItem(i);
				diamonds += is != null && is.getType() == Material.DIAMOND ? is.getAmount() : 0;
				apples += is != null && is.getType() == Material.APPLE ? is.getAmount() : 0;
			}
		}
		assertTrue(diamonds > 0 && apples > 0, diamonds + " diamonds, " + apples + " apples");
	}

	@Test
	void noChestWithLureDisabled() throws Exception {
		// With lure disabled an episode still ends, but no chest appears or is announced.
		m = new Match(Match.SMALL + "lure:\n  enable: false\n  show-coord: true\n");
		String out = m.run("join Alice op", "join Bob", "chat Alice /md start", "chat Alice /md shift");
		assertTrue(out.contains("End of episode 1 [forced by Alice]"));
		assertFalse(out.contains("chest(s)"));
		assertEquals(0, chests(m, out).size());
	}

	@Test
	void lastTeamAliveWinsAndTheServerStops() throws Exception {
		m = new Match(Match.SMALL);
		// Bob quitting leaves Alice's team alone, so it wins, she is kicked with a message, and
		// the server stops with no worlds left.
		String out = m.run("join Alice op", "join Bob", "chat Alice /md start", "tick 10", "quit Bob", "tick 10");
		assertTrue(out.contains("[console] §fAlice team has won!"));
		assertTrue(out.contains("[Alice kicked] Congratulation, you have won!"));
		assertFalse(m.server.isRunning());
		assertTrue(m.server.getWorlds().isEmpty());
	}
}
