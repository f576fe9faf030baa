/*
 * Checks Toolkit's static helpers under Robolectric. The push test fakes a Wi-Fi MAC and serves
 * the push endpoint on local port 80, then reads the single query that removePushBlackList sends.
 * The other tests cover saved account settings, parsing of "Key: value\r\n" protocol text, byte
 * packing, string checks, the crypt round trip and the pointer-direction helpers, using worked
 * values.
 */
package com.ralleto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralleto.liveviewer.RemoteServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

	@Test
	public void pushBlacklistRequestReachesThePushService() throws Exception {
		assertTrue(Toolkit.isSupportPushNotification());
		assertTrue(Toolkit.isSupportGCM(Robolectric.buildActivity(Activity.class).get()));

		// The MAC set here is sent as devicename, percent-encoded.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:00:11:22");
		shadowOf((WifiManager) Toolkit.nuApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		RemoteServer server = new RemoteServer();
		// The user ad&min, the server id "7 1" and the token tok+en contain characters that the
		// query must escape.
		server.setServerInfo("s", "127.0.0.1", 80, 0, "ad&min", "pw", 0, null, null, null, null, true, "7 1", 1);

		// push-service.example is this machine (src/test/resources/hosts)
		HttpServer push = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// Capacity one, since exactly one request is expected; a second would make add throw
		// inside the handler.
		BlockingQueue<String> queries = new ArrayBlockingQueue<String>(1);
		push.createContext("/update_push_blacklist.php", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		push.start();
		try {
			Toolkit.removePushBlackList(Toolkit.nuApp, server, "tok+en");
			// In the expected query, '+' in the token becomes %2B, the space in the server id
			// becomes '+', ':' in the MAC becomes %3A and '&' in the user becomes %26. poll waits
			// up to ten seconds for the request.
			assertEquals("ver=1.0&update=remove&messaging_system=fcm&token=tok%2Ben&serverid=7+1"
					+ "&devicename=aa%3Abb%3Acc%3A00%3A11%3A22&username=ad%26min&type=Android", queries.poll(10, TimeUnit.SECONDS));
		} finally {
			push.stop(0);
		}
	}

	@Test
	public void accountSettingsReadBack() {
		// The settings are cleared in memory between save and read, so the asserts show that
		// readData loads them back from storage.
		Toolkit.saveData(Toolkit.nuApp, "me@example.com", "pw", true);
		Toolkit.emailSetting = null;
		Toolkit.autoLoginSetting = false;
		Toolkit.readData(Toolkit.nuApp);
		assertEquals("me@example.com", Toolkit.emailSetting);
		assertEquals("pw", Toolkit.passwordSetting);
		assertTrue(Toolkit.autoLoginSetting);
	}

	@Test
	public void protocolHelpers() {
		StringBuffer value = new StringBuffer();
		// getOptionAsString finds the key and puts its trimmed value up to CRLF into value: "Port:
		// 80\r\n" gives "80". It returns false without a CRLF after the value, or without the key.
		assertTrue(Toolkit.getOptionAsString("Name: cam 1 \r\nPort: 80\r\n", "Port:", value));
		assertEquals("80", value.toString());
		assertFalse(Toolkit.getOptionAsString("Name: cam 1", "Name:", value));
		assertFalse(Toolkit.getOptionAsString("Name: cam 1\r\n", "Port:", value));
		// getStringValueAfterKey keeps everything after the key, CRLF included, and gives "" for a
		// missing key. getIntValueAfterKey parses " 80 " as 80 and throws NumberFormatException
		// for a missing key.
		assertEquals("cam 1\r\n", Toolkit.getStringValueAfterKey("Name: cam 1\r\n", "Name: "));
		assertEquals("", Toolkit.getStringValueAfterKey("Name: cam 1", "Port:"));
		assertEquals(80, Toolkit.getIntValueAfterKey("Port: 80 ", "Port:"));
		assertThrows(NumberFormatException.class, () -> Toolkit.getIntValueAfterKey("Name: cam", "Port:"));
		// Splitting "a::::b" on "::" keeps the empty piece between the two separators.
		assertArrayEquals(new String[] { "a", "", "b" }, Toolkit.splitString("a::::b", "::"));
		// byteToInt takes the first byte as the lowest, so bytes 01 02 03 84 give 0x84030201.
		// unsignedByteToInt turns (byte) 200, stored as -56, back into 200.
		assertEquals(0x84030201, Toolkit.byteToInt((byte) 1, (byte) 2, (byte) 3, (byte) 0x84));
		assertEquals(200, Toolkit.unsignedByteToInt((byte) 200));
	}

	@Test
	public void stringChecks() {
		// isNumeric accepts leading zeros and rejects any letter.
		assertTrue(Toolkit.isNumeric("0123"));
		assertFalse(Toolkit.isNumeric("12a"));
		// getIpAddress strips leading zeros from each part of a dotted numeric address. It leaves
		// host names, and addresses with a non-numeric part, as given.
		assertEquals("10.0.2.1", Toolkit.getIpAddress("010.000.002.001"));
		assertEquals("cam.example", Toolkit.getIpAddress("cam.example"));
		assertEquals("1.2.x.4", Toolkit.getIpAddress("1.2.x.4"));
		assertTrue(Toolkit.findWhitespace("a\tb"));
		assertFalse(Toolkit.findWhitespace("ab"));
		// crypt undoes itself: once, it changes the text; applied again to that result read as
		// ISO-8859-1, it gives the original bytes back.
		byte[] once = Toolkit.crypt("secret");
		assertFalse("secret".equals(new String(once, StandardCharsets.ISO_8859_1)));
		assertArrayEquals("secret".getBytes(), Toolkit.crypt(new String(once, StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void directions() {
		// getDirection sets EAST/WEST and SOUTH/NORTH bits from the x and y offsets against the
		// threshold 2. (5,5) gives EAST|SOUTH and (5,1) only EAST. (1,-1) gives INSENSITIVE.
		assertEquals(Toolkit.EAST | Toolkit.SOUTH, Toolkit.getDirection(5, 5, 2));
		assertEquals(Toolkit.WEST | Toolkit.NORTH, Toolkit.getDirection(-5, -5, 2));
		assertEquals(Toolkit.EAST, Toolkit.getDirection(5, 1, 2));
		assertEquals(Toolkit.INSENSITIVE, Toolkit.getDirection(1, -1, 2));
		// getDirectionTheta gives radians with +y at π/2 and -y at 3π/2, and -1 for the small
		// offset (0.2, 0.2) with threshold 1.
		assertEquals(Math.PI / 2, Toolkit.getDirectionTheta(0, 3, 1), 1e-9);
		assertEquals(3 * Math.PI / 2, Toolkit.getDirectionTheta(0, -3, 1), 1e-9);
		assertEquals(-1, Toolkit.getDirectionTheta(0.2f, 0.2f, 1), 0);
	}
}
