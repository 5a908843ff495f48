// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.attribute;

public enum Attribute {
	GENERIC_MAX_HEALTH
}
