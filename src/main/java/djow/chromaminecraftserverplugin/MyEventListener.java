/*
 * Bridges Bukkit game events to the Server. Each handler runs at MONITOR priority, so it only
 * observes the final outcome of the event. It reduces the event to a player name plus a small
 * value and calls the matching Server method. Server then queues that value on the player's client
 * connection if one is registered, so events for players without a connected client are dropped
 * there. Movement becomes biome and liquid transitions, damage and healing become a health ratio,
 * and closing an inventory becomes a snapshot of hotbar stack sizes.
 */
package djow.chromaminecraftserverplugin;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public final class MyEventListener implements Listener {

	private Server server;
	/**
	 * Number of hotbar slots (indices 0 to 8), each sent as one byte in an inventory event.
	 */
	public static final int HOTKEY_SIZE = 9;

	public MyEventListener(Server server) {
		this.server = server;
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void playerDisconnected(PlayerQuitEvent event){
		server.onPlayerQuit(event.getPlayer().getName());
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerMove(PlayerMoveEvent event) {
		Block newBlock = event.getTo().getBlock();
		Block oldBlock = event.getFrom().getBlock();
		@SuppressWarnings("deprecation")
		Biome oldBiome = oldBlock.getBiome();
		@SuppressWarnings("deprecation")
		Biome newBiome = newBlock.getBiome();
		Player player = event.getPlayer();
		
		// Biomes are compared by name, so only a move across a biome border produces an event, not
		// every step.
		if (!oldBiome.name().equals(newBiome.name()))
			server.onBiomeChange(player.getName(), newBiome.name());
		
		// Only transitions are reported: a move from water to water sends nothing.
		if (newBlock.getType() == Material.WATER && oldBlock.getType() != Material.WATER)
			server.onTerrainChange(player.getName(), Server.WATER);
		
		// Moving from water straight into lava still reports LAVA, because the old block was not
		// lava.
		if (newBlock.getType() == Material.LAVA && oldBlock.getType() != Material.LAVA)
			server.onTerrainChange(player.getName(), Server.LAVA);

		// Leaving any liquid for a non-liquid block reports NON_LIQUID once.
		if (!newBlock.isLiquid() && oldBlock.isLiquid())
			server.onTerrainChange(player.getName(), Server.NON_LIQUID);
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onHeldItemChanged(PlayerItemHeldEvent event)
	{
		int slot = event.getNewSlot();
		Player player = event.getPlayer();
		server.onHotKeySelected(player.getName(), slot);
	}
	
	@EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
	public void onDamage(EntityDamageEvent event)
	{
		if (event.getEntity() instanceof Player)
		{
			Player player = (Player)event.getEntity();
			// getHealth still returns the value before this damage, so the final damage is
			// subtracted first. For example, 14 health, 4 damage and 20 max health gives (14 - 4)
			// / 20 = 0.5.
			server.onHealthChange(player.getName(), (player.getHealth() - event.getFinalDamage()) / player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
		}
	}
	
	@EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
	public void onHealth(EntityRegainHealthEvent event)
	{
		if (event.getEntity() instanceof Player)
		{
			Player player = (Player)event.getEntity();
			// Healing adds the regained amount to the pre-event health before dividing by max
			// health, so 10 health plus 5 regained with 20 max gives 0.75.
			server.onHealthChange(player.getName(), (player.getHealth() + event.getAmount()) / player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
		}
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onInventoryClose(InventoryCloseEvent event)
	{
		if (event.getPlayer() instanceof Player)
		{
			Player player = (Player)event.getPlayer();
			// Empty slots stay 0; other slots hold their stack count, so the client sees how many
			// items sit behind each hotbar key.
			byte[] hotkeys = new byte[HOTKEY_SIZE];
			for (int i = 0; i < HOTKEY_SIZE; i++)
			{
				ItemStack item = player.getInventory().getItem(i);
				if (item != null)
					hotkeys[i] = (byte)item.getAmount();
			}
			server.onInventoryChange(player.getName(), hotkeys);
		}
	}
}
