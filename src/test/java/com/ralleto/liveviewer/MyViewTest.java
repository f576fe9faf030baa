/*
 * Builds a My View from a crystal server camera and a main console camera, each on its own local
 * RecordingServer. The first test logs it in, streams from both, checks that
 * Toolkit.getMyViewServerAndCamera picks server and handle by camera position, and checks that
 * logoutMyView clears every session and flag. The second test keeps the console down so it lands
 * in the retry list, checks that a second retry request starts no new thread, then brings the
 * server back and expects a recovery alert whose button logs the My View out without blocking.
 */
package com.ralleto.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ralleto.LiveTestBase;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.platform.android.LiveViewActivity;
import com.ralleto.sdk.NpID;
import com.ralleto.util.Toolkit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.RecordingServer;

public class MyViewTest extends LiveTestBase {
	private RemoteServer crystal;
	private RemoteServer console;

	private static NpIDExtSerializable id(long central, long local) {
		NpIDExtSerializable id = new NpIDExtSerializable();
		id.centralID = central;
		id.localID = local;
		return id;
	}

	/** A My View of camera 3,1 on recording server 7,1 of a crystal server, and camera 1,1 of a main console. */
	private void addMyView(int consolePort) throws Exception {
		// The crystal server is saved with id "1" and the console with id "2", matching the
		// manage-server ids of the two My View cameras.
		crystal = addServer("1", "127.0.0.1", startServer("CRYSTAL", "Door,3,1,1,7,1").getPort(), "secret", 0);
		console = addServer("2", "127.0.0.1", consolePort, "secret", 1);
		// The recording-server id 0,0 marks the console camera as not crystal.
		Toolkit.nuApp.myViewServerInfoList.add(new MyViewServerInfo(Arrays.asList(
				new MyViewCameraInfo("1", id(7, 1), id(3, 1)), new MyViewCameraInfo("2", id(0, 0), id(1, 1)))));
	}

	@Test
	public void myViewConnectsCamerasOfTwoServers() throws Exception {
		addMyView(startServer("MAINCONSOLE_LIVEVIEWER", "Hall,1,1,1").getPort());
		Toolkit.nuApp.loginMyView(0);

		// Each handle is found by the id kind its server uses: extended for crystal, plain for the
		// console.
		CameraStreamingHandle door = crystal.getCameraStreamingHandleByExtID(id(3, 1));
		NpID hallId = new NpID();
		hallId.centralID = 1;
		hallId.localID = 1;
		CameraStreamingHandle hall = console.getCameraStreamingHandleByID(hallId);
		int[] frames = new int[2];
		door.AddPacketListener((handle, event) -> frames[0]++);
		hall.AddPacketListener((handle, event) -> frames[1]++);
		door.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
		hall.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
		await("frames from both servers", () -> frames[0] > 0 && frames[1] > 0);

		// Position 0 resolves to the crystal server and door, position 1 to the console and hall.
		Toolkit.getMyViewServerAndCamera(Toolkit.nuApp, 0, 0);
		assertSame(crystal, Toolkit.server);
		assertSame(door, Toolkit.streamingHandle);
		Toolkit.getMyViewServerAndCamera(Toolkit.nuApp, 0, 1);
		assertSame(console, Toolkit.server);
		assertSame(hall, Toolkit.streamingHandle);

		Toolkit.logoutMyView();
		// Both managers were removed from the shared list, so each index is -1.
		assertEquals(-1, crystal.getServerManagerIndex());
		assertEquals(-1, console.getServerManagerIndex());
		assertTrue(crystal.isLogout && console.isLogout);
		assertFalse(Toolkit.nuApp.myViewServerHelper.isRunning());
		assertFalse(Toolkit.loginFromMyView);
	}

	@Test
	public void serverThatAnswersAgainBringsTheRecoveryAlert() throws Exception {
		RecordingServer consoleServer = startServer("MAINCONSOLE_LIVEVIEWER", "Hall,1,1,1");
		// Taken down before the My View login, so only the console's login fails.
		consoleServer.setDown(true);
		addMyView(consoleServer.getPort());
		// Sets Toolkit.currentActivity, so the recovery alert has an activity to show in.
		Robolectric.buildActivity(LiveViewActivity.class).setup();
		Toolkit.nuApp.loginMyView(0);
		assertEquals(Arrays.asList(console), Toolkit.myViewUnLoginServerList);
		// asked again while its retry thread sleeps, it starts no second one
		Thread retry = Toolkit.retryUnLoginServerThread;
		// Asks again only once the retry thread is sleeping in a timed wait.
		await("retry thread asleep", () -> retry.getState() == Thread.State.TIMED_WAITING);
		Toolkit.retryUnLoginServer();
		assertSame(retry, Toolkit.retryUnLoginServerThread);

		consoleServer.setDown(false);
		// A long timeout leaves the retry thread time to wake and log in.
		await("recovery alert", 70, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message names the server as addServer labels it: "server " plus its id.
		assertEquals(Toolkit.nuApp.getString(com.surveillancesystem.isecurity2.R.string.my_view_recovery_to_update, "server 2"),
				shadowOf(alert).getMessage().toString());
		long clicked = System.currentTimeMillis();
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The click must return within one second; the logout is awaited afterwards.
		assertTrue("OK waits for no logout", System.currentTimeMillis() - clicked < 1000);
		await("My View logout", () -> !Toolkit.loginFromMyView);
		assertEquals(-1, crystal.getServerManagerIndex());
		assertTrue(crystal.isLogout);
		assertFalse(Toolkit.loginFromMyView);
	}
}
