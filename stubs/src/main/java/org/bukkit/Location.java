// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	/**
	 * Holds one fixed block, unlike Bukkit, whose getBlock looks up the world.
	 */
	private final Block block;

	public Location(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return this.block;
	}
}
