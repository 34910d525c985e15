package com.mellevio.moredifficulties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Host;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The plug-in loaded as the host loads it, in the server folder that surefire runs in, driven by
 * host verbs.
 */
class Match {

	/**
	 * A 40-wide map with 4-high walls, which the wall checks in CommandsTest rely on.
	 */
	static final String SMALL = "map:\n  size: 40\n  wall:\n    height: 4\n";

	Server server;
	MoreDifficulties plugin;

	Match(String config) throws Exception {
		if (config != null) {
			// Written before the server starts, so the plug-in reads it when enabled.
			write("config.yml", config);
		}
		server = Server.start(getClass().getClassLoader(), false);
		plugin = (MoreDifficulties) server.getPlugin();
	}

	static File write(String name, String text) throws IOException {
		// This folder is where the plug-in keeps its config.yml and positions.txt.
		File f = new File("plugins/More_Dificulties", name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** Runs the verbs and returns what they printed, a line each. */
	String run(String... verbs) {
		int from = server.getLines().size();
		for (String v : verbs) {
			Host.run(server, v);
		}
		List<String> lines = server.getLines();
		return String.join("\n", lines.subList(from, lines.size()));
	}

	Player player(String name) {
		return Bukkit.getPlayerExact(name);
	}

	static int count(Player p, Material m) {
		int n = 0;
		// Slots 0 to 35 are the main inventory and hotbar. Armour slots are not counted.
		for (int i = 0; i < 36; i++) {
			ItemStack is = p.getInventory().getItem(i);
			// A null material counts every item.
			if (is != null && (m == null || is.getType() == m)) {
				n += is.getAmount();
			}
		}
		return n;
	}

	/** Stops the server and forgets the static teams and kits and the server folder. */
	void close() throws IOException {
		server.shutdown();
		// Teams and kits are static and would otherwise carry over into the next test's plug-in.
		plugin.getTeams().clear();
		plugin.getKits().clear();
		try (Stream<File> files = Files.walk(new File("plugins").toPath()).map(p -> p.toFile())) {
			// Reverse order deletes each folder's files before the folder itself.
			files.sorted(Comparator.reverseOrder()).forEach(File::delete);
		}
	}
}
