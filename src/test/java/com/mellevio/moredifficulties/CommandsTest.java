/*
 * Drives /md through chat and the console on a test server and checks the printed lines, the teams
 * and the blocks built. Each test starts a fresh Match, and close tears it down afterwards.
 */
package com.mellevio.moredifficulties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The /md commands for teams, places and walls, and the refusals. */
class CommandsTest {

	Match m;

	@AfterEach
	void close() throws Exception {
		m.close();
	}

	@Test
	void teamsAreMadeFilledAndListedByCommand() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "join Bob");
		m.player("Bob").getInventory().addItem(new ItemStack(Material.GHAST_TEAR));
		// The three commands print in order: the team made, Bob added, then one line per team with
		// its shown name and player count.
		assertEquals("[Alice] §aTeam creates. use /md playertoteam reds for add player in the team.\n[Alice] §aBob added to thes team reds.\n"
				+ "[Alice] §8- §breds§8 [§7Redcoats§8] - §71§8 players",
				m.run("chat Alice /md newteam reds red Redcoats", "chat Alice /md playertoteam reds Bob", "chat Alice /md teams"));
		// Adding Bob to the team leaves him without the ghast tear he held.
		assertEquals(0, Match.count(m.player("Bob"), Material.GHAST_TEAR));
		assertTrue(m.run("board").contains("[board] team reds \"§cRedcoats\" [Bob]"));
	}

	@Test
	void teamCommandsRefuseBadArguments() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "chat Alice /md newteam reds red Redcoats");
		// Four refusals in order: a missing shown name, a 17-letter name, a 34-character shown
		// name over the limit of 32, and a colour that is no ChatColor.
		assertEquals("[Alice] §cUse: /md newteam name color showedName\n[Alice] §cThe team name must have less than 16 characters\n"
				+ "[Alice] §cThe showed team name must have less than 32 characters\n[Alice] §cThe color is invalid.",
				m.run("chat Alice /md newteam blues blue", "chat Alice /md newteam seventeen_letters blue Blues",
						"chat Alice /md newteam blues blue The_Blue_Brigade_Of_The_North_Pole", "chat Alice /md newteam blues navy Blues"));
		// Only the first reds team exists; none of the refused commands made one.
		assertEquals(1, m.plugin.getTeams().size());
		// Bob never joined, so he is not connected and cannot be added.
		assertEquals("[Alice] §cUse: /md playertoteam teamName\n[Alice] §cTeam invalid. /md teams for see the teams\n"
				+ "[Alice] §cPlayer invalid. (He must be connected.)",
				m.run("chat Alice /md playertoteam reds", "chat Alice /md playertoteam blues Alice", "chat Alice /md playertoteam reds Bob"));
		assertEquals(0, m.plugin.getTeams().get(0).getPlayers().size());
	}

	@Test
	void addspawnAddsADropPointAndGeneratewallsBuildsWalls() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op");
		assertEquals("[Alice] §8Position added: §70,0", m.run("chat Alice /md addspawn"));
		// The drop points are read from the private field loc by reflection.
		Field f = MoreDifficulties.class.getDeclaredField("loc");
		f.setAccessible(true);
		// Spawn stands on the box's floor at y=127, and drop points are 120 above the highest block.
		assertEquals("world 0.0,248.0,0.0", ((LinkedList<?>) f.get(m.plugin)).getLast().toString());

		World w = m.server.getWorlds().get(0);
		// With spawn at 100,100 and SMALL's size of 40, the walls stand 20 out, at x and z of 80
		// and 120, from y 1 up to the height of 4.
		w.setSpawnLocation(100, 64, 100);
		assertEquals("[Alice] §7Generation...\n[Alice] §7Generation finished.", m.run("chat Alice /md generatewalls"));
		for (int[] b : new int[][] { { 80, 80 }, { 120, 120 }, { 80, 101 }, { 99, 120 } }) {
			assertEquals(Material.BEDROCK, w.getBlockAt(b[0], 1, b[1]).getType());
			assertEquals(Material.BEDROCK, w.getBlockAt(b[0], 4, b[1]).getType());
			assertEquals(Material.AIR, w.getBlockAt(b[0], 5, b[1]).getType());
		}
		assertEquals(Material.AIR, w.getBlockAt(100, 1, 100).getType());
	}

	@Test
	void mdRefusesWhatItCannotDo() throws Exception {
		m = new Match(Match.SMALL);
		m.run("join Alice op", "join Bob");
		// A bare /md prints a short usage line, while an unknown subcommand prints a longer list.
		assertEquals("[Alice] Use : /md <start|shift|team|addspawn|generatewalls>", m.run("chat Alice /md"));
		assertEquals("[console] §cYou must be a player", m.run("console md start"));
		assertEquals("[Bob] §cLOL nope.", m.run("chat Bob /md start"));
		assertEquals("[Alice] /md <start|shift|team|newteam|playertoteam|teams|addspawn|generatewalls>", m.run("chat Alice /md dance"));
	}
}
