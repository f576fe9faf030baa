/*
 * Checks under Robolectric how a CameraStreamingHandle routes arriving frames and error codes. The
 * routing depends on the static Toolkit flags isSingleView and isPlaybackLogin and on the handle's
 * camera status. The flags and the static gl_frame_renderer_ are shared by every test in the JVM,
 * so each test sets what it needs and the @After method puts both flags back to false.
 */
package com.ralleto.liveviewer.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.ralleto.util.Toolkit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraStreamingHandleTest {
	private final CameraStreamingHandle handle = new CameraStreamingHandle(0, "Door", "odm");

	/**
	 * Runs after every test. Without it, a test that leaves isSingleView or isPlaybackLogin true
	 * would change how the next test's handle routes frames and errors.
	 */
	@After
	public void liveMultiView() {
		Toolkit.isSingleView = false;
		Toolkit.isPlaybackLogin = false;
	}

	@Test
	public void singleViewDrawsConnectedFramesWithTheRenderer() {
		Toolkit.isSingleView = true;
		CameraStreamingHandle.gl_frame_renderer_ = new GLFrameRenderer(new GLSurfaceView(Toolkit.nuApp));
		List<Integer> packets = new ArrayList<Integer>();
		handle.AddPacketListener((h, event) -> packets.add(event.width));

		// While the status is not yet CameraConnected, a frame is not drawn, so the renderer width
		// stays 0.
		handle.onImageArrival(new byte[320 * 240 * 3], 320 * 240 * 3, 320, 240);
		assertEquals(0, CameraStreamingHandle.gl_frame_renderer_.getWidth());
		handle.SetCameraStatus(CameraStreamingHandle.CameraConnected);
		handle.onImageArrival(new byte[320 * 240 * 3], 320 * 240 * 3, 320, 240);
		assertEquals(320, CameraStreamingHandle.gl_frame_renderer_.getWidth());
		assertEquals(240, CameraStreamingHandle.gl_frame_renderer_.getHeight());
		// In single view, connected frames go to the renderer and no packet listener is called.
		assertTrue(packets.isEmpty());

		Toolkit.isSingleView = false;
		Toolkit.isPlaybackLogin = true;
		handle.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
		// In playback mode a 3x4 frame reaches the renderer even though the status is only
		// CameraConnecting, and it sets Toolkit.playbackgetTheFirstImage.
		handle.onImageArrival(new byte[3 * 4 * 3], 3 * 4 * 3, 3, 4);
		assertEquals(3, CameraStreamingHandle.gl_frame_renderer_.getWidth());
		assertTrue(Toolkit.playbackgetTheFirstImage);
	}

	@Test
	public void errorsSetPlaybackStatusOrTellCameraListeners() {
		List<Integer> failures = new ArrayList<Integer>();
		handle.AddCameraListener((h, status, odmName) -> failures.add(status));

		// With isPlaybackLogin true, error codes change open_record_success_ and the error status
		// instead of calling camera listeners.
		Toolkit.isPlaybackLogin = true;
		handle.onErrorArrival(CameraStreamingHandle.Np_ERROR_CONNECT_SUCCESS);
		assertTrue(handle.open_record_success_);
		handle.onErrorArrival(CameraStreamingHandle.Np_ERROR_SESSION_NODATA);
		assertEquals(CameraStreamingHandle.CameraPlaybackNoData, handle.GetCameraErrorStatus());
		assertFalse(handle.open_record_success_);
		handle.onErrorArrival(CameraStreamingHandle.Np_ERROR_UNSUPPORTED_FORMAT);
		assertEquals(CameraStreamingHandle.CameraUnSupportedFormat, handle.GetCameraErrorStatus());
		// In playback, SESSION_LOST leaves the last error status, CameraUnSupportedFormat,
		// unchanged.
		handle.onErrorArrival(CameraStreamingHandle.Np_ERROR_SESSION_LOST);
		assertEquals(CameraStreamingHandle.CameraUnSupportedFormat, handle.GetCameraErrorStatus());
		assertTrue(failures.isEmpty());

		Toolkit.isPlaybackLogin = false;
		// In live mode CONNECT_ERROR reaches no listener, while SESSION_LOST calls the camera
		// listener once with CameraSessionLost.
		handle.onErrorArrival(CameraStreamingHandle.Np_ERROR_CONNECT_ERROR);
		handle.onErrorArrival(CameraStreamingHandle.Np_ERROR_SESSION_LOST);
		assertEquals(List.of(CameraStreamingHandle.CameraSessionLost), failures);
	}
}
