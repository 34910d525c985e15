package com.mellevio.moredifficulties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** 002's kit refills, every in-game minute. */
class RefillTest {

	Match m;

	@AfterEach
	void close() throws Exception {
		m.close();
	}

	@Test
	void refillKitsGetAsManyItemsAsTheEpisodeEachMinute() throws Exception {
		m = new Match(Match.SMALL);
		// Kit slots in the menu, and what each refill holds (the alchemist's is drawn at random).
		int[] slots = { 3, 6, 7, 8, 11, 13, 14, 15, 0 };
		Material[] refills = { Material.ARROW, Material.RAW_CHICKEN, Material.ROTTEN_FLESH, Material.TORCH, null, Material.POTATO_ITEM, Material.RAW_FISH,
				Material.SULPHUR, null };
		Player[] players = new Player[slots.length];
		for (int i = 0; i < slots.length; i++) {
			m.run("join P" + i + " op", "use P" + i, "click P" + i + " " + slots[i]);
			players[i] = m.player("P" + i);
		}
		m.run("tick 20", "chat P0 /md start", "tick 10");
		int[] before = new int[slots.length];
		for (int i = 0; i < slots.length; i++) {
			// Counted after the kit is handed out, so the kit's own items are in the baseline.
			before[i] = Match.count(players[i], refills[i]);
		}
		// The first timer tick of the game is a minute boundary of episode 1; /md shift starts episode 2.
		m.run("tick 10", "chat P0 /md shift", "tick 20");
		for (int i = 0; i < slots.length - 1; i++) {
			// +3 is one item at the episode-1 minute, then two at the first minute of episode 2.
			assertEquals(before[i] + 3, Match.count(players[i], refills[i]), m.plugin.getKits().get(slots[i]).getName());
		}
		// The kit in slot 0 gets no refill, so its holder's whole inventory must stay unchanged.
		assertEquals(before[8], Match.count(players[8], null));
	}
}
