/*
 * Logs in to a local RecordingServer with two cameras and connects camera index 1, recording each
 * frame's size and a copy of its pixels. The first test checks frame content, the audio format,
 * AudioPlayer release and re-init, the keep-alive, a profile switch and that frames stop after
 * disconnecting. The second takes the server down and sees the camera connect again.
 */
package com.ralleto.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.ralleto.LiveTestBase;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.sdk.NpDefine;
import com.ralleto.util.Toolkit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class LiveViewTest extends LiveTestBase {
	/**
	 * Vectors, because the packet listener adds from a streaming thread while the test thread
	 * reads.
	 */
	private final List<String> frames = new Vector<String>();
	private final List<int[]> pixels = new Vector<int[]>();

	private CameraStreamingHandle loginAndConnect(int port) throws Exception {
		// Server type 1 makes the handles carry plain NpID ids.
		RemoteServer server = addServer("1", "127.0.0.1", port, "secret", 1);
		assertTrue(server.login(Toolkit.nuApp));
		CameraStreamingHandle camera = server.getCameraStreamingHandle(1);
		camera.AddPacketListener((handle, event) -> {
			frames.add(event.width + "x" + event.height);
			// A copy of each frame's pixels is stored so frames can be compared later.
			pixels.add(event.decodeBuf.clone());
		});
		camera.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
		await("frames", () -> frames.size() > 0);
		assertEquals(CameraStreamingHandle.CameraConnected, camera.GetCameraStatus());
		assertTrue(camera.GetConnectStatus());
		return camera;
	}

	@Test
	public void cameraFollowsItsStatus() throws Exception {
		List<AudioFormat> sound = new Vector<AudioFormat>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.add(format));
		int port = startServer("MAINCONSOLE_LIVEVIEWER", "Hall,1,1,0", "Door,1,2,1").getPort();
		CameraStreamingHandle camera = loginAndConnect(port);
		camera.SetCameraAudioEnable(true);

		// 240 x 180 ARGB; red from the local id (2 x 80), blue from the central id (1 x 60)
		await("changing frames", () -> pixels.size() > 2 && !Arrays.equals(pixels.get(0), pixels.get(pixels.size() - 1)));
		assertEquals("240x180", frames.get(0));
		// At least 224 of the first row's 240 pixels must have the expected colour.
		assertTrue(Arrays.stream(pixels.get(0), 0, 240).filter(argb -> argb == 0xFFA0003C).count() >= 224);
		await("sound", () -> sound.size() > 0);
		// The played audio must be 8000 Hz, 16-bit PCM, mono.
		assertEquals(8000, sound.get(0).getSampleRate());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, sound.get(0).getEncoding());
		assertEquals(AudioFormat.CHANNEL_OUT_MONO, sound.get(0).getChannelMask());
		// a released player can be built again, and released again
		AudioPlayer player = new AudioPlayer(16, 8000, 1);
		player.init();
		player.release();
		player.init();
		player.release();
		// Releasing twice in a row must not throw.
		player.release();

		// the keep-alive command resets a click
		RemoteServer server = Toolkit.nuApp.serverList.get(0);
		// The flag is set by hand; the test expects the Commander's keep-alive to clear it.
		server.isDoClicked = true;
		await("keep-alive", () -> !server.isDoClicked);

		camera.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
		// The original profile doubles the frame size, from 240 × 180 to 480 × 360.
		await("larger frames", () -> frames.get(frames.size() - 1).equals("480x360"));

		camera.SetCameraStatus(CameraStreamingHandle.CameraDisconnecting);
		await("disconnect", () -> !camera.GetConnectStatus());
		assertEquals(CameraStreamingHandle.CameraDisconnected, camera.GetCameraStatus());
		// After a 300 ms grace period, no frame may arrive in the next 500 ms.
		Thread.sleep(300);
		int count = frames.size();
		Thread.sleep(500);
		assertEquals(count, frames.size());
		ShadowAudioTrack.resetTest();
	}

	@Test
	public void droppedStreamIsConnectedAgain() throws Exception {
		int port = startServer("MAINCONSOLE_LIVEVIEWER", "Hall,1,1,0", "Door,1,2,1").getPort();
		CameraStreamingHandle camera = loginAndConnect(port);

		recordingServers.get(0).setDown(true);
		// Waits for CameraConnectFail, the status RemoteServer.CameraConnectFail gives a lost
		// session; connectCamera then moves it back to Connecting.
		await("lost session", () -> camera.GetCameraStatus() == CameraStreamingHandle.CameraConnectFail);
		recordingServers.get(0).setDown(false);
		// Cleared so that only frames after the server comes back count.
		frames.clear();
		await("frames again", () -> frames.size() > 0);
		assertEquals(CameraStreamingHandle.CameraConnected, camera.GetCameraStatus());
	}
}
