/*
 * Chooses a server from the launch link or the saved index, sets up the view that camera frames
 * are drawn into, and then logs in on a separate thread. The view goes into static fields of
 * CameraStreamingHandle: a GL surface with GLFrameRenderer for single view, or else a
 * DPTZPreviewView that is registered as the packet listener. After login the chosen camera handle
 * is stored in Toolkit and set to Connecting. The activity logs out only when it is really
 * finishing.
 */
package com.ralleto.platform.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.GLFrameRenderer;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.util.Toolkit;

import java.io.IOException;

/**
 * The launcher: logs in to the server of a QR-code link (iViewer://?...), or else to the saved
 * server at Toolkit.loginServerIndex, and shows camera Toolkit.cameraIndex.
 */
public class LiveViewActivity extends Activity {
	private RemoteServer server_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toolkit.currentActivity = this;
		Toolkit.showConfirmAlert(this);
		Toolkit.qrCodeUri = getIntent().getData();
		if (Toolkit.qrCodeUri != null) {
			String qrCodeMsg = Toolkit.qrCodeDecodeBase64(Toolkit.qrCodeUri.toString());
			// A link that fails to decode or parse leaves server_ null, so only the empty view is
			// shown.
			if (qrCodeMsg != null && Toolkit.qrCodeMsgParser(this, qrCodeMsg) == Toolkit.Qrcode_Msg_Parser_Success) {
				server_ = Toolkit.autoLoginP2PServer;
			}
		} else if (Toolkit.loginServerIndex >= 0 && Toolkit.loginServerIndex < Toolkit.nuApp.serverList.size()) {
			server_ = Toolkit.nuApp.serverList.get(Toolkit.loginServerIndex);
		}
		// The view is built before login, so the static view fields are set before the camera
		// starts streaming.
		if (Toolkit.isSingleView) {
			CameraStreamingHandle.gl_surface_view_ = new GLSurfaceView(this);
			CameraStreamingHandle.gl_frame_renderer_ = new GLFrameRenderer(CameraStreamingHandle.gl_surface_view_);
			setContentView(CameraStreamingHandle.gl_surface_view_);
		} else {
			CameraStreamingHandle.preview_ = new DPTZPreviewView(this);
			setContentView(CameraStreamingHandle.preview_);
		}
		if (server_ == null) {
			return;
		}
		final RemoteServer server = server_;
		// Login runs on its own thread rather than the UI thread.
		new Thread(() -> {
			// A camera index beyond the server's list leaves Toolkit untouched and connects
			// nothing.
			if (server.login(Toolkit.nuApp) && Toolkit.cameraIndex < server.cameraSize()) {
				Toolkit.server = server;
				Toolkit.streamingHandle = server.getCameraStreamingHandle(Toolkit.cameraIndex);
				if (!Toolkit.isSingleView) {
					Toolkit.streamingHandle.AddPacketListener(CameraStreamingHandle.preview_);
				}
				Toolkit.streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is only being recreated, so a recreated activity
		// keeps its session.
		if (isFinishing() && server_ != null) {
			try {
				server_.logout(Toolkit.nuApp);
			} catch (IOException e) {
			}
		}
	}
}
