/*
 * Runs the stub server with the compiled plug-in on a background thread for each test. Console
 * lines reach it through a pipe that replaces System.in, and System.out is captured. Each test
 * types a join, connects over TCP with the player's name as the handshake and checks the opening
 * messages. It then drives events from the console and compares the exact bytes the client reads.
 */
package djow.chromaminecraftserverplugin;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.StubServer;

public class ChromaPluginTest {

	private PipedOutputStream console;
	private ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Thread minecraft;

	@Before
	public void start() throws Exception {
		PipedInputStream in = new PipedInputStream();
		this.console = new PipedOutputStream(in);
		System.setIn(in);
		System.setOut(new PrintStream(this.output, true));
		this.minecraft = new Thread(() -> {
			try {
				StubServer.main(new String[] { "target/classes" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		this.minecraft.start();
	}

	@After
	public void stop() throws Exception {
		if (this.minecraft.isAlive())
			type("stop");
		// Joining waits for onDisable, so the port is released before the next test starts its own
		// server.
		this.minecraft.join();
	}

	private void type(String line) throws Exception {
		this.console.write((line + "\n").getBytes());
		this.console.flush();
		// A fixed pause lets the server thread handle the line and send its messages before the
		// test reads output or bytes.
		Thread.sleep(300);
	}

	private DataInputStream connect(String name) throws Exception {
		// Retries every 100 ms for 31 attempts, about 3 s, because the server may not be listening
		// yet.
		for (int tries = 0; ; tries++) {
			try {
				Socket socket = new Socket("localhost", Server.PORT);
				socket.setSoTimeout(3000);
				socket.getOutputStream().write(name.getBytes());
				return new DataInputStream(socket.getInputStream());
			} catch (ConnectException e) {
				if (tries == 30)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	private DataInputStream joinAndConnect(String name) throws Exception {
		type("join " + name);
		// The name is upper-cased, so the server must match the handshake to the online player
		// regardless of case.
		DataInputStream client = connect(name.toUpperCase());
		// An accepted client first gets the player's biome, PLAINS after join, then the health
		// ratio, 20 of 20 giving 1.0.
		expect(client, biome("PLAINS"));
		expect(client, health(1.0));
		return client;
	}

	private static void expect(DataInputStream client, byte[] bytes) throws Exception {
		byte[] read = new byte[bytes.length];
		client.readFully(read);
		assertArrayEquals(bytes, read);
	}

	private static byte[] biome(String name) {
		return ("\1" + name).getBytes();
	}

	private static byte[] health(double ratio) {
		// Nine bytes: the event byte, then the ratio as a big-endian double, which is ByteBuffer's
		// default order.
		return ByteBuffer.allocate(9).put(Server.HEALTH_EVENT).putDouble(ratio).array();
	}

	@Test
	public void handshakeAcceptsOnlinePlayersOnly() throws Exception {
		joinAndConnect("Alice");
		assertEquals(-1, connect("Nobody").read());
		type("stop");
		this.minecraft.join();
		try {
			new Socket("localhost", Server.PORT);
			fail("port still open");
		} catch (ConnectException e) {
		}
		try (ServerSocket taken = new ServerSocket(Server.PORT)) {
			start();
			Thread.sleep(500);
			type("stop");
			this.minecraft.join();
		}
		assertTrue(this.output.toString().contains("Chroma Server error: Address already in use"));
	}

	@Test
	public void moveSendsBiomeAndTerrainChanges() throws Exception {
		DataInputStream client = joinAndConnect("Bob");
		type("move Bob DESERT STONE");
		type("move Bob DESERT WATER");
		type("move Bob DESERT LAVA");
		type("move Bob FOREST STONE");
		// The first move sends only the biome, since AIR and STONE are both non-liquid. Water then
		// gives 2,1 and lava 2,2. The last move sends FOREST before the terrain byte 0.
		expect(client, biome("DESERT"));
		expect(client, new byte[] { 2, 1, 2, 2 });
		expect(client, biome("FOREST"));
		expect(client, new byte[] { 2, 0 });
	}

	@Test
	public void holdSendsSlot() throws Exception {
		DataInputStream client = joinAndConnect("Carol");
		type("hold Carol 4");
		expect(client, new byte[] { 3, 4 });
		// None of these ten slot events is read by the client. A chroma reply within the pause
		// shows they did not stall the console thread.
		type("hold Carol 5\n".repeat(10).trim());
		type("hold Carol 6\nchroma");
		assertTrue("console waits on queued events", this.output.toString().contains("There are 1 players"));
	}

	@Test
	public void damageAndHealSendHealthRatio() throws Exception {
		DataInputStream client = joinAndConnect("Dave");
		type("damage Dave 5");
		type("heal Dave 2.5");
		// The events fire before the stub changes health, so the ratio is computed from the event
		// amount: (20 - 5) / 20 = 0.75, then (15 + 2.5) / 20 = 0.875.
		expect(client, health(0.75));
		expect(client, health(0.875));
	}

	@Test
	public void closeSendsHotbarCounts() throws Exception {
		DataInputStream client = joinAndConnect("Erin");
		type("give Erin 0 3");
		type("give Erin 8 64");
		type("give Erin 9 5");
		type("close Erin");
		// Type byte 0 is followed by the counts of slots 0 to 8; slot 9 is left out and empty
		// slots count 0.
		expect(client, new byte[] { 0, 3, 0, 0, 0, 0, 0, 0, 0, 64 });
	}

	@Test
	public void quitEndsStream() throws Exception {
		DataInputStream client = joinAndConnect("Fred");
		type("quit Fred");
		assertEquals(-1, client.read());
		type("chroma");
		assertTrue(this.output.toString().contains("There are 0 players connected:"));
	}

	@Test
	public void commandListsConnectedPlayersUntilClientLeaves() throws Exception {
		DataInputStream client = joinAndConnect("Gina");
		type("chroma");
		assertTrue(this.output.toString().contains("There are 1 players connected:\nGina "));
		client.close();
		// Two events are sent because a write to a socket the peer has closed may still succeed;
		// only a failed write shows the client is gone.
		type("hold Gina 1");
		type("hold Gina 2");
		type("chroma");
		assertTrue(this.output.toString().contains("There are 0 players connected:"));
	}
}
