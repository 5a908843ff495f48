// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent {
	private final Entity entity;
	private final double damage;

	public EntityDamageEvent(Entity entity, double damage) {
		this.entity = entity;
		this.damage = damage;
	}

	public Entity getEntity() {
		return this.entity;
	}

	/**
	 * Returns the raw damage; Bukkit applies armor and other modifiers first.
	 */
	public double getFinalDamage() {
		return this.damage;
	}
}
