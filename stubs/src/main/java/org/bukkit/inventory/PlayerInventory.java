// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.inventory;

public class PlayerInventory {
	private final ItemStack[] items = new ItemStack[36];

	public ItemStack getItem(int index) {
		return this.items[index];
	}

	public void setItem(int index, ItemStack item) {
		this.items[index] = item;
	}
}
