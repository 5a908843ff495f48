// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity {
	private final String name;
	private final AttributeInstance maxHealth;
	private final PlayerInventory inventory = new PlayerInventory();
	private double health;
	private Location location;

	public Player(String name, double maxHealth, Location location) {
		this.name = name;
		this.maxHealth = new AttributeInstance(maxHealth);
		this.health = maxHealth;
		this.location = location;
	}

	public String getName() {
		return this.name;
	}

	public double getHealth() {
		return this.health;
	}

	/**
	 * There is no range check here; Bukkit throws outside 0 to max health.
	 */
	public void setHealth(double health) {
		this.health = health;
	}

	/**
	 * Ignores its argument and always returns max health, unlike Bukkit.
	 */
	public AttributeInstance getAttribute(Attribute attribute) {
		return this.maxHealth;
	}

	public Location getLocation() {
		return this.location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public PlayerInventory getInventory() {
		return this.inventory;
	}
}
