// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRegainHealthEvent {
	private final Entity entity;
	private final double amount;

	public EntityRegainHealthEvent(Entity entity, double amount) {
		this.entity = entity;
		this.amount = amount;
	}

	public Entity getEntity() {
		return this.entity;
	}

	public double getAmount() {
		return this.amount;
	}
}
