package com.ralleto.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import com.ralleto.LiveTestBase;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.util.Toolkit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Base64;

public class StartTest extends LiveTestBase {

	static Intent qrCodeLink(String msg) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("iViewer://?" + Base64.getEncoder().encodeToString(msg.getBytes())));
	}

	@Test
	public void qrCodeLinkStartsTheLiveView() throws Exception {
		// The start is only meaningful when Toolkit.nuApp is the Robolectric application and
		// packageType is 1.
		assertSame(RuntimeEnvironment.getApplication(), Toolkit.nuApp);
		assertEquals(1, NuApplication.packageType);
		// The P2P directory maps sid S9 to the port of a MAINCONSOLE_LIVEVIEWER server given the
		// camera spec Door,1,1,1.
		p2pDirectory("S9", startServer("MAINCONSOLE_LIVEVIEWER", "Door,1,1,1").getPort());

		ActivityController<LiveViewActivity> start = Robolectric.buildActivity(LiveViewActivity.class,
				qrCodeLink("p2p&sid=S9&username=admin&pwd=secret")).setup();
		await("a frame on screen", () -> CameraStreamingHandle.preview_.getFrame() != null);
		// The preview's first frame must be 240 pixels wide, and the built activity must be the
		// one the app reports as current.
		assertEquals(240, CameraStreamingHandle.preview_.getFrame().getWidth());
		assertSame(start.get(), Toolkit.nuApp.getCurrentActivity());

		start.get().finish();
		start.destroy();
		// Destroying the activity logs the server out: its server-manager index goes back to -1
		// and no activity is current.
		assertEquals(-1, Toolkit.nuApp.serverList.get(0).getServerManagerIndex());
		assertNull(Toolkit.nuApp.getCurrentActivity());
	}

	@Test
	public void qrCodeMessagesAddOrUpdateSavedServers() {
		// The first message for sid S1 adds a new server. The second has the same sid and another
		// password, so it is reported as duplicated and updates the saved entry in place, keeping
		// its server id.
		assertEquals(Toolkit.Qrcode_Msg_Parser_Success, Toolkit.qrCodeMsgParser(Toolkit.nuApp, "p2p&sid=S1&username=admin&pwd=one"));
		assertEquals(Toolkit.Qrcode_Login_New_Server, Toolkit.qrcodeLogin);
		RemoteServer added = Toolkit.autoLoginP2PServer;
		assertEquals(Toolkit.Qrcode_Msg_Parser_Success, Toolkit.qrCodeMsgParser(Toolkit.nuApp, "p2p&sid=S1&username=admin&pwd=two"));
		assertEquals(Toolkit.Qrcode_Login_Duplicated_Server, Toolkit.qrcodeLogin);
		assertEquals(1, Toolkit.nuApp.serverList.size());
		assertEquals("two", Toolkit.nuApp.serverList.get(0).getP2pUserPasswd());
		assertEquals(added.getServerId(), Toolkit.nuApp.serverList.get(0).getServerId());

		// A message without sid is a wrong format, and one with sid but no username is rejected
		// for that; neither adds a server.
		assertEquals(Toolkit.Qrcode_Msg_Parser_Wrong_Format, Toolkit.qrCodeMsgParser(Toolkit.nuApp, "p2p&username=admin"));
		assertEquals(Toolkit.Qrcode_Msg_Parser_No_Username, Toolkit.qrCodeMsgParser(Toolkit.nuApp, "p2p&sid=S2"));
		assertEquals(1, Toolkit.nuApp.serverList.size());

		// Clearing the in-memory lists and rerunning onCreate reloads the saved server from
		// storage, with the updated password and a default layout of "5".
		Toolkit.nuApp.serverList.clear();
		Toolkit.nuApp.serverDefaultLayoutList.clear();
		Toolkit.nuApp.onCreate();
		assertEquals("S1", Toolkit.nuApp.serverList.get(0).getP2pServerId());
		assertEquals("two", Toolkit.nuApp.serverList.get(0).getP2pUserPasswd());
		assertEquals("5", Toolkit.nuApp.serverDefaultLayoutList.get(0));
	}
}
