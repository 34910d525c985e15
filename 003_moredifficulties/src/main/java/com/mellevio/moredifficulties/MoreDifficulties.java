/*
 * Runs a team survival match on a Bukkit server. On enable it loads spawn points, registers two
 * recipes, builds a bedrock-and-block border wall and a glass-walled spawn platform, defines the
 * kits, and starts a once-per-second task that drives everything else. The task first counts down
 * to startGame; once the game runs, it counts episodes, drops loot chests at each episode end, and
 * ends the match when one team is left or nobody is online. Teams, kits, the shared scoreboard,
 * the spawn list and the episode clock live in fields read by commands, by the listener and by the
 * conversation prompts.
 */
package com.mellevio.moredifficulties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.ConversationAbandonedEvent;
import org.bukkit.conversations.ConversationAbandonedListener;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class MoreDifficulties extends JavaPlugin implements ConversationAbandonedListener {

	private Logger logger = null;

	/**
	 * Candidate teleport points for teams. startGame removes each one it uses, so a point is
	 * handed to at most one team.
	 */
	private LinkedList<Location> loc = new LinkedList<Location>();
	private Random random = null;
	private ShapelessRecipe goldenMelon = null;
	private ShapedRecipe compass = null;
	/**
	 * Stays 0 until startGame sets it to 1; shiftEpisode then adds one at each episode end, and
	 * that value sets how many lure chests appear.
	 */
	private Integer episode = 0;
	private Boolean gameRunning = false;
	/**
	 * One scoreboard shared by every player, holding the "Health" objective in the player list and
	 * a sidebar objective that setMatchInfo rebuilds.
	 */
	private Scoreboard sb = null;
	/**
	 * Together with secondsLeft this is the countdown; it means time until start before the game
	 * runs and time left in the episode after.
	 */
	private Integer minutesLeft = 0;
	private Integer secondsLeft = 0;
	private NumberFormat formatter = new DecimalFormat("00");
	/**
	 * Name of the current sidebar objective. setMatchInfo replaces it with a new random name on
	 * each refresh, so this first value is only what the first refresh tries to remove.
	 */
	private String sbobjname = "More Difficulies";
	/**
	 * Stays false until 600 ticks after a successful startGame; exposed through isTakingDamage.
	 */
	private Boolean damageIsOn = false;

	/**
	 * Static, so these lists are shared across plugin instances. kits order matters: startGame
	 * gives kits.get(0) to anyone without a kit.
	 */
	private static ArrayList<MoreDifficultiesTeam> teams = new ArrayList<MoreDifficultiesTeam>();
	private static ArrayList<MoreDifficultiesKits> kits = new ArrayList<MoreDifficultiesKits>();

	private HashMap<String, ConversationFactory> cfs = new HashMap<String, ConversationFactory>();
	private MoreDifficultiesPrompts mdp = null;
	/**
	 * Player names recorded through addDead and looked up by isPlayerDead.
	 */
	private HashSet<String> deadPlayers = new HashSet<String>();

	@Override
	public void onEnable() {
		// Writes the bundled config.yml if none exists, so every getConfig lookup below has a
		// value.
		saveDefaultConfig();

		for (World w : Bukkit.getServer().getWorlds()) // disable autosave
			w.setAutoSave(false);

		// Each line must be "x,z" as two integers. A line that fails to parse throws out of the
		// loop, so every line after it is skipped.
		File f = new File("plugins/More_Dificulties/positions.txt");
		if (f.exists()) { // is there a positions.txt
			BufferedReader br = null;

			try {
				String line;
				br = new BufferedReader(new FileReader(f));

				while ((line = br.readLine()) != null) {
					String[] l = line.split(",");
					getLogger().info("Adding position " + Integer.parseInt(l[0]) + "," + Integer.parseInt(l[1]) + " from positions.txt");
					addLocation(Integer.parseInt(l[0]), Integer.parseInt(l[1]));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		this.mdp = new MoreDifficultiesPrompts(this);
		this.logger = Bukkit.getLogger();

		logger.info("More Difficulties loaded");
		this.random = new Random();

		// Shapeless recipe: one gold block plus one melon gives a glistering melon, in any grid
		// layout.
		goldenMelon = new ShapelessRecipe(new ItemStack(Material.SPECKLED_MELON));
		goldenMelon.addIngredient(1, Material.GOLD_BLOCK);
		goldenMelon.addIngredient(1, Material.MELON);
		getServer().addRecipe(goldenMelon);

		// The compass recipe is registered only when the "compass" config flag is true. The shape
		// puts gunpowder, spider eye, bone and rotten flesh in the corners, iron on the four edges
		// and redstone in the centre.
		if (getConfig().getBoolean("compass")) {
			compass = new ShapedRecipe(new ItemStack(Material.COMPASS));
			compass.shape("CIE", "IRI", "BIF");
			compass.setIngredient('I', Material.IRON_INGOT);
			compass.setIngredient('R', Material.REDSTONE);
			compass.setIngredient('C', Material.SULPHUR);
			compass.setIngredient('E', Material.SPIDER_EYE);
			compass.setIngredient('B', Material.BONE);
			compass.setIngredient('F', Material.ROTTEN_FLESH);
			getServer().addRecipe(compass);
		}

		getServer().getPluginManager().registerEvents(new MoreDifficultiesListener(this), this);

		this.sb = Bukkit.getServer().getScoreboardManager().getNewScoreboard();
		// A "dummy" objective changes only through this class's own calls (addToScoreboard,
		// updatePlayerListName, setLife), and it is shown next to names in the tab list.
		Objective obj = sb.registerNewObjective("Health", "dummy");
		obj.setDisplayName("Health");
		obj.setDisplaySlot(DisplaySlot.PLAYER_LIST);

		setMatchInfo();

		// Before the match, world 0 stays at a fixed midday with no storm. startGame later applies
		// the configured daylight settings.
		getServer().getWorlds().get(0).setGameRuleValue("doDaylightCycle", "false");
		getServer().getWorlds().get(0).setTime(6000);
		getServer().getWorlds().get(0).setStorm(false);
		getServer().getWorlds().get(0).setDifficulty(Difficulty.HARD);
		getServer().setDefaultGameMode(GameMode.SURVIVAL);

		// Both prompt chains are modal, end when the player types "/cancel", accept only in-game
		// players, hide what the player types, and report abandonment through
		// conversationAbandoned.
		this.cfs.put("teamPrompt", new ConversationFactory(this).withModality(true).withFirstPrompt(mdp.getTNP())
				.withEscapeSequence("/cancel").thatExcludesNonPlayersWithMessage("You must be an ingame player!")
				.withLocalEcho(false).addConversationAbandonedListener(this));

		this.cfs.put("playerPrompt", new ConversationFactory(this).withModality(true).withFirstPrompt(mdp.getPP())
				.withEscapeSequence("/cancel").thatExcludesNonPlayersWithMessage("You must be an ingame player!")
				.withLocalEcho(false).addConversationAbandonedListener(this));

		Bukkit.getServer().broadcastMessage(ChatColor.GRAY + "Generation...");
		try {

			// With map.size 1000, walls stand at x and z of -500 and 500 around spawn 0,0.
			Integer halfMapSize = getConfig().getInt("map.size") / 2;
			Integer limitXInf;
			Integer limitZInf;
			Integer limitXSup;
			Integer limitZSup;
			Integer wallHeight = getConfig().getInt("map.wall.height");
			// The wall block is looked up by the numeric material id stored in config.
			Material wallBlock = Material.getMaterial(getConfig().getInt("map.wall.block"));

			World w = getServer().getWorlds().get(0);
			// Spawn is forced to 0,128,0 first, so the limits below are plus and minus halfMapSize
			// around the origin. Example: size 1000 gives x and z from -500 to 500.
			w.setSpawnLocation(0, 128, 0);
			limitXInf = w.getSpawnLocation().add(-halfMapSize, 0, 0).getBlockX();
			limitXSup = w.getSpawnLocation().add(halfMapSize, 0, 0).getBlockX();
			limitZInf = w.getSpawnLocation().add(0, 0, -halfMapSize).getBlockZ();
			limitZSup = w.getSpawnLocation().add(0, 0, halfMapSize).getBlockZ();

			// Two passes of the square border: the first covers the north and south edges along x,
			// the second covers the west and east edges along z. Each column is bedrock at y=1
			// with the wall block from y=2 up to wallHeight inclusive.
			for (Integer x = limitXInf; x <= limitXSup; x++) {
				w.getBlockAt(x, 1, limitZInf).setType(Material.BEDROCK);
				w.getBlockAt(x, 1, limitZSup).setType(Material.BEDROCK);
				for (Integer y = 2; y <= wallHeight; ++y) {
					w.getBlockAt(x, y, limitZInf).setType(wallBlock);
					w.getBlockAt(x, y, limitZSup).setType(wallBlock);
				}
			}
			for (Integer z = limitZInf; z <= limitZSup; z++) {
				w.getBlockAt(limitXInf, 1, z).setType(Material.BEDROCK);
				w.getBlockAt(limitXSup, 1, z).setType(Material.BEDROCK);
				for (Integer y = 2; y <= wallHeight; ++y) {
					w.getBlockAt(limitXInf, y, z).setType(wallBlock);
					w.getBlockAt(limitXSup, y, z).setType(wallBlock);
				}
			}
			// i from 0 to 14 makes 7 - i run from 7 down to -7. That lays a 15 by 15 bedrock floor
			// at y=127 around the spawn point and glass walls three high (y 128 to 130) at x and z
			// of plus and minus 8.
			for (int i = 0; i < 15; i++) {
				w.getBlockAt(7 - i, 127, -3).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, -4).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, -5).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, -6).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, -7).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, -2).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, -1).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 0).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 1).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 2).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 3).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 4).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 5).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 6).setType(Material.BEDROCK);
				w.getBlockAt(7 - i, 127, 7).setType(Material.BEDROCK);

				// front
				w.getBlockAt(7 - i, 128, -8).setType(Material.GLASS);
				w.getBlockAt(7 - i, 129, -8).setType(Material.GLASS);
				w.getBlockAt(7 - i, 130, -8).setType(Material.GLASS);
				// rear
				w.getBlockAt(7 - i, 128, 8).setType(Material.GLASS);
				w.getBlockAt(7 - i, 129, 8).setType(Material.GLASS);
				w.getBlockAt(7 - i, 130, 8).setType(Material.GLASS);
				// side
				w.getBlockAt(-8, 128, 7 - i).setType(Material.GLASS);
				w.getBlockAt(-8, 129, 7 - i).setType(Material.GLASS);
				w.getBlockAt(-8, 130, 7 - i).setType(Material.GLASS);
				// side
				w.getBlockAt(8, 128, 7 - i).setType(Material.GLASS);
				w.getBlockAt(8, 129, 7 - i).setType(Material.GLASS);
				w.getBlockAt(8, 130, 7 - i).setType(Material.GLASS);

			}

		} catch (Exception e) {
			e.printStackTrace();
			Bukkit.getServer().broadcastMessage(ChatColor.RED + "Generation error. See console for more details.");
			Bukkit.getServer().broadcastMessage(ChatColor.RED + "server restart in few seconds.");

			// On failure, every world is unloaded without saving and the server shuts down.
			for (World w : Bukkit.getServer().getWorlds()) {
				Bukkit.getServer().unloadWorld(w, false);
				w.setAutoSave(false);
			}

			Bukkit.getServer().shutdown();
		}
		Bukkit.getServer().broadcastMessage(ChatColor.GRAY + "Generation finished.");

		// Adds 100 random spawn points. nextInt(size) - size/2 gives -size/2 to size/2 - 1; with
		// size 1000 that is -500 to 499 on each axis.
		for (int i = 0; i < 100; i++) {
			int size = getConfig().getInt("map.size");
			int coordX = random.nextInt(size) - size / 2;
			int coordZ = random.nextInt(size) - size / 2;
			addLocation(coordX, coordZ);
		}

		// ///KITS////

		MoreDifficultiesKits mdk = new MoreDifficultiesKits("Tank", "Tank", ChatColor.DARK_BLUE, this);
		// The Tank kit must stay first: startGame gives kits.get(0) to any player who has no kit.
		mdk.addItem(new ItemStack(Material.LEATHER_HELMET));
		mdk.addItem(new ItemStack(Material.LEATHER_CHESTPLATE));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Lumberjack", "Lumberjack", ChatColor.DARK_GRAY, this);
		mdk.addItem(new ItemStack(Material.STONE_AXE));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Horseman", "Horseman", ChatColor.YELLOW, this);
		mdk.addItem(new ItemStack(Material.SADDLE));
		mdk.addItem(new ItemStack(Material.MONSTER_EGG, 1, (short) 100)); // horse spawn egg
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Archer", "Archer", ChatColor.DARK_PURPLE, this);
		mdk.addItem(new ItemStack(Material.BOW));
		mdk.addItem(new ItemStack(Material.ARROW, 16));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Raiser", "Raiser", ChatColor.GRAY, this);
		mdk.addItem(new ItemStack(Material.BONE, 20));
		mdk.addItem(new ItemStack(Material.MONSTER_EGG, 4, (short) 95)); // wolf spawn eggs
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Warrior", "Warrior", ChatColor.DARK_RED, this);
		mdk.addItem(new ItemStack(Material.STONE_SWORD));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Survival", "Survival", ChatColor.GOLD, this);
		mdk.addItem(new ItemStack(Material.WORKBENCH));
		mdk.addItem(new ItemStack(Material.FURNACE));
		mdk.addItem(new ItemStack(Material.GOLDEN_APPLE));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Finder", "Finder", ChatColor.WHITE, this);
		mdk.addItem(new ItemStack(Material.COMPASS));
		mdk.addItem(new ItemStack(Material.ROTTEN_FLESH, 8));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Miner", "Miner", ChatColor.BLACK, this);
		mdk.addItem(new ItemStack(Material.STONE_PICKAXE));
		mdk.addItem(new ItemStack(Material.TORCH, 16));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Enderman", "Enderman", ChatColor.DARK_GREEN, this);
		mdk.addItem(new ItemStack(Material.ENDER_PEARL, 8));
		kits.add(mdk);

		mdk = new MoreDifficultiesKits("Enchanter", "Enchanter", ChatColor.GOLD, this);
		mdk.addItem(new ItemStack(Material.ENCHANTMENT_TABLE));
		mdk.addItem(new ItemStack(Material.BOOK, 8));
		mdk.addItem(new ItemStack(Material.EXP_BOTTLE, 5));
		kits.add(mdk);

		// ///KITS////

		minutesLeft = 5;
		secondsLeft = 0;
		// Runs every 20 ticks, starting after 20, which is once per second at normal tick rate.
		// Each pass redraws the sidebar before moving the clock.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new BukkitRunnable() {
			@Override
			public void run() {
				if (!isGameRunning()) {
					setMatchInfo();
					// Pre-game countdown from 5:00. When the seconds reach -1 they roll back to 59
					// and a minute is taken. After 00:00 is shown, minutes become -1 and startGame
					// runs. If startGame finds too few teams it resets the clock to 1:00, so it
					// tries again about a minute later.
					secondsLeft--;
					if (secondsLeft == -1 && minutesLeft > -1) {
						minutesLeft--;
						secondsLeft = 59;
					}
					if (minutesLeft == -1) {
						startGame();
					}
				} else {
					setMatchInfo();
					secondsLeft--;
					// In-game clock. When minutes hit -1 the episode ends: the clock reloads with
					// episodeLength, lure chests are generated for the episode that just ended
					// (when lure.enable is not false), and then the episode number goes up.
					if (secondsLeft == -1) {
						minutesLeft--;
						secondsLeft = 59;
					}
					if (minutesLeft == -1) {
						minutesLeft = getEpisodeLength();
						secondsLeft = 0;
						if (getConfig().getBoolean("lure.enable", true)) {
							generateChest(episode);
						}
						Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "-------- End of episode " + episode + " --------");
						shiftEpisode();
					}

					// Win check, run every second. getAliveTeams counts teams with an online
					// survival-mode player. When exactly one is left, its players are kicked.
					if (getAliveTeams().size() == 1) {
						Bukkit.getServer().broadcastMessage(getAliveTeams().get(0).getChatColor() + getAliveTeams().get(0).getDisplayName() + " team has won!");
						Bukkit.getServer().broadcastMessage(ChatColor.RED + "server restart in few seconds.");
						for (Player p : getAliveTeams().get(0).getPlayers()) {
							p.kickPlayer("Congratulation, you have won!");
						}
					}

					// With no one online, all worlds unload without saving and the server stops.
					if (Bukkit.getOnlinePlayers().length == 0) {
						for (World w : Bukkit.getServer().getWorlds()) {
							Bukkit.getServer().unloadWorld(w, false);
						}
						Bukkit.getServer().shutdown();
					}
				}
			}
		}, 20, 20);
	}

	@Override
	public void onDisable() {
		logger.info("More Difficulties Plugin unloaded");
	}

	@Override
	public void conversationAbandoned(ConversationAbandonedEvent abandonedEvent) {
		// Report failure
		if (!abandonedEvent.gracefulExit()) {
			abandonedEvent.getContext().getForWhom().sendRawMessage(ChatColor.RED + " " + abandonedEvent.getCanceller().getClass().getName() + " abandoned");
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Handles only /md, and only from players. Each subcommand needs its own permission or op.
		// A subcommand that matches nothing returns false.
		if (command.getName().equalsIgnoreCase("md")) {

			if (sender instanceof Player) {
				Player pl = (Player) sender;

				if (args.length == 0) {
					pl.sendMessage("Use : /md <start|shift|team|addspawn|generatewalls>");
					return true;
				}
				if (args[0].equalsIgnoreCase("start")) {
					if (pl.hasPermission("md.start") || pl.isOp()) {
						Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "-------- Game Start [forced by " + sender.getName() + "] --------");
						startGame();
					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}
				if (args[0].equalsIgnoreCase("shift")) {
					if (pl.hasPermission("md.shift") || pl.isOp()) {
						if (getConfig().getBoolean("lure.enable", true)) {
							generateChest(episode);
						}
						Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "-------- End of episode " + episode + " [forced by " + sender.getName() + "] --------");
						shiftEpisode();
						minutesLeft = getEpisodeLength();
						secondsLeft = 0;
					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}
				if (args[0].equalsIgnoreCase("team")) {
					if (pl.hasPermission("md.team") || pl.isOp()) {
						// Builds a 54-slot menu with one beacon per team in order from slot 0. The
						// stack size equals the member count and the lore lists the members. A
						// diamond labelled "Create a team" sits in the last slot, 53.
						Inventory iv = getServer().createInventory(pl, 54, "- Teams -");
						Integer slot = 0;
						ItemStack is = null;
						for (MoreDifficultiesTeam t : teams) {
							is = new ItemStack(Material.BEACON, t.getPlayers().size());

							ItemMeta im = is.getItemMeta();
							im.setDisplayName(t.getChatColor() + t.getDisplayName());
							ArrayList<String> lore = new ArrayList<String>();
							for (Player p : t.getPlayers()) {
								lore.add("- " + p.getDisplayName());
							}
							im.setLore(lore);
							is.setItemMeta(im);
							iv.setItem(slot, is);
							slot++;
						}
						ItemStack is2 = new ItemStack(Material.DIAMOND);
						ItemMeta im2 = is2.getItemMeta();
						im2.setDisplayName(ChatColor.AQUA + "" + ChatColor.ITALIC + "Create a team");
						is2.setItemMeta(im2);
						iv.setItem(53, is2);
						pl.openInventory(iv);

					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}
				if (args[0].equalsIgnoreCase("newteam")) {
					if (pl.hasPermission("md.team") || pl.isOp()) {
						// Expects "/md newteam <name> <color> <shown name>". The name can be up to
						// 16 characters and the shown name up to 32. The color must be a ChatColor
						// constant name, matched without regard to case, so "dark_red" becomes
						// DARK_RED.
						if (args.length != 4) {
							pl.sendMessage(ChatColor.RED + "Use: /md newteam name color showedName");
							return true;
						}
						if (args[1].length() > 16) {
							pl.sendMessage(ChatColor.RED + "The team name must have less than 16 characters");
							return true;
						}
						if (args[3].length() > 32) {
							pl.sendMessage(ChatColor.RED + "The showed team name must have less than 32 characters");
							return true;
						}
						ChatColor cc;
						try {
							cc = ChatColor.valueOf(args[2].toUpperCase());
						} catch (IllegalArgumentException e) {
							pl.sendMessage(ChatColor.RED + "The color is invalid.");
							return true;
						}
						MoreDifficultiesTeam mdt = new MoreDifficultiesTeam(args[1], args[3], cc, this);
						teams.add(mdt);
						pl.sendMessage(ChatColor.GREEN + "Team creates. use /md playertoteam " + args[1] + " for add player in the team.");
					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}
				if (args[0].equalsIgnoreCase("playertoteam")) {
					if (pl.hasPermission("md.moveplayer") || pl.isOp()) {
						// Needs exactly three words: "playertoteam", the team name (matched
						// without regard to case by getTeam) and the exact name of an online
						// player.
						if (args.length != 3) {
							pl.sendMessage(ChatColor.RED + "Use: /md playertoteam teamName");
							return true;
						}
						MoreDifficultiesTeam t = getTeam(args[1]);
						if (t == null) {
							pl.sendMessage(ChatColor.RED + "Team invalid. /md teams for see the teams");
							return true;
						}
						if (Bukkit.getPlayerExact(args[2]) == null) {
							pl.sendMessage(ChatColor.RED + "Player invalid. (He must be connected.)");
							return true;
						}
						t.addPlayer(Bukkit.getPlayerExact(args[2]));
						pl.sendMessage(ChatColor.GREEN + Bukkit.getPlayerExact(args[2]).getName() + " added to thes team " + args[1] + ".");
					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}
				if (args[0].equalsIgnoreCase("teams")) {
					if (pl.hasPermission("md.showteams") || pl.isOp()) {
						for (MoreDifficultiesTeam t : teams) {
							pl.sendMessage(ChatColor.DARK_GRAY + "- " + ChatColor.AQUA + t.getName() + ChatColor.DARK_GRAY + " ["
									+ ChatColor.GRAY + t.getDisplayName() + ChatColor.DARK_GRAY + "] - " + ChatColor.GRAY + t.getPlayers().size()
									+ ChatColor.DARK_GRAY + " players");
						}
					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}

				if (args[0].equalsIgnoreCase("addspawn")) {
					if (pl.hasPermission("md.addspawn") || pl.isOp()) {
						// Only the block X and Z are kept. addLocation works out the height again
						// from the terrain.
						addLocation(pl.getLocation().getBlockX(), pl.getLocation().getBlockZ());
						pl.sendMessage(ChatColor.DARK_GRAY + "Position added: " + ChatColor.GRAY + pl.getLocation().getBlockX() + ","
								+ pl.getLocation().getBlockZ());
					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}

				// equalsIgnoreCase lets the lowercase "generatewalls" from the usage text match.
				// The border is built around the issuing player's world spawn, which is not reset
				// to 0,0 here as it is at startup.
				if (args[0].equalsIgnoreCase("generateWalls")) {
					if (pl.hasPermission("md.generatewall") || pl.isOp()) {

						pl.sendMessage(ChatColor.GRAY + "Generation...");
						try {

							Integer halfMapSize = getConfig().getInt("map.size") / 2;
							Integer limitXInf;
							Integer limitZInf;
							Integer limitXSup;
							Integer limitZSup;
							Integer wallHeight = getConfig().getInt("map.wall.height");
							Material wallBlock = Material.getMaterial(getConfig().getInt("map.wall.block"));

							World w = pl.getWorld();

							limitXInf = w.getSpawnLocation().add(-halfMapSize, 0, 0).getBlockX();
							limitXSup = w.getSpawnLocation().add(halfMapSize, 0, 0).getBlockX();
							limitZInf = w.getSpawnLocation().add(0, 0, -halfMapSize).getBlockZ();
							limitZSup = w.getSpawnLocation().add(0, 0, halfMapSize).getBlockZ();

							for (Integer x = limitXInf; x <= limitXSup; x++) {
								w.getBlockAt(x, 1, limitZInf).setType(Material.BEDROCK);
								w.getBlockAt(x, 1, limitZSup).setType(Material.BEDROCK);
								for (Integer y = 2; y <= wallHeight; ++y) {
									w.getBlockAt(x, y, limitZInf).setType(wallBlock);
									w.getBlockAt(x, y, limitZSup).setType(wallBlock);
								}
							}
							for (Integer z = limitZInf; z <= limitZSup; z++) {
								w.getBlockAt(limitXInf, 1, z).setType(Material.BEDROCK);
								w.getBlockAt(limitXSup, 1, z).setType(Material.BEDROCK);
								for (Integer y = 2; y <= wallHeight; ++y) {
									w.getBlockAt(limitXInf, y, z).setType(wallBlock);
									w.getBlockAt(limitXSup, y, z).setType(wallBlock);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							pl.sendMessage(ChatColor.RED + "Generation error. See console for more details.");
							return true;
						}
						pl.sendMessage(ChatColor.GRAY + "Generation finished.");
					} else
						pl.sendMessage(ChatColor.RED + "LOL nope.");
					return true;
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You must be a player");
				return true;
			}
		}
		return false;
	}

	/**
	 * Places `episode` chests, so episode 0 places none but still broadcasts. Each chest sits
	 * within lure.size around x,z 0,0 in the world named "world", at a height of 128 minus 0 to
	 * 55, that is 73 to 128.
	 */
	public void generateChest(int episode) {

		for (int i = 0; i < episode; i++) {
			int size = getConfig().getInt("lure.size");
			int coordX = random.nextInt(size) - size / 2;
			int coordY = 128 - random.nextInt(56);
			int coordZ = random.nextInt(size) - size / 2;

			Block chestLoc = Bukkit.getServer().getWorld("world").getBlockAt(coordX, coordY, coordZ);
			// With lure.show-coord on, the chest position is broadcast as "x y z".
			if (getConfig().getBoolean("lure.show-coord", false))
				getServer().broadcastMessage(Integer.toString(coordX) + " " + Integer.toString(coordY) + " " + Integer.toString(coordZ));
			chestLoc.setType(Material.CHEST);
			Chest chest = (Chest) chestLoc.getState();

			ItemStack is = null;
			// Item LOT
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.COAL, random.nextInt(8) * episode);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.IRON_INGOT, random.nextInt(4) * episode);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.ARROW, random.nextInt(4) * episode);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.BOOK, random.nextInt(4) * episode);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.GOLD_INGOT, random.nextInt(2) * episode);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.OBSIDIAN, random.nextInt(2) * episode);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.DIAMOND, random.nextInt(2) * episode);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(2) == 1) {
				is = new ItemStack(Material.APPLE, random.nextInt(2) * episode);
				chest.getBlockInventory().addItem(is);
			}

			// Iron Sword LOT
			for (int j = 0; j < episode; j++) {
				if (random.nextInt(100) < episode * 3) {
					is = new ItemStack(Material.IRON_SWORD);
					int enchantProb = random.nextInt(100);
					Enchantment enchant = null;

					// Values 0 to 32 give sharpness, 67 to 99 give bane of arthropods, and 33 to
					// 66 give smite.
					if (enchantProb < 33)
						enchant = Enchantment.DAMAGE_ALL;
					else if (enchantProb > 66)
						enchant = Enchantment.DAMAGE_ARTHROPODS;
					else
						enchant = Enchantment.DAMAGE_UNDEAD;

					// An else-if ladder: each rung draws a new number and is reached only if every
					// higher rung failed, so at most one level is applied. A float threshold like
					// episode*0.5f in episode 1 is 0.5, which only a roll of 0 beats, so the
					// chance is 1%.
					if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						// The true argument to addEnchant skips the level cap of the enchantment,
						// so any level listed here is applied as given.
						im.addEnchant(enchant, 5, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 4, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 2) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 3, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 3) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 4) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 5) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					// Knockback, fire aspect and looting each get their own independent ladder on
					// the same sword, so a sword can carry several enchantments.
					enchant = Enchantment.KNOCKBACK;
					if (random.nextInt(100) < episode * 2) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 4) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.FIRE_ASPECT;
					if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.LOOT_BONUS_MOBS;

					if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 3, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 2) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}
					chest.getBlockInventory().addItem(is);
				}
			}

			// Diamond Sword LOT
			for (int j = 0; j < episode; j++) {
				// Diamond swords follow the same steps as iron ones with lower odds: episode
				// percent per attempt, and enchant thresholds about half of the iron ones.
				if (random.nextInt(100) < episode) {
					is = new ItemStack(Material.DIAMOND_SWORD);

					int enchantProb = random.nextInt(100);
					Enchantment enchant = null;

					if (enchantProb < 33)
						enchant = Enchantment.DAMAGE_ALL;
					else if (enchantProb > 66)
						enchant = Enchantment.DAMAGE_ARTHROPODS;
					else
						enchant = Enchantment.DAMAGE_UNDEAD;

					if (random.nextInt(100) < episode * 0.25f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 5, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 4, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 1) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 3, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 2) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 3) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 4) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.KNOCKBACK;
					if (random.nextInt(100) < episode * 1) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 2) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.FIRE_ASPECT;
					if (random.nextInt(100) < episode * 0.25f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.LOOT_BONUS_MOBS;

					if (random.nextInt(100) < episode * 0.25f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 3, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}
					chest.getBlockInventory().addItem(is);
				}
			}

			// Bows get power, punch, flame and infinity ladders. Flame in episode 2 uses a
			// threshold of 3.0, giving 3%.
			for (int j = 0; j < episode; j++) {
				if (random.nextInt(100) < episode * 4) {
					is = new ItemStack(Material.BOW);

					Enchantment enchant = Enchantment.ARROW_DAMAGE;
					if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 5, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 4, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 2) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 3, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 3) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 4) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 5) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.ARROW_KNOCKBACK;
					if (random.nextInt(100) < episode * 2) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 2, true);
						is.setItemMeta(im);
					} else if (random.nextInt(100) < episode * 4) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.ARROW_FIRE;
					if (random.nextInt(100) < episode * 1.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					enchant = Enchantment.ARROW_INFINITE;
					if (random.nextInt(100) < episode * 0.5f) {
						ItemMeta im = is.getItemMeta();
						im.addEnchant(enchant, 1, true);
						is.setItemMeta(im);
					}

					chest.getBlockInventory().addItem(is);
				}
			}

			// Per chest: an enchanting table at episode*2 percent and a golden apple at episode
			// percent.
			if (random.nextInt(100) < episode * 2) {
				is = new ItemStack(Material.ENCHANTMENT_TABLE);
				chest.getBlockInventory().addItem(is);
			}
			if (random.nextInt(100) < episode) {
				is = new ItemStack(Material.GOLDEN_APPLE);
				chest.getBlockInventory().addItem(is);
			}
		}
		getServer().broadcastMessage(ChatColor.GOLD + Integer.toString(episode) + "chest(s) appeared near the spawn");
	}

	public void shiftEpisode() {
		episode = episode + 1;

	}

	public void updatePlayerListName(Player p) {
		// Rounds health to the nearest integer for the tab-list score; for example, 19.5 shows as
		// 20 and 7.4 as 7.
		p.setScoreboard(sb);
		Integer he = (int) Math.round(p.getHealth());
		sb.getObjective("Health").getScore(p).setScore(he);
	}

	public boolean createTeam(String name, ChatColor color) {
		// Accepts while 50 or fewer teams exist, so up to 51 teams can be made. The display name
		// is the same as the name.
		if (teams.size() <= 50) {
			teams.add(new MoreDifficultiesTeam(name, name, color, this));
			return true;
		}
		return false;
	}

	public void startGame() {
		// Set before anything else so the timer task switches to its in-game branch. It goes back
		// to false if too few teams form.
		this.gameRunning = true;

		// With no teams defined, each online player gets a white solo team named after them. If
		// the name is taken (compared without case), a random digit 0 to 8 is appended until it is
		// free; for example "Alex" becomes "Alex3".
		if (teams.size() == 0) { // create one team per player

			for (Player p : getServer().getOnlinePlayers()) {
				String teamName = p.getName();
				while (getTeam(teamName) != null) {
					teamName += Integer.toString(random.nextInt(9));
				}
				MoreDifficultiesTeam mdt = new MoreDifficultiesTeam(teamName, p.getName(), ChatColor.WHITE, this);
				mdt.addPlayer(p);
				teams.add(mdt);
			}
		}

		// Any online player still outside every team gets a solo team the same way. When kits are
		// allowed, a player with no kit gets the first kit in the list.
		for (Player p : getServer().getOnlinePlayers()) { // clean teams
			Integer i = 0;
			for (MoreDifficultiesTeam team : teams) {
				if (team.isInTeam(p)) {
					i++;
				}
			}
			if (i == 0) {
				String teamName = p.getName();
				while (getTeam(teamName) != null) {
					teamName += Integer.toString(random.nextInt(9));
				}
				MoreDifficultiesTeam mdt = new MoreDifficultiesTeam(teamName, p.getName(), ChatColor.WHITE, this);
				mdt.addPlayer(p);
				teams.add(mdt);
			}

			i = 0;
			if (getConfig().getBoolean("allow-kits", true)) {
				for (MoreDifficultiesKits kit : kits) { // Clean kits :)
					if (kit.isWithKit(p)) {
						i++;
					}
				}
				if (i == 0) {
					kits.get(0).addPlayer(p);
				}
			}
		}

		if (teams.size() >= 2) {
			// This is the same list object as loc, not a copy, so removing a used point here also
			// removes it from loc for later starts.
			LinkedList<Location> unusedTP = this.loc;

			// When there are fewer points than teams, 100 more are added per pass. Each axis is
			// re-rolled while it falls between -9 and 9, so no new point lands right at the
			// centre. The variable named coordY is passed as the z coordinate.
			while (unusedTP.size() < teams.size()) {
				Bukkit.getServer().broadcastMessage(ChatColor.RED + "not enougth TP position, creating new");
				for (int i = 0; i < 100; i++) {
					int coordX = 0;
					int coordY = 0;
					while (coordX < 10 && coordX > -10) {
						coordX = random.nextInt(getConfig().getInt("map.size")) - getConfig().getInt("map.size") / 2;
					}
					while (coordY < 10 && coordY > -10) {
						coordY = random.nextInt(getConfig().getInt("map.size")) - getConfig().getInt("map.size") / 2;
					}

					addLocation(coordX, coordY);
				}
			}

			for (MoreDifficultiesTeam t : teams) {
				// Each team takes a random point still in the list. The point is removed right
				// after the teleport is scheduled, so the next team cannot draw it.
				Location lo = unusedTP.get(random.nextInt(unusedTP.size()));

				// Runs 10 ticks later. It teleports the team, then resets each member to survival
				// with full health and food, clears inventory, armour, XP and potion effects,
				// points the compass at the drop point, sets the health score, and hands out the
				// items of every kit the player holds.
				Bukkit.getScheduler().runTaskLater(this, new BukkitRunnable() {
					@Override
					public void run() {
						t.teleportTo(lo);

						for (Player p : t.getPlayers()) {
							p.setGameMode(GameMode.SURVIVAL);
							p.setHealth(20d);
							p.setFoodLevel(20);
							p.setExhaustion(5f);
							p.getInventory().clear();
							p.getInventory().setArmorContents(
									new ItemStack[] { new ItemStack(Material.AIR), new ItemStack(Material.AIR), new ItemStack(Material.AIR), new ItemStack(Material.AIR), });
							p.setExp(0);
							p.setLevel(0);
							p.closeInventory();

							for (PotionEffect activePotion : p.getActivePotionEffects()) {
								p.removePotionEffect(activePotion.getType());
							}

							p.setCompassTarget(lo);

							setLife(p, 20);

							for (MoreDifficultiesKits kit : kits) {
								if (kit.isWithKit(p)) {
									for (ItemStack is : kit.getItem())
										p.getInventory().addItem(is);
								}
							}
						}
					}
				}, 10);
				unusedTP.remove(lo);
			}
			// Damage is turned on 600 ticks after the teleports are scheduled, which is 30 seconds
			// at normal tick rate.
			Bukkit.getScheduler().runTaskLater(this, new BukkitRunnable() {
				@Override
				public void run() {
					damageIsOn = true;
				}
			}, 600);

			// Daylight and time settings are applied to the world of the first online player. Then
			// the clock starts episode 1 at the configured length.
			World w = Bukkit.getOnlinePlayers()[0].getWorld();
			w.setGameRuleValue("doDaylightCycle", Boolean.toString(getConfig().getBoolean("daylightCycle.do")));
			w.setTime(getConfig().getLong("daylightCycle.time"));
			w.setStorm(false);
			w.setDifficulty(Difficulty.HARD);
			episode = 1;
			minutesLeft = getEpisodeLength();
			secondsLeft = 0;
			Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "--- GO ---");
		} else {
			Bukkit.getServer().broadcastMessage(ChatColor.RED + "Not enougth team, waiting for more peaple...");
			this.gameRunning = false;
			// The game goes back to waiting, and a 1:00 countdown brings the timer task back to
			// startGame.
			minutesLeft = 1;
			secondsLeft = 0;
		}
	}

	public void addLocation(int x, int z) {
		// Points always go in world 0, 120 blocks above the highest block at x,z; ground at 64
		// gives y 184.
		loc.add(new Location(getServer().getWorlds().get(0), x, getServer().getWorlds().get(0).getHighestBlockYAt(x, z) + 120, z));
	}

	public void addToScoreboard(Player player) {
		player.setScoreboard(sb);
		// The score starts at 0 and is then set to the real health by updatePlayerListName.
		sb.getObjective("Health").getScore(player).setScore(0);
		updatePlayerListName(player);

	}

	public void addDead(String name) {
		this.deadPlayers.add(name);
	}

	public void setMatchInfo() {
		Objective obj = null;
		// Removes the previous sidebar objective. Any failure, including no objective under that
		// name on the first call, is swallowed so a fresh one can still be built.
		try {
			obj = sb.getObjective(this.sbobjname);
			obj.setDisplaySlot(null);
			obj.unregister();
		} catch (Exception e) {

		}
		Random r = new Random();
		// Each refresh registers a new objective under a new random name.
		this.sbobjname = "KTP" + r.nextInt(10000000);
		obj = sb.registerNewObjective(this.sbobjname, "dummy");
		obj.setDisplayName(getScoreboardName());
		obj.setDisplaySlot(DisplaySlot.SIDEBAR);
		// Each line is a fake player entry whose name is the text shown. Scores 5 down to 1 order
		// the lines from top to bottom: episode, online players, alive teams, a spacer, then the
		// clock. The "00" formatter pads to two digits, so 4 minutes and 9 seconds shows as 04:09.
		obj.getScore(Bukkit.getOfflinePlayer(ChatColor.GRAY + "Episode " + ChatColor.WHITE + episode)).setScore(5);
		obj.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + "" + Bukkit.getServer().getOnlinePlayers().length + ChatColor.GRAY + " joueurs")).setScore(4);
		obj.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + "" + getAliveTeams().size() + ChatColor.GRAY + " teams")).setScore(3);
		obj.getScore(Bukkit.getOfflinePlayer("")).setScore(2);
		obj.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + formatter.format(minutesLeft) + ChatColor.GRAY + ":" + ChatColor.WHITE + formatter.format(secondsLeft)))
				.setScore(1);
	}

	public void setLife(Player entity, int life) {
		entity.setScoreboard(sb);
		sb.getObjective("Health").getScore(entity).setScore(life);

	}

	/**
	 * A team counts as alive when at least one member is online and in survival mode. The contains
	 * check keeps a team with several such members from being listed twice.
	 */
	private ArrayList<MoreDifficultiesTeam> getAliveTeams() {
		ArrayList<MoreDifficultiesTeam> aliveTeams = new ArrayList<MoreDifficultiesTeam>();
		for (MoreDifficultiesTeam t : teams) {
			for (Player p : t.getPlayers()) {
				if (p.isOnline() && p.getGameMode().equals(GameMode.SURVIVAL)) {
					if (!aliveTeams.contains(t)) {
						aliveTeams.add(t);
					}
				}
			}
		}
		return aliveTeams;
	}

	public Scoreboard getScoreboard() {
		return sb;
	}

	public MoreDifficultiesTeam getTeam(String name) {
		for (MoreDifficultiesTeam t : teams) {
			// Names are compared without regard to case, so "Red" and "red" are the same team. The
			// first match wins, and null means none.
			if (t.getName().equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	public MoreDifficultiesKits getKits(String name) {
		for (MoreDifficultiesKits k : kits) {
			if (k.getName().equalsIgnoreCase(name)) {
				return k;
			}
		}
		return null;
	}

	public MoreDifficultiesTeam getTeamForPlayer(Player p) {
		for (MoreDifficultiesTeam t : teams) {
			// Returns the first team whose player list holds p, or null when p is in no team.
			if (t.getPlayers().contains(p)) {
				return t;
			}
		}
		return null;
	}

	public Integer getEpisodeLength() {

		return getConfig().getInt("episodeLength");
	}

	public ConversationFactory getConversationFactory(String key) {
		// Only "teamPrompt" and "playerPrompt" are registered in onEnable. Any other key gives
		// null.
		if (cfs.containsKey(key)) {
			return cfs.get(key);
		}
		return null;
	}

	public String getScoreboardName() {
		String scoreboard = getConfig().getString("scoreboard", "More Difficulties");
		// Cut to at most 16 characters; the default "More Difficulties" (17 characters) becomes
		// "More Difficultie".
		return scoreboard.substring(0, Math.min(scoreboard.length(), 16));
	}

	public ArrayList<MoreDifficultiesTeam> getTeams() {
		return teams;
	}

	public ArrayList<MoreDifficultiesKits> getKits() {
		return kits;
	}

	public boolean isGameRunning() {
		return this.gameRunning;
	}

	public boolean isTakingDamage() {
		return this.damageIsOn;
	}

	public boolean isPlayerDead(String name) {
		return this.deadPlayers.contains(name);
	}

	public boolean inSameTeam(Player pl, Player pl2) {
		// Compares the team of each player with equals on the first player's team.
		if (getTeamForPlayer(pl).equals(getTeamForPlayer(pl2)))
			return true;
		return false;
	}
}
