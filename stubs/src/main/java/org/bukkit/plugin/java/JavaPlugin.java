// Stand-in for the Bukkit API's JavaPlugin, not the real one: a plug-in's name, data folder, config and resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	private Server server;
	private String name;
	private ClassLoader loader;
	private FileConfiguration config;

	// Called by the loader before onEnable.
	public void init(Server server, String name, ClassLoader loader) {
		this.server = server;
		this.name = name;
		this.loader = loader;
	}

	public Server getServer() {
		return server;
	}

	/**
	 * Gives a plain named Logger, unlike Bukkit's PluginLogger, which prefixes each message with
	 * the plug-in's name.
	 */
	public Logger getLogger() {
		return Logger.getLogger("Minecraft." + name);
	}

	public File getDataFolder() {
		return new File("plugins", name);
	}

	public void saveDefaultConfig() {
		File file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) {
			try (InputStream in = loader.getResourceAsStream("config.yml")) {
				getDataFolder().mkdirs();
				Files.copy(in, file.toPath());
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			try (InputStream in = loader.getResourceAsStream("config.yml")) {
				config = new FileConfiguration(new File(getDataFolder(), "config.yml"), in);
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return config;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
