// Stand-in for a Minecraft server running Bukkit: loads a plug-in and turns console lines into player events.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StubServer {
	public static void main(String[] args) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() });
		String main = null;
		List<String> commands = new ArrayList<String>();
		boolean inCommands = false;
		for (String line : new BufferedReader(new InputStreamReader(loader.getResourceAsStream("plugin.yml"))).lines().toArray(String[]::new)) {
			if (line.startsWith("main:")) {
				main = line.substring(5).trim();
			}
			inCommands = line.equals("commands:") || inCommands && line.startsWith(" ");
			if (inCommands && line.matches("  \\w+:")) {
				commands.add(line.trim().replace(":", ""));
			}
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		PluginManager events = Bukkit.getServer().getPluginManager();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split(" +");
			try {
				switch (words[0]) {
				case "join":
					// Joining fires no event, unlike Bukkit, which fires PlayerJoinEvent.
					Bukkit.getServer().getOnlinePlayers().add(new Player(words[1], 20, new Location(new Block(Material.AIR, Biome.PLAINS))));
					break;
				case "move":
					Location to = new Location(new Block(Material.valueOf(words[3].toUpperCase()), Biome.valueOf(words[2].toUpperCase())));
					Player mover = player(words[1]);
					events.callEvent(new PlayerMoveEvent(mover, mover.getLocation(), to));
					mover.teleport(to);
					break;
				case "hold":
					events.callEvent(new PlayerItemHeldEvent(player(words[1]), Integer.parseInt(words[2])));
					break;
				case "damage":
					Player hurt = player(words[1]);
					events.callEvent(new EntityDamageEvent(hurt, Double.parseDouble(words[2])));
					// Damage and healing are applied whatever the handlers do, whereas Bukkit
					// skips the change when a handler cancels the event.
					hurt.setHealth(Math.max(0, hurt.getHealth() - Double.parseDouble(words[2])));
					break;
				case "heal":
					Player healed = player(words[1]);
					events.callEvent(new EntityRegainHealthEvent(healed, Double.parseDouble(words[2])));
					healed.setHealth(Math.min(healed.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(), healed.getHealth() + Double.parseDouble(words[2])));
					break;
				case "give":
					int amount = Integer.parseInt(words[3]);
					player(words[1]).getInventory().setItem(Integer.parseInt(words[2]), amount == 0 ? null : new ItemStack(amount));
					break;
				case "close":
					events.callEvent(new InventoryCloseEvent(player(words[1])));
					break;
				case "quit":
					Player leaver = player(words[1]);
					events.callEvent(new PlayerQuitEvent(leaver));
					Bukkit.getServer().getOnlinePlayers().remove(leaver);
					break;
				default:
					if (commands.contains(words[0])) {
						plugin.onCommand(System.out::println, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
					} else {
						System.out.println("Unknown command");
					}
				}
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}
		plugin.onDisable();
	}

	private static Player player(String name) {
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		throw new IllegalArgumentException("No online player " + name);
	}
}
