// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.attribute;

public class AttributeInstance {
	private final double value;

	public AttributeInstance(double value) {
		this.value = value;
	}

	public double getValue() {
		return this.value;
	}
}
