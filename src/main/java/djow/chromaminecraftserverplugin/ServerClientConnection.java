/*
 * Owns one client socket and a worker thread that writes a player's events to it in order. Event
 * handlers enqueue small Runnables under the queue's lock. The worker polls until something
 * arrives, then runs the Runnables one by one; each writes a type byte and a payload, then
 * flushes. A failed write or a call to stop clears clientConnected. That ends the worker loop,
 * closes the socket and tells Server to drop this connection.
 */
package djow.chromaminecraftserverplugin;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A thread for communicating a player's minecraft events to a client
 */
public class ServerClientConnection implements Runnable{

	private BufferedOutputStream eventWriter;
	private Socket socket;
	private ArrayList<Runnable> queue;
	/**
	 * Shared by the worker thread, the event Runnables and stop; false ends the worker loop.
	 */
	private boolean clientConnected;
	private String playerName;
	private Server server;
	public ServerClientConnection(Socket connectionSocket, String playerName, Server server) {
		this.socket = connectionSocket;
		this.queue = new ArrayList<Runnable>();
		this.clientConnected = true;
		this.playerName = playerName;
		this.server = server;
		try {
			this.eventWriter = new BufferedOutputStream(connectionSocket.getOutputStream());
			this.eventWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must be called once after construction; events queued before then wait until the worker
	 * starts.
	 */
	public void start(String threadName)
	{
		Thread t = new Thread(this, threadName);
		t.start();
	}

	public void stop()
	{
		this.clientConnected = false;
		try {
			this.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class InventoryEvent implements Runnable {
		byte[] hotkeys;
		public InventoryEvent(byte[] hotkeys) {
			this.hotkeys = hotkeys;
		}
		public void run() {
			try {
				
				// The payload is the HOTKEY_SIZE stack counts, one byte each, in slot order.
				ServerClientConnection.this.eventWriter.write(Server.INVENTORY_EVENT);
				ServerClientConnection.this.eventWriter.write(this.hotkeys);
				ServerClientConnection.this.eventWriter.flush();
			} catch (IOException e) {
				ServerClientConnection.this.clientConnected = false;
			}
		}
	}

	public class BiomeChangeEvent implements Runnable {

		String biome;
		public BiomeChangeEvent(String biome)
		{
			this.biome = biome;
		}
		public void run() {
			try {
				ServerClientConnection.this.eventWriter.write(Server.BIOME_EVENT);
				// The name bytes use the platform default charset and follow the type byte
				// directly.
				ServerClientConnection.this.eventWriter.write(this.biome.getBytes());
				ServerClientConnection.this.eventWriter.flush();
			} catch (IOException e) {
				ServerClientConnection.this.clientConnected = false;
			}
		}
	}

	public class TerrainChangeEvent implements Runnable {

		int material;
		public TerrainChangeEvent(int material)
		{
			this.material = material;
		}
		
		public void run() {
			try {
				ServerClientConnection.this.eventWriter.write(Server.TERRAIN_EVENT);
				// write(int) sends only the low eight bits, which is enough for the terrain codes
				// 0 to 2.
				ServerClientConnection.this.eventWriter.write(this.material);
				ServerClientConnection.this.eventWriter.flush();
			} catch (IOException e) {
				ServerClientConnection.this.clientConnected = false;
			}
		}
	}

	public class HotKeySelectedEvent implements Runnable {

		int slot;
		public HotKeySelectedEvent(int slot)
		{
			this.slot = slot;
		}
		
		public void run() {
			try {
				ServerClientConnection.this.eventWriter.write(Server.HOTKEY_EVENT);
				// The slot, 0 to 8, fits in the single low byte that write(int) sends.
				ServerClientConnection.this.eventWriter.write(this.slot);
				ServerClientConnection.this.eventWriter.flush();
			} catch (IOException e) {
				ServerClientConnection.this.clientConnected = false;
			}
		}
	}

	public class HealthChangeEvent implements Runnable {

		double health;
		public HealthChangeEvent(double ratio)
		{
			this.health = ratio;
		}
		
		public void run() {
			try {
				ServerClientConnection.this.eventWriter.write(Server.HEALTH_EVENT);
				// ByteBuffer is big-endian by default, so the ratio goes out as eight bytes, most
				// significant first.
				ServerClientConnection.this.eventWriter.write(ByteBuffer.allocate(8).putDouble(this.health).array());
				ServerClientConnection.this.eventWriter.flush();
			} catch (IOException e) {
				ServerClientConnection.this.clientConnected = false;
			}
		}
	}

	public void enqueueEventChange(Runnable r)
	{
		synchronized(this.queue)
		{
			this.queue.add(r);
		}
	}

	public void run() {
		
		while(this.clientConnected)
		{
			// Polls every millisecond, since enqueueEventChange adds without notifying the worker.
			while(this.queue.isEmpty() && this.clientConnected)
			{
				try
				{
					Thread.sleep(1);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if(this.clientConnected)
			{
				synchronized(this.queue)
				{
					// Drains everything queued while holding the lock; the timed wait releases it
					// during each pause so handlers can keep adding events.
					while(!this.queue.isEmpty())
					{
						this.queue.remove(0).run();
						try
						{
							this.queue.wait(100); // pause 100 ms between events, letting events be queued
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		// The loop only exits once clientConnected is false. stop then closes the socket, and
		// clientDisconnected removes the map entry only if it still points to this object.
		if(!this.clientConnected)
		{
			this.stop();
			this.server.clientDisconnected(this.playerName, this);
		}
		
	}
}
