/*
 * Checks Toolkit.login against servers of each kind started by startServer, and the P2P login of
 * RemoteServer through the directory that p2pDirectory writes. The last argument of addServer is
 * the stored server type. With 0, login finds the type and saves it. With a non-zero type, login
 * succeeds or fails depending on how that type matches the server's kind. Each check uses a new
 * ServerManager.
 */
package com.ralleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralleto.LiveTestBase;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.sdk.ServerManager;

import org.junit.Test;


public class LoginTest extends LiveTestBase {

	@Test
	public void typeZeroFindsTheServerTypeAndSavesIt() throws Exception {
		RemoteServer crystal = addServer("1", "127.0.0.1", startServer("CRYSTAL", "Door,1,1,1,7,1").getPort(), "secret", 0);
		RemoteServer titan = addServer("2", "127.0.0.1", startServer("TITAN").getPort(), "secret", 0);
		RemoteServer console = addServer("3", "127.000.000.001", startServer("MAINCONSOLE_LIVEVIEWER").getPort(), "secret", 0);

		assertTrue(Toolkit.login(new ServerManager(), crystal));
		assertTrue(Toolkit.login(new ServerManager(), titan));
		assertTrue(Toolkit.login(new ServerManager(), console));
		// Found types: CRYSTAL saves 5, TITAN 2 and MAINCONSOLE_LIVEVIEWER 1.
		assertEquals(5, crystal.getServerType());
		assertEquals(2, titan.getServerType());
		assertEquals(1, console.getServerType());

		Toolkit.nuApp.serverList.clear();
		// After the list is reloaded through onCreate, the first server still has type 5, so the
		// found type is stored and not only kept in memory.
		Toolkit.nuApp.onCreate();
		assertEquals(5, Toolkit.nuApp.serverList.get(0).getServerType());
	}

	@Test
	public void knownTypesLogInAsTheirKind() throws Exception {
		int console = startServer("MAINCONSOLE_LIVEVIEWER").getPort();
		int crystal = startServer("CRYSTAL").getPort();

		// Type 4 logs in to a MAINCONSOLE_LIVEVIEWER server.
		assertTrue(Toolkit.login(new ServerManager(), addServer("1", "127.0.0.1", console, "secret", 4)));
		RemoteServer titan = addServer("2", "127.0.0.1", crystal, "secret", 2);
		assertTrue(Toolkit.login(new ServerManager(), titan));
		// Type 2 logs in to a CRYSTAL server, and the stored type then becomes 5.
		assertEquals(5, titan.getServerType());
		// Type 1 against the CRYSTAL server fails.
		assertFalse(Toolkit.login(new ServerManager(), addServer("3", "127.0.0.1", crystal, "secret", 1)));
	}

	@Test
	public void wrongPasswordAndBadHostFail() throws Exception {
		int port = startServer("CRYSTAL").getPort();

		// A wrong password, a host with a trailing space and a null host each fail. The failed
		// type-0 login leaves the first server's stored type at 0.
		assertFalse(Toolkit.login(new ServerManager(), addServer("1", "127.0.0.1", port, "wrong", 0)));
		assertFalse(Toolkit.login(new ServerManager(), addServer("2", "127.0.0.1 ", port, "secret", 5)));
		assertFalse(Toolkit.login(new ServerManager(), addServer("3", null, port, "secret", 5)));
		assertEquals(0, Toolkit.nuApp.serverList.get(0).getServerType());
	}

	@Test
	public void p2pLogsInThroughTheDirectory() throws Exception {
		int port = startServer("MAINCONSOLE_LIVEVIEWER", "Door,1,1,1").getPort();
		p2pDirectory("S1", port);

		RemoteServer known = p2pServer("S1");
		RemoteServer unknown = p2pServer("S2");
		// S1 is in the directory, so login succeeds with NAT type relay and takes manager index 0.
		// S2 is not, so its login fails and its index stays -1.
		assertTrue(known.login(Toolkit.nuApp));
		assertEquals("relay", Toolkit.nattype);
		assertEquals(0, known.getServerManagerIndex());
		assertFalse(unknown.login(Toolkit.nuApp));
		assertEquals(-1, unknown.getServerManagerIndex());

		// Logout stops P2P and sets the manager index back to -1.
		known.logout(Toolkit.nuApp);
		assertFalse(known.P2pIsStart());
		assertEquals(-1, known.getServerManagerIndex());
	}

	/**
	 * Registers in nuApp.serverList a server known only by sid, with no host or port, logging in
	 * as admin with password secret.
	 */
	private static RemoteServer p2pServer(String sid) {
		RemoteServer rs = new RemoteServer();
		rs.setServerInfo(null, null, 0, 0, null, null, 1, sid, sid, "admin", "secret", true, sid, 0);
		Toolkit.nuApp.serverList.add(rs);
		return rs;
	}
}
