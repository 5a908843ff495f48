// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.inventory;

public class ItemStack {
	private final int amount;

	public ItemStack(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return this.amount;
	}
}
