/*
 * Owns one Server for the plugin's whole lifetime: it is initialised on enable, then wrapped in a
 * MyEventListener so Bukkit events reach it, and uninitialised on disable.
 */
package djow.chromaminecraftserverplugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the Chroma server when the plug-in is enabled, and lists its connected players on command
 */
public class ChromaPlugin extends JavaPlugin {

	private Server server;

	@Override
	public void onEnable() {
		this.server = new Server();
		this.server.init();
		getServer().getPluginManager().registerEvents(new MyEventListener(this.server), this);
	}

	@Override
	public void onDisable() {
		this.server.uninit();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The label and arguments are ignored, so every command gets this same reply.
		sender.sendMessage(this.server.getConnectedPlayers());
		return true;
	}
}
