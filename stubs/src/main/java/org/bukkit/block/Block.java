// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private final Material type;
	private final Biome biome;

	public Block(Material type, Biome biome) {
		this.type = type;
		this.biome = biome;
	}

	public Material getType() {
		return this.type;
	}

	public Biome getBiome() {
		return this.biome;
	}

	public boolean isLiquid() {
		return this.type == Material.WATER || this.type == Material.LAVA;
	}
}
