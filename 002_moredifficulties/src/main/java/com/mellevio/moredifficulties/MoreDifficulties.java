/*
 * Runs a timed team survival match on a Bukkit server. At enable it loads spawn positions, adds
 * two recipes, builds a walled square arena and a glass-walled spawn platform, defines sixteen
 * kits and starts a task that runs once per second. Before the game that task counts down and
 * calls startGame. startGame puts each online player in a team and, when kits are allowed, in a
 * kit, then sends the teams to separate positions and resets their state. During the game the same
 * task runs the episode clock, hands out kit refills each minute, drops loot chests when an
 * episode ends and ends the match when one team is left. The task, the /md command and startGame
 * all read and write episode, minutesLeft, secondsLeft and gameRunning, and the sidebar is rebuilt
 * from these values every second.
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

/**
 * Serves as the plugin entry point and also as the abandon listener for both conversation
 * factories built in onEnable.
 */
public class MoreDifficulties extends JavaPlugin implements ConversationAbandonedListener {

    /**
     * Set in onEnable from the server logger, so onDisable relies on onEnable having run first.
     */
    private Logger log = null;
    /**
     * Candidate team spawn positions in the first world, each placed well above the ground of its
     * column. startGame draws one of these for each team and removes it from the list.
     */
    private LinkedList<Location> loc = new LinkedList<Location>();
    /**
     * Created in onEnable. It drives the random spawn positions, the Alchemist refills, the chest
     * placement and every loot roll.
     */
    private Random rand = null;
    private ShapelessRecipe goldenMelon = null;
    private ShapedRecipe compass = null;
    /**
     * Stays 0 before the game. startGame sets it to 1, and it goes up by one at each episode end.
     * It sets the size of per-minute refills, the number of chests and how big the loot gets.
     */
    private Integer episode = 0;
    /**
     * Chooses which branch of the once-per-second task runs: the countdown or the in-game clock.
     */
    private Boolean gameRunning = false;
    /**
     * One scoreboard shared by every player. It holds the Health objective shown in the tab list
     * and the sidebar objective that setMatchInfo replaces every second.
     */
    private Scoreboard sb = null;
    /**
     * minutesLeft and secondsLeft form the clock shown on the sidebar. The task reads minutesLeft
     * reaching -1 as the signal to start the game or end the episode.
     */
    private Integer minutesLeft = 0;
    private Integer secondsLeft = 0;
    /**
     * Pads each clock part to two digits, so 5 minutes and 7 seconds show as 05:07.
     */
    private NumberFormat formatter = new DecimalFormat("00");
    /**
     * Name of the sidebar objective that is currently registered. setMatchInfo replaces it with a
     * new random name on every call, and the starting text is never registered.
     */
    private String sbobjname = "More Difficulies";
    /**
     * Stays false until 600 ticks after a startGame call gets past its team-count check.
     * isTakingDamage reports this value.
     */
    private Boolean damageIsOn = false;
    /**
     * Both lists are static and shared across the plugin. Kits keep their insertion order from
     * onEnable, and the refill code depends on that order for its indices.
     */
    private static ArrayList<MoreDifficultiesTeam> teams = new ArrayList<>();
    private static ArrayList<MoreDifficultiesKits> kits = new ArrayList<>();
    /**
     * Conversation factories stored under the keys "teamPrompt" and "playerPrompt" and handed out
     * by getConversationFactory.
     */
    private HashMap<String, ConversationFactory> cfs = new HashMap<>();
    private MoreDifficultiesPrompts mdp = null;
    /**
     * Player names added through addDead and checked by isPlayerDead. As a set, it ignores
     * repeated names.
     */
    private HashSet<String> deadlist = new HashSet<>();

    /**
     * Setup order matters here. The prompts object must exist before the factories that take its
     * first prompts, and the scoreboard must exist before setMatchInfo draws on it.
     */
    @Override
    public void onEnable() {

        // Writes the bundled config.yml only when none exists yet. Later getConfig reads therefore
        // see a server owner's edits.
        saveDefaultConfig();

        // The path is relative to the server's working directory. Each line holds "x,z" as two
        // integers. For example, "12,-40" becomes addLocation(12, -40), with the height worked out
        // later.
        File f = new File("plugins/More_Dificulties/positions.txt");
        if (f.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f));

                String str;
                // A malformed line throws out of the loop, so no later lines are read. Positions
                // added before that line stay in the list.
                while ((str = br.readLine()) != null) {
                    String[] parts = str.split(",");

                    getLogger().info("Adding position " + Integer.parseInt(parts[0]) + "," + Integer.parseInt(parts[1]) + " from positions.txt");
                    this.addLocation(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        this.mdp = new MoreDifficultiesPrompts(this);

        log = Bukkit.getLogger();

        log.info("More Difficulties loaded");

        rand = new Random();

        // Shapeless recipe: one gold block and one melon, in any grid slots, make one
        // SPECKLED_MELON.
        goldenMelon = new ShapelessRecipe(new ItemStack(Material.SPECKLED_MELON));
        goldenMelon.addIngredient(1, Material.GOLD_BLOCK);
        goldenMelon.addIngredient(1, Material.MELON);

        getServer().addRecipe(goldenMelon);

        // Added only when the config key "compass" is true. The rows place iron ingots in a plus
        // shape around central redstone. The four corners take SULPHUR, spider eye, bone and
        // rotten flesh, in the order the letters appear.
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

        // Registers the event listener. It receives this plugin so it can reach the shared state
        // through the public getters.
        getServer().getPluginManager().registerEvents(new MoreDifficultiesListener(this), this);

        // A separate scoreboard from the server's main one. The Health objective uses the dummy
        // criterion, so its scores change only when code sets them. It is shown in the player list
        // slot.
        sb = Bukkit.getServer().getScoreboardManager().getNewScoreboard();
        Objective obj = sb.registerNewObjective("Health", "dummy");
        obj.setDisplayName("Health");
        obj.setDisplaySlot(DisplaySlot.PLAYER_LIST);

        // minutesLeft and secondsLeft are still 0 at this point, so the first sidebar shows 00:00
        // until the task's first run.
        setMatchInfo();

        // World 0 is frozen at noon (time 6000) with no storm and on hard difficulty. startGame
        // later applies the daylight settings from the config.
        getServer().getWorlds().get(0).setGameRuleValue("doDaylightCycle", "false");

        getServer().getWorlds().get(0).setTime(6000);
        getServer().getWorlds().get(0).setStorm(false);
        getServer().getWorlds().get(0).setDifficulty(Difficulty.HARD);

        getServer().setDefaultGameMode(GameMode.SURVIVAL);

        // Both factories are modal, end on "/cancel", refuse console senders, do not echo input,
        // and report abandonment to conversationAbandoned below.
        cfs.put("teamPrompt",
                new ConversationFactory(this).withModality(true).withFirstPrompt(mdp.getTNP()).withEscapeSequence("/cancel")
                .thatExcludesNonPlayersWithMessage("You must be an ingame player!").withLocalEcho(false)
                .addConversationAbandonedListener(this));

        cfs.put("playerPrompt",
                new ConversationFactory(this).withModality(true).withFirstPrompt(mdp.getPP()).withEscapeSequence("/cancel")
                .thatExcludesNonPlayersWithMessage("You must be an ingame player!").withLocalEcho(false)
                .addConversationAbandonedListener(this));

        Bukkit.getServer().broadcastMessage(ChatColor.GRAY + "Generation...");

        try {
            // The spawn is set to 0,128,0 before the limits are read, so the arena is centred on
            // the origin. With map.size 500, halfMapSize is 250 and the walls stand at x and z
            // equal to -250 and 250. The integer division means map.size 501 gives the same
            // square.
            Integer halfMapSize = getConfig().getInt("map.size") / 2;
            Integer wallHeight = getConfig().getInt("map.wall.height");
            Material wallBlock = Material.getMaterial(getConfig().getInt("map.wall.block"));
            World w = getServer().getWorlds().get(0);
            w.setSpawnLocation(0, 128, 0);
            Integer limitXInf = w.getSpawnLocation().add(-halfMapSize, 0, 0).getBlockX();
            Integer limitXSup = w.getSpawnLocation().add(halfMapSize, 0, 0).getBlockX();
            Integer limitZInf = w.getSpawnLocation().add(0, 0, -halfMapSize).getBlockZ();
            Integer limitZSup = w.getSpawnLocation().add(0, 0, halfMapSize).getBlockZ();

            // The first loop builds the two walls that run along x, and the second builds the two
            // that run along z. Corner columns get written twice. Each column has bedrock at y=1
            // and the wall block from y=2 up to wallHeight. A wallHeight below 2 leaves only the
            // bedrock row.
            for (Integer x = limitXInf; x <= limitXSup; x++) {
                w.getBlockAt(x, 1, limitZInf).setType(Material.BEDROCK);
                w.getBlockAt(x, 1, limitZSup).setType(Material.BEDROCK);
                for (Integer y = 2; y <= wallHeight; y++) {
                    w.getBlockAt(x, y, limitZInf).setType(wallBlock);
                    w.getBlockAt(x, y, limitZSup).setType(wallBlock);
                }
            }
            for (Integer z = limitZInf; z <= limitZSup; z++) {
                w.getBlockAt(limitXInf, 1, z).setType(Material.BEDROCK);
                w.getBlockAt(limitXSup, 1, z).setType(Material.BEDROCK);
                for (Integer y = 2; y <= wallHeight; y++) {
                    w.getBlockAt(limitXInf, y, z).setType(wallBlock);
                    w.getBlockAt(limitXSup, y, z).setType(wallBlock);
                }
            }
            // Bedrock floor with glass walls around the spawn point
            for (int i = 0; i < 15; i++) {
                // i from 0 to 14 maps x from 7 down to -7. Together with z from -7 to 7, this
                // gives a 15 by 15 floor at y=127, just under the spawn height of 128.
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

                // The glass rings stand at z=±8 and x=±8, three blocks high from y=128 to 130.
                // Each side only spans -7 to 7, so the four corner columns at (±8, ±8) are left as
                // they were.
                w.getBlockAt(7 - i, 128, -8).setType(Material.GLASS);
                w.getBlockAt(7 - i, 129, -8).setType(Material.GLASS);
                w.getBlockAt(7 - i, 130, -8).setType(Material.GLASS);
                w.getBlockAt(7 - i, 128, 8).setType(Material.GLASS);
                w.getBlockAt(7 - i, 129, 8).setType(Material.GLASS);
                w.getBlockAt(7 - i, 130, 8).setType(Material.GLASS);

                w.getBlockAt(-8, 128, 7 - i).setType(Material.GLASS);
                w.getBlockAt(-8, 129, 7 - i).setType(Material.GLASS);
                w.getBlockAt(-8, 130, 7 - i).setType(Material.GLASS);
                w.getBlockAt(8, 128, 7 - i).setType(Material.GLASS);
                w.getBlockAt(8, 129, 7 - i).setType(Material.GLASS);
                w.getBlockAt(8, 130, 7 - i).setType(Material.GLASS);

            }
        } catch (Exception e) {
            // Any exception while building stops the startup. Players are warned, every world is
            // unloaded without saving, and the server is shut down.
            e.printStackTrace();

            Bukkit.getServer().broadcastMessage(ChatColor.RED + "Generation error. See console for more details.");
            Bukkit.getServer().broadcastMessage(ChatColor.RED + "server restart in few seconds.");

            for (World w : Bukkit.getServer().getWorlds()) {
                Bukkit.getServer().unloadWorld(w, false);
                w.setAutoSave(false);
            }

            Bukkit.getServer().shutdown();
        }

        Bukkit.getServer().broadcastMessage(ChatColor.GRAY + "Generation finished.");

        // Adds 100 random spawn candidates across the whole map. With map.size 500 each coordinate
        // falls in -250..249. map.size must be positive here, or nextInt throws.
        for (int i = 0; i < 100; i++) {
            int size = getConfig().getInt("map.size");
            int coordX = rand.nextInt(size) - size / 2;
            int coordZ = rand.nextInt(size) - size / 2;
            this.addLocation(coordX, coordZ);
        }

        // Kits are appended in a fixed order. The per-minute refills below look kits up by list
        // index: 3 Archer, 6 Survival, 7 Finder, 8 Miner, 11 Alchemist, 13 Farmer, 14 Fisherman,
        // 15 Creeper. startGame uses index 0 as the default kit, so inserting or reordering kits
        // here changes who gets what.
        MoreDifficultiesKits mdk = new MoreDifficultiesKits("Tank", "Tank", ChatColor.DARK_BLUE, this);
        mdk.addItem(new ItemStack(Material.LEATHER_HELMET));
        mdk.addItem(new ItemStack(Material.LEATHER_CHESTPLATE));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Lumberjack", "Lumberjack", ChatColor.DARK_GRAY, this);
        mdk.addItem(new ItemStack(Material.STONE_AXE));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Horseman", "Horseman", ChatColor.YELLOW, this);
        mdk.addItem(new ItemStack(Material.SADDLE));
        mdk.addItem(new ItemStack(Material.MONSTER_EGG, 1, (short) 100));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Archer", "Archer", ChatColor.DARK_PURPLE, this);
        mdk.addItem(new ItemStack(Material.BOW));
        mdk.addItem(new ItemStack(Material.ARROW, 16));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Raiser", "Raiser", ChatColor.GRAY, this);
        mdk.addItem(new ItemStack(Material.BONE, 20));
        mdk.addItem(new ItemStack(Material.MONSTER_EGG, 4, (short) 95));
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

        mdk = new MoreDifficultiesKits("Miner", "Miner", ChatColor.DARK_BLUE, this);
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

        mdk = new MoreDifficultiesKits("Alchemist", "Alchemist", ChatColor.AQUA, this);
        mdk.addItem(new ItemStack(Material.BREWING_STAND));
        mdk.addItem(new ItemStack(Material.NETHER_WARTS, 8));
        mdk.addItem(new ItemStack(Material.BLAZE_ROD, 1));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Pyroman", "Pyroman", ChatColor.DARK_RED, this);
        mdk.addItem(new ItemStack(Material.FLINT_AND_STEEL));
        mdk.addItem(new ItemStack(Material.WATER_BUCKET));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Farmer", "Farmer", ChatColor.GREEN, this);
        mdk.addItem(new ItemStack(Material.STONE_HOE));
        mdk.addItem(new ItemStack(Material.SEEDS, 8));
        mdk.addItem(new ItemStack(Material.MELON_SEEDS, 4));
        mdk.addItem(new ItemStack(Material.PUMPKIN_SEEDS, 4));
        mdk.addItem(new ItemStack(Material.CARROT_ITEM, 2));
        mdk.addItem(new ItemStack(Material.POTATO_ITEM, 2));
        mdk.addItem(new ItemStack(Material.WATER_BUCKET));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Fisherman", "Fisherman", ChatColor.DARK_BLUE, this);
        mdk.addItem(new ItemStack(Material.FISHING_ROD));
        mdk.addItem(new ItemStack(Material.BOAT));
        mdk.addItem(new ItemStack(Material.RAW_FISH, 4));
        kits.add(mdk);

        mdk = new MoreDifficultiesKits("Creeper", "Creeper", ChatColor.DARK_GREEN, this);
        mdk.addItem(new ItemStack(Material.TNT, 4));
        mdk.addItem(new ItemStack(Material.LEVER, 2));
        mdk.addItem(new ItemStack(Material.REDSTONE_TORCH_OFF, 2));
        kits.add(mdk);

        // Sets the pre-game countdown to 5:00 before the repeating task is scheduled.
        minutesLeft = 5;
        secondsLeft = 0;

        // Ticks once per second: countdown before the game, episode timer and kit refills during it
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new BukkitRunnable() {
            @Override
            public void run() {

                // The sidebar is redrawn before the decrement, so it shows the value at the start
                // of each tick. The first run shows 05:00.
                if (!isGameRunning()) {
                    setMatchInfo();
                    secondsLeft--;

                    // Borrows a minute when the seconds drop below zero. The countdown starts at
                    // 5:00, shows 0:00 after 300 ticks, and on tick 301 minutesLeft reaches -1,
                    // which starts the game.
                    if (secondsLeft == -1 && minutesLeft > -1) {
                        minutesLeft--;
                        secondsLeft = 59;
                    }

                    // startGame can set gameRunning back to false and the clock to 1:00 when there
                    // are too few teams, so the countdown starts over rather than the game.
                    if (minutesLeft == -1) {
                        startGame();
                    }

                } else {
                    // The in-game branch draws first and then decrements, just like the countdown.
                    // Here a seconds rollover also marks one full minute of play.
                    setMatchInfo();

                    secondsLeft--;

                    // Each minute boundary gives every member of certain kits a stack sized by the
                    // episode number. In episode 2, for example, each Archer receives 2 arrows a
                    // minute.
                    if (secondsLeft == -1) {
                        minutesLeft--;
                        secondsLeft = 59;

                        // Index 3 is the Archer kit in insertion order.
                        for (Player pl : getKits().get(3).getPlayers()) {
                            ItemStack is = new ItemStack(Material.ARROW, episode);
                            pl.getInventory().addItem(is);
                        }
                        // Index 6 is the Survival kit. It receives RAW_CHICKEN.
                        for (Player pl : getKits().get(6).getPlayers()) {
                            ItemStack is = new ItemStack(Material.RAW_CHICKEN, episode);
                            pl.getInventory().addItem(is);
                        }
                        // Index 7 is the Finder kit. It receives ROTTEN_FLESH.
                        for (Player pl : getKits().get(7).getPlayers()) {
                            ItemStack is = new ItemStack(Material.ROTTEN_FLESH, episode);
                            pl.getInventory().addItem(is);
                        }
                        // Index 8 is the Miner kit. It receives torches.
                        for (Player pl : getKits().get(8).getPlayers()) {
                            ItemStack is = new ItemStack(Material.TORCH, episode);
                            pl.getInventory().addItem(is);
                        }
                        // Index 11 is the Alchemist kit. It gets episode separate single items,
                        // each rolled independently.
                        for (Player pl : getKits().get(11).getPlayers()) {
                            for (int i = 0; i < episode; i++) {
                                Material material = null;
                                // nextInt(10) gives 0 to 9. Both 0 and 1 give nether wart. A null
                                // material here would make the ItemStack constructor fail.
                                int roll = rand.nextInt(10);

                                // Every roll from 0 to 9 reaches exactly one branch. Each value
                                // from 2 to 9 gives its material 10% of the time, so nether wart,
                                // at 20%, is twice as likely as any other item.
                                if (roll <= 1) {
                                    material = Material.NETHER_WARTS;
                                } else if (roll == 2) {
                                    material = Material.GLOWSTONE_DUST;
                                } else if (roll == 8) {
                                    material = Material.REDSTONE;
                                } else if (roll == 3) {
                                    material = Material.SULPHUR;
                                } else if (roll == 4) {
                                    material = Material.SUGAR;
                                } else if (roll == 5) {
                                    material = Material.MELON;
                                } else if (roll == 9) {
                                    material = Material.SPIDER_EYE;
                                } else if (roll == 6) {
                                    material = Material.BLAZE_ROD;
                                } else if (roll == 7) {
                                    material = Material.CARROT_ITEM;
                                }
                                ItemStack is = new ItemStack(material);
                                pl.getInventory().addItem(is);
                            }
                        }
                        // Index 13 is the Farmer kit. It receives potatoes.
                        for (Player pl : getKits().get(13).getPlayers()) {
                            ItemStack is = new ItemStack(Material.POTATO_ITEM, episode);
                            pl.getInventory().addItem(is);
                        }
                        // Index 14 is the Fisherman kit. It receives RAW_FISH.
                        for (Player pl : getKits().get(14).getPlayers()) {
                            ItemStack is = new ItemStack(Material.RAW_FISH, episode);
                            pl.getInventory().addItem(is);
                        }
                        // Index 15 is the Creeper kit. It receives SULPHUR.
                        for (Player pl : getKits().get(15).getPlayers()) {
                            ItemStack is = new ItemStack(Material.SULPHUR, episode);
                            pl.getInventory().addItem(is);
                        }
                    }

                    // From minutesLeft = L and secondsLeft = 0 an episode lasts 60 * L + 1 ticks of
                    // this task. With episodeLength 20 that is 1201 seconds. Chests are generated
                    // for the episode that is ending, before episode is incremented.
                    if (minutesLeft == -1) {
                        minutesLeft = getEpisodeLength();
                        secondsLeft = 0;

                        // Lure chests default to enabled when the config key is missing.
                        if (getConfig().getBoolean("lure.enable", true)) {
                            generateChest(episode);
                        }
                        Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "-------- End of episode " + episode + " --------");

                        // Incremented last, so the chest count and the end-of-episode message both
                        // use the number of the episode that just ended.
                        shiftEpisode();
                    }

                    // A team counts as alive while any member is online in survival mode. The
                    // check runs on every tick for as long as exactly one team is alive, and it
                    // kicks that team's players.
                    if (getAliveTeams().size() == 1) {
                        Bukkit.getServer().broadcastMessage(getAliveTeams().get(0).getChatColor() + getAliveTeams().get(0).getDisplayName() + " team has won!");
                        Bukkit.getServer().broadcastMessage(ChatColor.RED + "server restart in few seconds.");

                        for (Player p : getAliveTeams().get(0).getPlayers()) {
                            p.kickPlayer("Congratulation, you have won!");
                        }
                    }
                    // When a running game has no players online, every world is unloaded without
                    // saving and the server stops.
                    if (Bukkit.getOnlinePlayers().length == 0) {

                        for (World w : Bukkit.getServer().getWorlds()) {
                            Bukkit.getServer().unloadWorld(w, false);
                        }
                        Bukkit.getServer().shutdown();
                    }
                }
            }
        }, 20L, 20L);
    }

    @Override
    public void onDisable() {
        // Uses the logger set in onEnable.
        log.info("More Difficulties Plugin unloaded");
    }

    /**
     * Called for each conversation built from the two factories when it ends.
     */
    @Override
    public void conversationAbandoned(ConversationAbandonedEvent abandonedEvent) {
        // A non-graceful exit carries the canceller that ended the conversation. Its class name is
        // sent in red to the user of that conversation.
        if (!abandonedEvent.gracefulExit()) {
            abandonedEvent.getContext().getForWhom().sendRawMessage(
                    ChatColor.RED + " " + abandonedEvent.getCanceller().getClass().getName() + " abandoned");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only "md" is handled. Any other command name falls through to return false.
        if (cmd.getName().equalsIgnoreCase("md")) {
            // Console senders are refused because the subcommands open inventories, use the
            // sender's location or world, or message the sender as a player.
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "You must be a player");
                return true;
            }

            Player pl = (Player) sender;

            // Subcommands are matched case-insensitively on the first argument. Each one lets
            // through holders of its own permission node or server operators. An unknown
            // subcommand falls through to return false.
            if (args.length == 0) {
                pl.sendMessage("Use : /md <start|shift|team|addspawn|generatewalls>");
                return true;
            } else if (args[0].equalsIgnoreCase("start")) {
                if (pl.hasPermission("md.start") || pl.isOp()) {
                    Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "-------- Game Start [forced by " + sender.getName() + "] --------");
                    // A forced start runs the same startGame as the countdown. With fewer than two
                    // teams it still fails, and the countdown starts over from 1:00.
                    startGame();
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("shift")) {
                if (pl.hasPermission("md.shift") || pl.isOp()) {
                    // Mirrors the natural episode end in the task: chests for the current episode,
                    // the broadcast, the increment, then a clock reset to a full episode.
                    if (getConfig().getBoolean("lure.enable", true)) {
                        generateChest(episode);
                    }
                    Bukkit.getServer().broadcastMessage(
                            ChatColor.AQUA + "-------- End of episode " + episode + " [forced by " + sender.getName() + "] --------");

                    shiftEpisode();
                    minutesLeft = getEpisodeLength();
                    secondsLeft = 0;
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("team")) {
                if (pl.hasPermission("md.team") || pl.isOp()) {

                    // 54 slots give six rows. Teams fill the slots from 0 in list order, and the
                    // create-team diamond takes the last slot, 53. Each beacon's stack size equals
                    // the team's member count, and its lore lists one member per line.
                    Inventory iv = this.getServer().createInventory(pl, 54, "- Teams -");

                    Integer slot = 0;
                    ItemStack is = null;

                    for (MoreDifficultiesTeam t : teams) {
                        is = new ItemStack(Material.BEACON, t.getPlayers().size());
                        ItemMeta im = is.getItemMeta();
                        im.setDisplayName(t.getChatColor() + t.getDisplayName());
                        ArrayList<String> lore = new ArrayList<>();
                        for (Player p : t.getPlayers()) {
                            lore.add("- " + p.getDisplayName());
                        }
                        im.setLore(lore);
                        is.setItemMeta(im);
                        iv.setItem(slot, is);
                        slot++;
                    }

                    is = new ItemStack(Material.DIAMOND);
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("" + ChatColor.AQUA + "" + ChatColor.ITALIC + "Create a team");

                    is.setItemMeta(im);
                    iv.setItem(53, is);

                    pl.openInventory(iv);
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("newteam")) {
                if (pl.hasPermission("md.team") || pl.isOp()) {
                    // Expects exactly "/md newteam name color showedName", so the shown name has
                    // to be a single word.
                    if (args.length != 4) {
                        pl.sendMessage(ChatColor.RED + "Use: /md newteam name color showedName");
                        return true;
                    }
                    // Rejects names longer than 16 characters, so a 16-character name is accepted.
                    // The shown name has the same kind of limit at 32.
                    if (args[1].length() > 16) {
                        pl.sendMessage(ChatColor.RED + "The team name must have less than 16 characters");
                        return true;
                    }
                    if (args[3].length() > 32) {
                        pl.sendMessage(ChatColor.RED + "The showed team name must have less than 32 characters");
                        return true;
                    }

                    ChatColor cc;

                    // The colour is matched against the enum name after upper-casing. For example,
                    // "dark_red" gives DARK_RED, while an unknown word throws
                    // IllegalArgumentException, which is reported to the player.
                    try {
                        cc = ChatColor.valueOf(args[2].toUpperCase());
                    } catch (IllegalArgumentException ex) {
                        pl.sendMessage(ChatColor.RED + "The color is invalid.");
                        return true;
                    }

                    // Names are not checked against existing teams here. getTeam returns the first
                    // case-insensitive match.
                    teams.add(new MoreDifficultiesTeam(args[1], args[3], cc, this));

                    pl.sendMessage(ChatColor.GREEN + "Team creates. use /md playertoteam " + args[1] + " for add player in the team.");
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("playertoteam")) {
                if (pl.hasPermission("md.moveplayer") || pl.isOp()) {

                    // args[1] is the team name and args[2] the exact name of a player who is
                    // online.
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
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("teams")) {
                if (pl.hasPermission("md.showteams") || pl.isOp()) {

                    // Prints one line per team: the internal name, the shown name in brackets and
                    // the member count.
                    for (MoreDifficultiesTeam t : teams) {
                        pl.sendMessage(ChatColor.DARK_GRAY + "- " + ChatColor.AQUA + t.getName() + ChatColor.DARK_GRAY + " [" + ChatColor.GRAY + t.getDisplayName() + ChatColor.DARK_GRAY
                                + "] - " + ChatColor.GRAY + t.getPlayers().size() + ChatColor.DARK_GRAY + " players");
                    }
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("addspawn")) {
                if (pl.hasPermission("md.addspawn") || pl.isOp()) {
                    // Stores only the player's block X and Z. addLocation recomputes the height
                    // from the terrain, so the player's own Y is ignored.
                    this.addLocation(pl.getLocation().getBlockX(), pl.getLocation().getBlockZ());
                    pl.sendMessage(ChatColor.DARK_GRAY + "Position added: " + ChatColor.GRAY + pl.getLocation().getBlockX() + "," + pl.getLocation().getBlockZ());
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("generateWalls")) {
                // The same wall construction as in onEnable, but centred on the current spawn of
                // the player's world instead of forcing 0,128,0. A failure is reported only to the
                // sender and does not shut the server down.
                if (pl.hasPermission("md.generatewall") || pl.isOp()) {
                    pl.sendMessage(ChatColor.GRAY + "Generation...");

                    try {
                        Integer halfMapSize = getConfig().getInt("map.size") / 2;
                        Integer wallHeight = getConfig().getInt("map.wall.height");
                        Material wallBlock = Material.getMaterial(getConfig().getInt("map.wall.block"));
                        World w = pl.getWorld();
                        Integer limitXInf = w.getSpawnLocation().add(-halfMapSize, 0, 0).getBlockX();
                        Integer limitXSup = w.getSpawnLocation().add(halfMapSize, 0, 0).getBlockX();
                        Integer limitZInf = w.getSpawnLocation().add(0, 0, -halfMapSize).getBlockZ();
                        Integer limitZSup = w.getSpawnLocation().add(0, 0, halfMapSize).getBlockZ();

                        for (Integer x = limitXInf; x <= limitXSup; x++) {
                            w.getBlockAt(x, 1, limitZInf).setType(Material.BEDROCK);
                            w.getBlockAt(x, 1, limitZSup).setType(Material.BEDROCK);
                            for (Integer y = 2; y <= wallHeight; y++) {
                                w.getBlockAt(x, y, limitZInf).setType(wallBlock);
                                w.getBlockAt(x, y, limitZSup).setType(wallBlock);
                            }
                        }
                        for (Integer z = limitZInf; z <= limitZSup; z++) {
                            w.getBlockAt(limitXInf, 1, z).setType(Material.BEDROCK);
                            w.getBlockAt(limitXSup, 1, z).setType(Material.BEDROCK);
                            for (Integer y = 2; y <= wallHeight; y++) {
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
                    return true;
                } else {
                    pl.sendMessage(ChatColor.RED + "LOL nope.");
                    return true;
                }
            }
        }

        // A false result makes Bukkit send the command's usage text to the sender.
        return false;
    }

    /**
     * Places episode chests, so episode 3 gives 3 chests, each filled by 3 rounds of loot rolls.
     * With lure.size 200, X and Z fall in -100..99, and Y is 128 minus 0..55, which gives 73..128.
     * The chosen block becomes a chest whatever it was before, in the world named "world". Both
     * the loop count and nextInt(episode) need episode to be at least 1 for loot to appear.
     */
    public void generateChest(int episode) {
        for (int i = 0; i < episode; i++) {
            int size = getConfig().getInt("lure.size");
            int coordX = rand.nextInt(size) - size / 2;
            int coordY = 128 - rand.nextInt(56);
            int coordZ = rand.nextInt(size) - size / 2;

            Block chestLoc = Bukkit.getServer().getWorld("world").getBlockAt(coordX, coordY, coordZ);

            if (getConfig().getBoolean("lure.show-coord", false)) {
                getServer().broadcastMessage(Integer.toString(coordX) + " " + Integer.toString(coordY) + " " + Integer.toString(coordZ));
            }

            chestLoc.setType(Material.CHEST);
            Chest chest = (Chest) chestLoc.getState();

            // setItem writes into a random slot from 0 to 25 and replaces anything already there.
            // A later roll can therefore overwrite an earlier one.
            ItemStack is = null;

            // Loot amounts and enchantment chances grow with the episode number
            for (int j = 0; j < episode; j++) {
                // Chance ladder over 0..9: "<= 8" is 90%, "<= 4" is 50%, "<= 2" is 30% and "<= 1"
                // is 20%. The "nextInt(20) <= 1" checks are 10%.
                if (rand.nextInt(10) <= 8) {
                    is = new ItemStack(Material.COAL, rand.nextInt(8) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 4) {
                    is = new ItemStack(Material.IRON_INGOT, rand.nextInt(4) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 4) {
                    is = new ItemStack(Material.ARROW, rand.nextInt(4) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 4) {
                    is = new ItemStack(Material.BOOK, rand.nextInt(4) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 2) {
                    is = new ItemStack(Material.GOLD_INGOT, rand.nextInt(2) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 2) {
                    is = new ItemStack(Material.OBSIDIAN, rand.nextInt(2) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 1) {
                    is = new ItemStack(Material.DIAMOND, rand.nextInt(1) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 1) {
                    is = new ItemStack(Material.APPLE, rand.nextInt(1) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(10) <= 1) {
                    is = new ItemStack(Material.EXP_BOTTLE, rand.nextInt(1) * rand.nextInt(episode) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                if (rand.nextInt(20) <= 1) {
                    is = new ItemStack(Material.GOLDEN_APPLE, rand.nextInt(1) + 1);
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                // An iron sword appears in 20% of rounds. Its damage enchantment is DAMAGE_ALL for
                // draws 0..32, DAMAGE_ARTHROPODS for 67..99 and DAMAGE_UNDEAD for 33..66.
                if (rand.nextInt(10) <= 1) {
                    is = new ItemStack(Material.IRON_SWORD);

                    int enchantProb = rand.nextInt(100);
                    Enchantment enchant = null;
                    if (enchantProb < 33) {
                        enchant = Enchantment.DAMAGE_ALL;
                    } else if (enchantProb > 66) {
                        enchant = Enchantment.DAMAGE_ARTHROPODS;
                    } else {
                        enchant = Enchantment.DAMAGE_UNDEAD;
                    }

                    // The level falls from 5 to 1 as prob rises past thresholds scaled by episode.
                    // In episode 4, prob 0 gives level 5, 1..2 give 4 and 3..4 give 3. Otherwise a
                    // fresh draw of at most 12 gives 2. Failing that, prob up to 20 gives 2 and up
                    // to 40 gives 1. Anything higher leaves the sword unenchanted.
                    int prob = rand.nextInt(100);
                    if (prob <= (0.125f * episode)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 5, true);
                        is.setItemMeta(im);
                    } else if (prob <= (0.5f * episode)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 4, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 1.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 3, true);
                        is.setItemMeta(im);
                    } else if (rand.nextInt(100) <= (episode * 3.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 5.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 10.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    // Knockback threshold is twice the episode for level 2 and five times it for
                    // level 1. In episode 3, draws 0..6 give level 2 and 7..15 give level 1.
                    enchant = Enchantment.KNOCKBACK;

                    prob = rand.nextInt(100);
                    if (prob <= episode * 2) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode * 5) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    // In episode 4, fire aspect level 2 needs a draw of 1 or less (2%), and level
                    // 1 needs 2..4 (3%).
                    enchant = Enchantment.FIRE_ASPECT;

                    prob = rand.nextInt(100);
                    if (prob <= episode * 0.25f) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    // Looting has three levels. Up to a quarter of the episode gives 3, up to the
                    // episode gives 2, and up to twice the episode gives 1.
                    enchant = Enchantment.LOOT_BONUS_MOBS;

                    prob = rand.nextInt(100);
                    if (prob <= episode * 0.25f) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 3, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode * 2) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    // Placed whether or not any enchantment was applied.
                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                // A diamond sword appears in 10% of rounds and goes through the same enchantment
                // draws as the iron sword above.
                if (rand.nextInt(20) <= 1) {
                    is = new ItemStack(Material.DIAMOND_SWORD);

                    int enchantProb = rand.nextInt(100);
                    Enchantment enchant = null;
                    if (enchantProb < 33) {
                        enchant = Enchantment.DAMAGE_ALL;
                    } else if (enchantProb > 66) {
                        enchant = Enchantment.DAMAGE_ARTHROPODS;
                    } else {
                        enchant = Enchantment.DAMAGE_UNDEAD;
                    }

                    int prob = rand.nextInt(100);
                    if (prob <= (0.125f * episode)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 5, true);
                        is.setItemMeta(im);
                    } else if (prob <= (0.5f * episode)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 4, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 1.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 3, true);
                        is.setItemMeta(im);
                    } else if (rand.nextInt(100) <= (episode * 3.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 5.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 10.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    enchant = Enchantment.KNOCKBACK;

                    prob = rand.nextInt(100);
                    if (prob <= episode * 2) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode * 5) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    enchant = Enchantment.FIRE_ASPECT;

                    prob = rand.nextInt(100);
                    if (prob <= episode * 0.25f) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    enchant = Enchantment.LOOT_BONUS_MOBS;

                    prob = rand.nextInt(100);
                    if (prob <= episode * 0.25f) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 3, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode * 2) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                // The bow chance is episode × 4 percent. That is 20% in episode 5, and from
                // episode 25 on the draw always passes.
                if (rand.nextInt(100) < (episode * 4)) {
                    is = new ItemStack(Material.BOW);

                    Enchantment enchant = Enchantment.ARROW_DAMAGE;

                    int prob = rand.nextInt(100);
                    if (prob <= (0.125f * episode)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 5, true);
                        is.setItemMeta(im);
                    } else if (prob <= (0.5f * episode)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 4, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 1.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 3, true);
                        is.setItemMeta(im);
                    } else if (rand.nextInt(100) <= (episode * 3.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 5.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= (episode * 10.0f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    enchant = Enchantment.ARROW_KNOCKBACK;

                    prob = rand.nextInt(100);
                    if (prob <= episode * 2) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 2, true);
                        is.setItemMeta(im);
                    } else if (prob <= episode * 5) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    enchant = Enchantment.ARROW_FIRE;

                    // Flame applies when a fresh draw is at most 1.5 × episode. In episode 2 that
                    // means 0..3, a 4% chance.
                    if (rand.nextInt(100) <= (episode * 1.5f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    enchant = Enchantment.ARROW_INFINITE;

                    // Infinity needs a draw of at most a quarter of the episode. In episodes 1 to
                    // 3 only a 0 qualifies (1%).
                    if (rand.nextInt(100) <= (episode * 0.25f)) {
                        ItemMeta im = is.getItemMeta();
                        im.addEnchant(enchant, 1, true);
                        is.setItemMeta(im);
                    }

                    chest.getBlockInventory().setItem(rand.nextInt(26), is);
                }
                // The enchanting table and anvil use addItem, so they go into the first free slot
                // instead of a random one.
                if ((rand.nextInt(20) <= 1)) {
                    is = new ItemStack(Material.ENCHANTMENT_TABLE);
                    chest.getBlockInventory().addItem(is);
                }
                if ((rand.nextInt(20) <= 1)) {
                    is = new ItemStack(Material.ANVIL);
                    chest.getBlockInventory().addItem(is);
                }
            }
        }
        // Sent once after all chests are placed. The number in the message equals the chest count.
        this.getServer().broadcastMessage(ChatColor.GOLD + Integer.toString(episode) + "chest(s) appeared near the spawn");
    }

    /**
     * Only advances the counter. Both callers reset the clock themselves, one before and one after
     * calling this.
     */
    public void shiftEpisode() {
        episode++;
    }

    /**
     * Puts the player on the shared scoreboard and writes their health, rounded, to the tab list.
     * For example, 19.5 becomes 20 and 7.4 becomes 7.
     */
    public void updatePlayerListName(Player p) {
        p.setScoreboard(sb);

        Integer he = (int) Math.round(p.getHealth());

        sb.getObjective("Health").getScore(p).setScore(he);
    }

    /**
     * Uses the same text as both name and shown name. It succeeds while the list holds at most 50
     * teams, so the list can reach 51, after which it returns false.
     */
    public boolean createTeam(String name, ChatColor color) {
        if (teams.size() <= 50) {
            teams.add(new MoreDifficultiesTeam(name, name, color, this));
            return true;
        }
        return false;
    }

    /**
     * gameRunning is set first, so the tick task switches branch on success. It is set back to
     * false only on the team-count failure below.
     */
    public void startGame() {
        gameRunning = true;

        // With no teams at all, each online player gets a solo white team named after them.
        if (teams.size() == 0) {
            for (Player p : getServer().getOnlinePlayers()) {
                String teamName = p.getName();

                // On a case-insensitive name clash, a random digit from 0 to 8 is appended until
                // the name is unique. For example, "Alex" can become "Alex4", or "Alex47" after a
                // second clash.
                while (getTeam(teamName) != null) {
                    teamName = teamName + Integer.toString(rand.nextInt(9));
                }

                MoreDifficultiesTeam mdt = new MoreDifficultiesTeam(teamName, p.getName(), ChatColor.WHITE, this);
                mdt.addPlayer(p);
                teams.add(mdt);
            }
        }

        // A second pass gives a solo team to anyone still without one. For example, a player who
        // joined after manual teams were made. teamCount is then reused to count the player's
        // kits.
        for (Player p : getServer().getOnlinePlayers()) {
            int teamCount = 0;
            for (MoreDifficultiesTeam team : teams) {
                if (team.isInTeam(p)) {
                    teamCount++;
                }
            }
            if (teamCount == 0) {
                String teamName = p.getName();

                while (getTeam(teamName) != null) {
                    teamName = teamName + Integer.toString(rand.nextInt(9));
                }

                MoreDifficultiesTeam mdt = new MoreDifficultiesTeam(teamName, p.getName(), ChatColor.WHITE, this);
                mdt.addPlayer(p);
                teams.add(mdt);
            }

            teamCount = 0;
            if (getConfig().getBoolean("allow-kits", true)) {
                for (MoreDifficultiesKits kit : kits) {
                    if (kit.isWithKit(p)) {
                        teamCount++;
                    }
                }
                // When allow-kits is on (the default), a player without a kit is put in kit 0,
                // which is Tank.
                if (teamCount == 0) {
                    kits.get(0).addPlayer(p);
                }
            }
        }

        // With fewer than two teams the start is cancelled and the countdown restarts from 1:00.
        // Teams created above remain for the next attempt.
        if (teams.size() < 2) {
            Bukkit.getServer().broadcastMessage(ChatColor.RED + "Not enougth team, waiting for more peaple...");
            gameRunning = false;
            minutesLeft = 1;
            secondsLeft = 0;
            return;
        }

        // Adds spawn positions in batches of 100 until there is at least one for each team.
        while (loc.size() < teams.size()) {
            Bukkit.getServer().broadcastMessage(ChatColor.RED + "not enougth TP position, creating new");

            for (int i = 0; i < 100; i++) {
                int coordX = 0;
                int coordY = 0;

                // Each axis is redrawn while it lies between -9 and 9, so neither coordinate of
                // these new positions is close to zero. The second value is passed as Z.
                while (coordX < 10 && coordX > -10) {
                    coordX = rand.nextInt(getConfig().getInt("map.size")) - getConfig().getInt("map.size") / 2;
                }
                while (coordY < 10 && coordY > -10) {
                    coordY = rand.nextInt(getConfig().getInt("map.size")) - getConfig().getInt("map.size") / 2;
                }

                this.addLocation(coordX, coordY);
            }
        }

        // Each team takes a random remaining position, which is then removed. Teams started by one
        // call therefore never share a position, and the list gets shorter.
        LinkedList<Location> unusedTP = loc;
        for (MoreDifficultiesTeam t : teams) {
            final Location lo = unusedTP.get(rand.nextInt(unusedTP.size()));

            // The teleport and reset run 10 ticks later for each team. The chosen position is
            // captured in the final local lo. After the reset, the player's compass points at the
            // team's own drop point, the tab-list health is set to 20, and the items of every kit
            // the player holds are added last.
            Bukkit.getScheduler().runTaskLater(this, new BukkitRunnable() {
                @Override
                public void run() {
                    t.teleportTo(lo);

                    for (Player p : t.getPlayers()) {
                        p.setGameMode(GameMode.SURVIVAL);
                        p.setHealth(20);
                        p.setFoodLevel(20);
                        p.setExhaustion(5);
                        p.getInventory().clear();
                        p.getInventory().setArmorContents(new ItemStack[]{new ItemStack(Material.AIR),
                            new ItemStack(Material.AIR),
                            new ItemStack(Material.AIR),
                            new ItemStack(Material.AIR)});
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
                                for (ItemStack is : kit.getItem()) {
                                    p.getInventory().addItem(is);
                                }
                            }
                        }
                    }
                }
            }, 10L);

            unusedTP.remove(lo);
        }

        // After 600 ticks, which is 30 seconds at the normal tick rate, damageIsOn becomes true.
        // Nothing in this class sets it back to false.
        Bukkit.getScheduler().runTaskLater(this, new BukkitRunnable() {
            @Override
            public void run() {
                damageIsOn = true;
            }
        }, 600L);

        // The game world is taken from the first online player. The daylight cycle and the time of
        // day come from the config.
        World w = Bukkit.getOnlinePlayers()[0].getWorld();

        w.setGameRuleValue("doDaylightCycle", Boolean.toString(getConfig().getBoolean("daylightCycle.do")));
        w.setTime(getConfig().getLong("daylightCycle.time"));
        w.setStorm(false);
        w.setDifficulty(Difficulty.HARD);
        // The episode timer restarts from a full episode. The tick task switches to the in-game
        // branch because gameRunning is now true.
        episode = 1;
        minutesLeft = getEpisodeLength();
        secondsLeft = 0;
        Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "--- GO ---");
    }

    /**
     * The height is the highest block of the column plus 120. A column topping out at 70 gives a
     * spawn at Y 190. Positions always go in the first world, whatever world the caller is in.
     */
    public void addLocation(int x, int z) {
        loc.add(new Location(getServer().getWorlds().get(0), x, getServer().getWorlds().get(0).getHighestBlockYAt(x, z) + 120, z));
    }

    /**
     * Writes a score of 0 first so the entry exists, then the player's real health through
     * updatePlayerListName.
     */
    public void addToScoreboard(Player player) {
        player.setScoreboard(sb);

        sb.getObjective("Health").getScore(player).setScore(0);

        this.updatePlayerListName(player);
    }

    public void addDead(String name) {
        deadlist.add(name);
    }

    /**
     * Replaces the sidebar objective instead of editing it, so stale lines never stay. On the
     * first call no objective has the starting name, so the lookup fails and the empty catch lets
     * registration go ahead.
     */
    public void setMatchInfo() {
        Objective obj = null;
        try {

            obj = sb.getObjective(sbobjname);

            obj.setDisplaySlot(null);

            obj.unregister();
        } catch (Exception ex) {
        }

        Random r = new Random();
        // The new name is "KTP" followed by a number from 0 to 9999999.
        sbobjname = "KTP" + r.nextInt(10000000);

        obj = sb.registerNewObjective(sbobjname, "dummy");

        obj.setDisplayName(getScoreboardName());

        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Each line is a fake player entry. The sidebar sorts scores from highest to lowest, so
        // the lines read: episode, online players, alive teams, a blank line, then the clock.
        obj.getScore(Bukkit.getOfflinePlayer(ChatColor.GRAY + "Episode " + ChatColor.WHITE + episode)).setScore(5);

        obj.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + "" + Bukkit.getServer().getOnlinePlayers().length + ChatColor.GRAY + " joueurs")).setScore(4);
        obj.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + "" + getAliveTeams().size() + ChatColor.GRAY + " teams")).setScore(3);

        obj.getScore(Bukkit.getOfflinePlayer("")).setScore(2);

        obj.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + "" + formatter.format(minutesLeft) + ChatColor.GRAY + ":" + ChatColor.WHITE + formatter.format(secondsLeft))).setScore(1);
    }

    /**
     * Writes the given value straight into the tab-list Health score, without reading the player's
     * actual health.
     */
    public void setLife(Player entity, int life) {
        entity.setScoreboard(sb);
        sb.getObjective("Health").getScore(entity).setScore(life);
    }

    /**
     * Lists each team once if any member is online in survival mode, keeping the order of the
     * teams list. Players in other game modes do not keep their team alive.
     */
    private ArrayList<MoreDifficultiesTeam> getAliveTeams() {
        ArrayList<MoreDifficultiesTeam> aliveTeams = new ArrayList<>();

        for (MoreDifficultiesTeam t : teams) {
            for (Player p : t.getPlayers()) {
                if (p.isOnline() && p.getGameMode() == GameMode.SURVIVAL) {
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

    /**
     * Case-insensitive lookup by internal name. It returns the first match, or null when there is
     * none.
     */
    public MoreDifficultiesTeam getTeam(String name) {
        for (MoreDifficultiesTeam t : teams) {
            if (t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }

        return null;
    }

    /**
     * Case-insensitive lookup by kit name. It returns the first match, or null.
     */
    public MoreDifficultiesKits getKits(String name) {
        for (MoreDifficultiesKits k : kits) {
            if (k.getName().equalsIgnoreCase(name)) {
                return k;
            }
        }

        return null;
    }

    /**
     * Returns the first team whose member list contains the player, or null.
     */
    public MoreDifficultiesTeam getTeamForPlayer(Player p) {
        for (MoreDifficultiesTeam t : teams) {
            if (t.getPlayers().contains(p)) {
                return t;
            }
        }

        return null;
    }

    /**
     * Episode length in minutes from the config. A missing key reads as 0, which with the task's
     * 60 × L + 1 rule gives 1-second episodes.
     */
    public Integer getEpisodeLength() {
        return getConfig().getInt("episodeLength");
    }

    /**
     * Returns null for any key other than the two stored in onEnable.
     */
    public ConversationFactory getConversationFactory(String key) {
        if (cfs.containsKey(key)) {
            return cfs.get(key);
        }
        return null;
    }

    /**
     * Cut to at most 16 characters for the sidebar title. The default "More Difficulties" has 17,
     * so it shows as "More Difficultie".
     */
    public String getScoreboardName() {
        String scoreboardName = getConfig().getString("scoreboard", "More Difficulties");
        return scoreboardName.substring(0, Math.min(scoreboardName.length(), 16));
    }

    /**
     * Returns the live static list, so changes by callers affect the game directly.
     */
    public ArrayList<MoreDifficultiesTeam> getTeams() {
        return teams;
    }

    public ArrayList<MoreDifficultiesKits> getKits() {
        return kits;
    }

    public boolean isGameRunning() {
        return gameRunning;
    }

    /**
     * False until 30 seconds after a successful startGame.
     */
    public boolean isTakingDamage() {
        return damageIsOn;
    }

    /**
     * True only for names previously passed to addDead.
     */
    public boolean isPlayerDead(String name) {
        return deadlist.contains(name);
    }

    /**
     * Compares the first team found for each player using equals.
     */
    public boolean inSameTeam(Player pl, Player pl2) {
        return getTeamForPlayer(pl).equals(getTeamForPlayer(pl2));
    }
}
