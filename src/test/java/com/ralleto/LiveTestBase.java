package com.ralleto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.util.Toolkit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RecordingServer;

/**
 * Starts stand-in recording servers and adds servers to the app; logs out and stops all after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {
	protected final List<RecordingServer> recordingServers = new ArrayList<RecordingServer>();

	protected RecordingServer startServer(String kind, String... cameras) throws IOException {
		RecordingServer server = new RecordingServer(0, kind, "admin", "secret", cameras).start();
		recordingServers.add(server);
		return server;
	}

	/** Points the P2P stand-in's directory at this machine: the server id at a local port. */
	protected static void p2pDirectory(String sid, int port) throws IOException {
		File directory = File.createTempFile("p2p", ".properties");
		try (FileWriter out = new FileWriter(directory)) {
			out.write(sid + "=127.0.0.1:" + port + ":relay\n");
		}
		System.setProperty("nup2p.directory", directory.getPath());
	}

	/** A saved server that is reached directly. */
	protected static RemoteServer addServer(String id, String host, int port, String password, int serverType) {
		RemoteServer rs = new RemoteServer();
		rs.setServerInfo("server " + id, host, port, 0, "admin", password, 0, null, null, null, null, true, id, serverType);
		Toolkit.nuApp.serverList.add(rs);
		return rs;
	}

	protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
		await(what, 20, condition);
	}

	/** Runs the main looper until the condition holds. */
	protected static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
		}
	}

	@After
	public void stopAll() throws IOException {
		for (RemoteServer rs : Toolkit.nuApp.serverList) {
			rs.logout(Toolkit.nuApp);
		}
		for (RecordingServer server : recordingServers) {
			server.close();
		}
		Toolkit.isSingleView = false;
	}
}
