// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
	private final List<Player> onlinePlayers = new CopyOnWriteArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager();

	/**
	 * Returns a mutable list that join and quit edit; Bukkit returns a read-only view.
	 */
	public List<Player> getOnlinePlayers() {
		return this.onlinePlayers;
	}

	public PluginManager getPluginManager() {
		return this.pluginManager;
	}
}
