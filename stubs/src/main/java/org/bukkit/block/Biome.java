// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.block;

public enum Biome {
	PLAINS, DESERT, OCEAN, FOREST, JUNGLE, TAIGA, SWAMP, SNOWY_TUNDRA
}
