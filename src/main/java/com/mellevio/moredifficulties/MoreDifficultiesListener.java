/*
 * Keeps the match's rules on players. A join kicks anyone recorded dead; otherwise it adds the
 * player to the scoreboard and, before the game and when allowed, gives a nether star.
 * Right-clicking that star before the game builds the kit menu. Clicks in the kit or team menu are
 * cancelled and turn into a kit choice or a conversation from the plug-in's factories. Damage to
 * players is dropped while the plug-in takes none and between teammates, and a death records the
 * name so the join check keeps that player out.
 */
package com.mellevio.moredifficulties;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.conversations.Conversation;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps dead players out, hands out the kit chooser, runs the kit and team menus and filters damage.
 */
public class MoreDifficultiesListener implements Listener {

	private MoreDifficulties plugin;

	public MoreDifficultiesListener(MoreDifficulties plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		if (plugin.isPlayerDead(p.getName())) {
			p.kickPlayer("You are dead.");
			return;
		}
		plugin.addToScoreboard(p);
		// The nether star opens the kit menu until the game starts.
		if (!plugin.isGameRunning() && plugin.getConfig().getBoolean("allow-kits", true)) {
			p.getInventory().addItem(new ItemStack(Material.NETHER_STAR));
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		if (plugin.isGameRunning() || e.getItem() == null || e.getItem().getType() != Material.NETHER_STAR) {
			return;
		}
		if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) {
			return;
		}
		ArrayList<MoreDifficultiesKits> kits = plugin.getKits();
		// The size rounds the kit count up to whole rows of nine: 9 kits give (9+8)/9*9 = 9 slots,
		// and 10 kits give 18/9*9 = 18.
		Inventory iv = plugin.getServer().createInventory(e.getPlayer(), (kits.size() + 8) / 9 * 9, "- Kits -");
		for (int i = 0; i < kits.size(); i++) {
			// The icon is a new stack of the kit's first item, never the kit's own stack.
			ItemStack is = new ItemStack(kits.get(i).getItem().get(0).getType());
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(kits.get(i).getChatColor() + kits.get(i).getName());
			is.setItemMeta(im);
			iv.setItem(i, is);
		}
		e.getPlayer().openInventory(iv);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		ItemStack is = e.getCurrentItem();
		// The menus are told apart only by their titles, so these strings must match the titles
		// the menus are opened with.
		if (e.getInventory().getName().equals("- Kits -")) {
			e.setCancelled(true);
			if (is != null) {
				// The icon's display name is colour code plus kit name, so stripping the codes
				// gives back the name to look up; a slot with no matching kit does nothing.
				MoreDifficultiesKits kit = plugin.getKits(ChatColor.stripColor(is.getItemMeta().getDisplayName()));
				if (kit != null) {
					kit.addPlayer(p);
					p.closeInventory();
				}
			}
		} else if (e.getInventory().getName().equals("- Teams -")) {
			e.setCancelled(true);
			// Raw slots count the top menu first, so slot 53 is the menu's own last slot, the
			// create-a-team button.
			if (e.getRawSlot() == 53) {
				p.closeInventory();
				plugin.getConversationFactory("teamPrompt").buildConversation(p).begin();
			} else if (is != null && is.getType() == Material.BEACON) {
				// Slot i holds the beacon of team i.
				p.closeInventory();
				Conversation c = plugin.getConversationFactory("playerPrompt").buildConversation(p);
				c.getContext().setSessionData("team", plugin.getTeams().get(e.getRawSlot()).getName());
				c.begin();
			}
		}
	}

	@EventHandler
	public void onEntityDamage(EntityDamageEvent e) {
		if (!(e.getEntity() instanceof Player)) {
			return;
		}
		final Player p = (Player) e.getEntity();
		// While the plug-in takes no damage, every hit on a player is cancelled, before any team
		// check.
		if (!plugin.isTakingDamage()) {
			e.setCancelled(true);
			return;
		}
		if (e instanceof EntityDamageByEntityEvent && ((EntityDamageByEntityEvent) e).getDamager() instanceof Player) {
			Player damager = (Player) ((EntityDamageByEntityEvent) e).getDamager();
			// The null check lets a damager in no team hurt anyone.
			if (plugin.getTeamForPlayer(damager) != null && plugin.inSameTeam(damager, p)) {
				e.setCancelled(true);
				return;
			}
		}
		// The health drops after this event, so the list is refreshed a tick later.
		Bukkit.getScheduler().runTaskLater(plugin, new BukkitRunnable() {
			@Override
			public void run() {
				plugin.updatePlayerListName(p);
			}
		}, 1L);
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		// The name is recorded before the kick, so a later join meets the check in onPlayerJoin.
		plugin.addDead(e.getEntity().getName());
		e.getEntity().kickPlayer("You are dead.");
	}

}
