// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

public final class Bukkit {
	private static final Server server = new Server();

	public static Server getServer() {
		return server;
	}
}
