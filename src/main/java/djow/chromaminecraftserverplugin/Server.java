/*
 * Runs a TCP accept loop on a background thread that pairs each incoming socket with an online
 * player. It keeps one ServerClientConnection per player name in socketMap. The on* methods are
 * called by the event listener and only enqueue an event when that player has a registered
 * connection. init must be called to start accepting. uninit stops every connection and closes the
 * listening socket, which ends the loop. Connections remove themselves through clientDisconnected
 * when their writer thread ends.
 */
package djow.chromaminecraftserverplugin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

/**
 * This is a server that listens for player connections and then forwards various events, such as: biome changes, terrain changes, held item changes
 */
public class Server {
	public static final int PORT = 25566;
	/**
	 * Terrain codes sent as the payload of a TERRAIN_EVENT.
	 */
	public final static int NON_LIQUID = 0;
	public final static int WATER = 1;
	public final static int LAVA = 2;
	/**
	 * Each event reaches the client as one of these type bytes followed by its payload.
	 */
	public final static byte INVENTORY_EVENT = 0;
	public final static byte BIOME_EVENT = 1;
	public final static byte TERRAIN_EVENT = 2;
	public final static byte HOTKEY_EVENT = 3;
	public final static byte HEALTH_EVENT = 4;
	/**
	 * Once false, the accept loop stops, and an IOException caused by closing the socket is not
	 * reported as an error.
	 */
	private boolean running;
	/**
	 * Keyed by the player's name as the game reports it. It is concurrent because the accept
	 * thread, event handlers and connection threads all change it.
	 */
	private ConcurrentHashMap<String, ServerClientConnection> socketMap = new ConcurrentHashMap<String, ServerClientConnection>();
	private ServerSocket serverSocket;

	public Server()
	{

	}

	public void init()
	{
		this.running = true;
		Thread serverThread = new Thread(this.server, "Razer Chroma Event Forwarder");
		serverThread.start();
	}

	public String getConnectedPlayers()
	{
		String output = "";
		int count = 0;
		for(String p : this.socketMap.keySet())
		{
			output += p + " ";
			count++;
		}
		// With two connected players, the result is the count line followed by both names, each
		// with a trailing space.
		String summary = "There are " + count + " players connected:\n";
		return summary + output; 
	}

	public void uninit()
	{
		// Cleared before the socket is closed, so that the accept loop treats the resulting
		// exception as a shutdown rather than printing an error.
		this.running = false;
		for(ServerClientConnection cc : this.socketMap.values())
		{
			cc.stop();
		}
		this.socketMap.clear();
		if(this.serverSocket != null)
		{
			try {
				this.serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void clientDisconnected(String playerName, ServerClientConnection connection)
	{
		// The two-argument remove only drops the entry if it still maps to this connection. A
		// connection that ends after being replaced by a reconnect therefore does not remove its
		// successor.
		if(this.socketMap.remove(playerName, connection))
		{
			System.out.println(playerName + " has lost connection to the Chroma Server");
		}
	}
	public void onPlayerQuit(String playerName) {
		if(this.socketMap.containsKey(playerName))
		{
			// Stopping closes the socket; the connection's own thread later calls
			// clientDisconnected, which finds the entry gone and does nothing.
			this.socketMap.get(playerName).stop();
			this.socketMap.remove(playerName);
			System.out.println(playerName + " has disconnected from the Chroma Server");
		}
	}
	
	public void onInventoryChange(String playerName, byte[] hotkeys) {
		if(this.socketMap.containsKey(playerName))
		{
			ServerClientConnection s = this.socketMap.get(playerName);
			// Inner event classes need an enclosing instance, so each event is bound to the
			// connection whose writer it will use.
			s.enqueueEventChange(s.new InventoryEvent(hotkeys));
		}
	}
	
	public void onBiomeChange(String playerName, String biome) {
		if(this.socketMap.containsKey(playerName))
		{
			ServerClientConnection s = this.socketMap.get(playerName);
			s.enqueueEventChange(s.new BiomeChangeEvent(biome));
		}
	}

	public void onTerrainChange(String playerName, int material) {
		if(this.socketMap.containsKey(playerName))
		{
			ServerClientConnection s = this.socketMap.get(playerName);
			s.enqueueEventChange(s.new TerrainChangeEvent(material));
		}
	}

	public void onHotKeySelected(String playerName, int slot) {
		if(this.socketMap.containsKey(playerName))
		{
			ServerClientConnection s = this.socketMap.get(playerName);
			s.enqueueEventChange(s.new HotKeySelectedEvent(slot));
		}
	}

	public void onHealthChange(String playerName, double healthRatio) {
		if(this.socketMap.containsKey(playerName))
		{
			ServerClientConnection s = this.socketMap.get(playerName);
			s.enqueueEventChange(s.new HealthChangeEvent(healthRatio));
		}
	}

	private Runnable server = new Runnable()
	{
		public void run()
		{ 
			try
			{
				// Because the socket is opened on this thread, a bind failure is only printed by
				// the catch below, and init still returns normally.
				Server.this.serverSocket = new ServerSocket(PORT);  
				System.out.println("Chroma Server Opened on port " + PORT);
				while(Server.this.running)
				{
					Socket connectionSocket = Server.this.serverSocket.accept(); //This line will block until a connection has been obtained 
					String connectionIP = connectionSocket.getRemoteSocketAddress().toString();
					// Keeps only the text before the first colon, so the port number is not
					// logged.
					connectionIP = connectionIP.substring(0, connectionIP.indexOf(":"));
					System.out.println(connectionIP + " is trying to connect to Chroma Plugin Server!");
					BufferedInputStream bis = new BufferedInputStream(connectionSocket.getInputStream());
					// The 2000 ms read timeout keeps a client that never sends its name from
					// holding up the accept loop. A timeout arrives as an IOException in the catch
					// below.
					connectionSocket.setSoTimeout(2000);
					String playerName = "";
					try
					{
						// A single read of up to 100 bytes is taken as the name; trim strips the
						// unused zero bytes and any surrounding whitespace.
						byte[] nameBytes = new byte[100];
						bis.read(nameBytes);
						playerName = (new String(nameBytes)).trim();
					}
					catch(IOException e)
					{
						System.out.println(connectionIP + " timed out trying to get player name.");
						connectionSocket.close();
						continue;
					}
					boolean valid = false;
					for(Player p : Bukkit.getServer().getOnlinePlayers())
					{
						// Matching ignores case, but the map key uses the player's own spelling,
						// so game events, which pass getName, find the entry.
						if(p.getName().equalsIgnoreCase(playerName))
						{
							System.out.println(connectionIP  + " is a player (" + p.getName() + "), connection accepted!");
							ServerClientConnection connection = new ServerClientConnection(connectionSocket, p.getName(), Server.this);
							// put returns any earlier connection for this name, which is stopped
							// so that a player never has two active writers.
							ServerClientConnection previous = Server.this.socketMap.put(p.getName(), connection);
							if(previous != null)
							{
								System.out.println(p.getName() + " was already found, reconnecting...");
								previous.stop();
							}
							connection.start(p.getName() + " chroma client thread");
							// Queues the current biome and health so the client starts with the
							// present state instead of waiting for the next change.
							Server.this.onBiomeChange(p.getName(), (p.getLocation().getBlock().getBiome().name()));
							Server.this.onHealthChange(p.getName(), p.getHealth() / p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
							valid = true;
							break;
						}
					}
					if(!valid)
					{
						System.out.println(connectionSocket.getRemoteSocketAddress().toString() +  " is not a player(" + playerName + "), connection closed!");
						connectionSocket.close();
					}
				}
			}
			catch(IOException e)
			{
				// An exception while running is a real error; after uninit it is only the closed
				// socket ending accept.
				if(Server.this.running)
					System.out.println("Chroma Server error: " + e.getMessage());
			}
			System.out.println("Chroma Server Closed");
		}
	};
}
