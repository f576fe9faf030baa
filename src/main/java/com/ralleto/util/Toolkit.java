/*
 * Holds process-wide static state for the viewer screens: login and push flags, the current server
 * and camera, layout values and playback buffers. It also holds the helpers that act on that
 * state. login() either opens a peer-to-peer tunnel through p2pConnection and connects to its
 * local port, or probes a direct host type by type and saves the type it detects. The My View
 * flows resolve a camera to its server with getMyViewServerAndCamera and retry failed servers on a
 * background thread in retryUnLoginServer. That thread posts messages to the handler that
 * showConfirmAlert must install first, and those dialogs can start logoutMyView. The rest covers
 * response-line parsing, QR-code parsing that adds or updates servers, and SharedPreferences
 * account storage, while init() resets the session flags.
 */
package com.ralleto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.platform.ToolkitBase;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpRecordLog;
import com.ralleto.sdk.NpRecordLogExt;
import com.ralleto.sdk.NpScheduleLog;
import com.ralleto.sdk.ServerManager;
import com.surveillancesystem.isecurity2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Every member is static, so each value lives for the whole process and is shared by every caller
 * and thread with no locking.
 */
public class Toolkit extends ToolkitBase {

	/*
	 * server connection
	 */
	public static String nattype = "host";
	public static int p2pControlport;
	

	/*
	 * alert dialog event types
	 */
	public static final int Server_Disconnect_Event = 1;
	/**
	 * These are Message.what codes, read by the handler that showConfirmAlert builds.
	 */
	public static final int Server_Recovery_Event = 2;
	public static final int Talk_Be_Reserved_Event = 3;
	public static final int Server_Disconnected_Event_In_Push = 5;
	public static final int System_update_Event_In_Push = 4;
	/**
	 * This has the same value 3 as Talk_Be_Reserved_Event, so showConfirmAlert shows a message
	 * with this code using the alertDialogMsg text.
	 */
	public static final int P2p_Relay_Msg = 3;
	
	/*
	 * check if the event notification from push notification
	 */
	public static boolean inEventViewMode = false;
	public static boolean inPushNotificationPlay = false;
	
	/*
	 * check if from push notification to play
	 */
	public static boolean loginFromPush= false;
	public static boolean loginInProgress = false;
	
	/*
	 * Time duration for p2p connection and playing
	 */
	public static long p2pTotalLoginTime;
	public static long p2pLoginTime;
	public static int p2pReConnectionTimes = 0;
	
	/*
	 * audio setting
	 */
	public static boolean audioCheck;
	

	/*
	 * my view login (from my view)
	 */
	public static boolean loginFromMyView;
	public static int myViewLoginIndex = -1; //login my view index;
	public static boolean myViewLoginAlertShowed = false;
	public static boolean myViewUnLoginServerAlertShowed = false;
	public static boolean logoutMyViewInProgress = false;
	/**
	 * This is a Vector, so the retry thread can append while the dialog's OK listener on the UI
	 * thread removes entries. Each recovery message that retryUnLoginServer posts adds one entry,
	 * and each OK press on a recovery dialog removes the last one.
	 */
	public static List<Integer> retryLoginMsgTypeList = new Vector<Integer>();
	/**
	 * retryUnLoginServer reads this list from its own thread, and an entry is skipped once its
	 * getServerLoginMyView() is true.
	 */
	public static List<RemoteServer> myViewUnLoginServerList = new ArrayList<RemoteServer>();
	public static boolean myViewLoginWithAllCamera = true;
	public static String currentLoggingServerId;
	public static boolean isP2pConnection = false;
	public static int p2pMtuSize = 1500;
	public static int currentPlaybackLoggingCameraIndex = -1; //play back login;
	
	public static int cameraIndex = 0;
	public static int pageIndex = 0;
	public static int gridLayout = 0;
	public static int movingCameraIndex = -1;
	
	/**
	 * A value of -1 means no server is selected, and init() restores it.
	 */
	public static int loginServerIndex= -1;

	/**
	 * This must be set before login, getMyViewServerAndCamera, the logout methods, qrCodeMsgParser
	 * or the retry thread run, because all of them dereference it with no null check.
	 */
	public static NuApplication nuApp;
	
	public static Activity currentActivity = null;
	
	public static String videoFormat;
	
	public static boolean myViewCameraModified = false;
	
	public static final int Qrcode_Msg_Parser_Success = 1;
	public static final int Qrcode_Msg_Parser_Wrong_Format = 2;
	public static final int Qrcode_Msg_Parser_No_Username = 3;
	
	public static final int Qrcode_Login_Duplicated_Server = 1;
	public static final int Qrcode_Login_New_Server = 2;
	
	/*
	 * camera playing information:
	 */
	public static CameraStreamingHandle streamingHandle;
	/**
	 * getMyViewServerAndCamera sets this, and the OK button of a system-update dialog logs it out.
	 */
	public static RemoteServer server;	
	
	/**
	 * p2pConnection passes this as the license path on every tunnel start.
	 */
	public static String p2pLicensePath = null;
	public static boolean p2pRelayAlertShowed = false;

/*
 * p2p login
 */
	
	public static int currentMyViewIndex = 0;
	public static boolean autoLoginMyView = false;
	public static boolean islogin;
	public static String alertDialogMsg = null;
	public static String alertDialogDisconnectMsg = null;
	public static String alertDialogRecoveryMsg = null;
	
	/**
	 * The handler overwrites this with msg.what each time it builds a dialog. The OK listener
	 * reads this shared field, so it holds the type of the dialog built most recently.
	 */
	public static int dialogEventType = 1;
	/**
	 * This stays null until showConfirmAlert runs, and retryUnLoginServer sends recovery messages
	 * through it.
	 */
	public static Handler alertDialogHandler;
	/**
	 * This lets retryUnLoginServer tell whether an earlier retry thread is still alive.
	 */
	public static Thread retryUnLoginServerThread = null;
	
	public static List<NpRecordLog> cameraRecordLog;
	public static List<NpRecordLogExt> cameraRecordLogExt;
	public static List<List<NpRecordLogExt>> cameraRecordLogListExt;
	public static List<List<NpScheduleLog>> scheduleRecordLogList;
	
	
	/**
	 * This holds Device_Is_Phone or Device_Is_Tablet.
	 */
	public static int deviceType;
	public static final int Device_Is_Phone = 0;
	public static final int Device_Is_Tablet = 1;
	
	public static boolean playbackConnecting = false;
	
	/**
	 * The setHDImage and getHDImage accessors below store and return this array by reference.
	 */
	public static int[] iaHDImage;
	
	public static byte[] iaMJPEGHDImage;
	
	public static Surface surface;
	
	public static boolean playbackgetTheFirstImage = false;
	
	public static boolean isInPlaybackSetting = false;
	
	public static boolean backFromPlayback = false;
	
	public static boolean rcvPushNotificationAlert;
	
	public static boolean changeProfile = false;
	
	public static boolean isPlaybackLogin = false;
	
	/*
	 * Camera Layout:
	 */
	public static int myViewLoginCameraCount = 0;
	public static int streamType = 2;
	/**
	 * qrCodeMsgParser also appends this same value 5 as the default layout of each server it
	 * creates.
	 */
	public static int cameraLayout = 5;
	public static boolean gotoSingleCameraByLayout = false;
	
	
	/**
	 * These are default screen sizes in pixels and are not reset by init().
	 */
	public static int deviceWidthResolution = 640;
	public static int deviceHeightResolution = 800;
	public static boolean hardwareAccelerationEnable = false;
	public static int maxTextureSize = 0;
	public static boolean needToScale = false;
	
	public static float translateX = 0.0F;
	public static float translateY = 0.0F;
	public static float scale = 0.0F;
	
	public static boolean talkEnable = false;
	
	public static boolean isPortrait = true;
	
	public static boolean goLiveCamera = false; 
	
	public static RemoteServer autoLoginP2PServer = null;
	
	public static boolean autoLoginP2P = false; 
	
	public static long loginTime;
	
	/**
	 * This is -1 until qrCodeMsgParser sets Qrcode_Login_New_Server or
	 * Qrcode_Login_Duplicated_Server, and neither init() nor this class clears it.
	 */
	public static int qrcodeLogin = -1;
	
	public static Uri qrCodeUri = null;
	
	public static boolean qrCodeAddServer = false;
	
	/**
	 * qrCodeMsgParser sets this only when the code carries a sid but no username.
	 */
	public static String p2pServerID = null;
	
	
	/**
	 * For each of these indexes, -1 means nothing is selected.
	 */
	public static int myServerCurrentServerIndex = -1;
	public static int myServerSelectedServerIndex = -1;
	public static int myServerSelectedCameraIndex = -1;
	public static int myServerSelectedRecordingServerIndex = -1;
	
	public static boolean isSingleView = false;
/*
 * Initialize toolkit setting:
 */
	public static void init() {
		// Resets the per-session login, push, P2P, My View and page flags. The server,
		// streamingHandle, image buffers, record logs and layout fields such as cameraLayout keep
		// their current values.
		inEventViewMode = false;
		inPushNotificationPlay = false;
		loginFromPush = false;
		loginInProgress = false;
		isInPlaybackSetting = false;
		p2pTotalLoginTime = 0;
		p2pLoginTime = 0;
		p2pReConnectionTimes = 0;
		isP2pConnection = false;
		
		nattype = "host";
		p2pRelayAlertShowed = false;
		
		loginServerIndex = -1;
		myViewLoginIndex = -1;
		cameraIndex = 0;
		pageIndex = 0;
		gridLayout = 0;
		p2pRelayAlertShowed = false;
		myViewLoginWithAllCamera = true;
		myViewLoginAlertShowed = false;
		currentActivity = null;
		myViewUnLoginServerAlertShowed = false;
		logoutMyViewInProgress = false;
		currentPlaybackLoggingCameraIndex = -1;
		hardwareAccelerationEnable = false;
		gotoSingleCameraByLayout = false;
	}



	/*
	 * find the option name's value in the string. The return true if find, and
	 * false if not find.
	 */
	public final static boolean getOptionAsString(String input_str, String key,
			StringBuffer rtn_string) {
		// The value starts right after the first occurrence of key and runs to the next CRLF, and
		// it is stored trimmed. For example, input "Name: cam\r\nPort: 80 \r\n" with key "Port:"
		// gives "80". A null input returns false and leaves rtn_string as it was.
		if (input_str == null) {
			return false;
		}
		try {
			int startPos, endPos;
			startPos = input_str.indexOf(key);
			// The buffer is cleared before the miss checks, so a false return from here on leaves
			// it empty.
			rtn_string.setLength(0);
			if (startPos == -1) {
				return false;
			}
			startPos += key.length();
			// 0D0A is the end of every line in response
			endPos = input_str.indexOf("\r\n", startPos);
			// A value on a final line with no CRLF after it is not found.
			if (endPos == -1) {
				return false;
			} else {
				rtn_string.append(input_str.substring(startPos, endPos).trim());
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return true;
	}

	/**
	 * This works like the version above, but the key search begins at index start. It has no null
	 * check, so a null input_str throws NullPointerException instead of returning false.
	 */
	public final static boolean getOptionAsString(String input_str, String key,
			StringBuffer rtn_string, int start) {
		int startPos, endPos;
		startPos = input_str.indexOf(key, start);
		rtn_string.setLength(0);
		if (startPos == -1) {
			return false;
		}
		startPos += key.length();
		// 0D0A is the end of every line in response
		endPos = input_str.indexOf("\r\n", startPos);
		if (endPos == -1) {
			return false;
		} else {
			rtn_string.append(input_str.substring(startPos, endPos).trim());
		}
		return true;
	}

	/**
	 * crypt repeats this key text cyclically to fill its 256-entry key array.
	 */
	private static final String DEFAULT_KEY = "www.vendor.example";

	/*
	 * RC4-style stream cipher keyed with DEFAULT_KEY; the same call encrypts
	 * and decrypts.
	 */
	public final static byte[] crypt(String s) {
		// state and key are rebuilt on every call, so each call starts the keystream from the same
		// point, and two inputs of the same length get the same keystream.
		char[] state = new char[256]; // 0 .. 255
		char[] key = new char[256];
		int i = 0;
		int j = 0;
		int t = 0;
		int x = 0, y = 0;

		int len = DEFAULT_KEY.length();
		int k = 0;
		// state starts as the identity permutation 0..255, and key takes the characters of
		// DEFAULT_KEY in turn, so with an 18-character key, slot 18 wraps back to character 0.
		for (i = 0; i < 256; i++) {
			state[i] = (char) i;
			if (k == len)
				k = 0;
			key[i] = DEFAULT_KEY.charAt(k++);
		}

		// Swaps each slot with one picked by the running sum j, which scrambles the permutation
		// under the key's control.
		for (i = 0; i < 256; i++) {
			j = (j + state[i] + key[i]) % 256;
			char tmp = state[i];
			state[i] = state[j];
			state[j] = tmp;
		}

		// Each input char is XORed with one keystream value, giving one output byte per char. The
		// (byte) cast drops the high bits of any char above 0xFF, so only 8-bit text comes back
		// intact.
		byte[] result = new byte[s.length()];
		for (int a = 0; a < s.length(); a++) {
			x = (x + 1) % 256;
			y = (y + state[x]) % 256;
			char tmp = state[x];
			state[x] = state[y];
			state[y] = tmp;
			t = (state[x] + state[y]) % 256;
			char t2 = s.charAt(a);
			result[a] = (byte) (state[t] ^ t2);
		}
		return result;
	}

	/*
	 * Given a vector in the x, y plane, return the number of radians
	 * counter-clockwise from the east. Return -1 if the magnitude of the vector
	 * is below the given threshold. Otherwise, return a real component between
	 * 0 and 2*PI.
	 */
	public static final double getDirectionTheta(float x, float y,
			float threshold) {
		// The threshold is tested against |x|+|y|, not the Euclidean length. For example, x=3,
		// y=-4 with threshold 10 gives 7 < 10 and returns -1.
		if (Math.abs(x) + Math.abs(y) < threshold)
			return -1;
		double theta = ToolkitBase.atan2(y, x);
		// A negative angle is raised by 2π into the 0..2π range, so -π/2 becomes 3π/2.
		if (theta < 0.0) {
			theta += 2.0 * Math.PI;
		}
		return theta;
	}

	/*
	 * East = 1; South = 2; West = 4; North = 8; Southeast = 3; Northeast = 9;
	 * Southwest = 6; Northwest = 12;
	 */
	public final static int EAST = 1;
	public final static int SOUTH = 2;
	public final static int WEST = 4;
	public final static int NORTH = 8;
	/**
	 * getDirection returns this value when neither axis reaches the threshold.
	 */
	public final static int INSENSITIVE = 0;

	/**
	 * Each axis is tested on its own and the flags are ORed together. For example, x=5, y=-6 with
	 * threshold 4 sets EAST and NORTH, giving 9. With a threshold of 0 or less and x=0, both EAST
	 * and WEST are set.
	 */
	public static final int getDirection(float x, float y, float threshold) {
		int direction = 0;
		if (x >= threshold)
			direction |= EAST;
		if (-x >= threshold)
			direction |= WEST;
		if (y >= threshold)
			direction |= SOUTH; /* down */
		if (-y >= threshold)
			direction |= NORTH; /* up */
		return direction;
	}

	/**
	 * Maps a signed byte to the range 0..255, so -1 (0xFF) becomes 255.
	 */
	public static final int unsignedByteToInt(byte mByte) {
		return mByte & 0xff;
	}

	/**
	 * Reads the bytes little-endian, with b1 as the lowest byte. For example, 0x01, 0x02, 0x00,
	 * 0x00 gives 513. A b4 of 0x80 or more gives a negative int.
	 */
	public static final int byteToInt(byte b1, byte b2, byte b3, byte b4) {
		return (b1 & 0xff) + ((b2 & 0xff) << 8) + ((b3 & 0xff) << 16)
				+ ((b4 & 0xff) << 24);
	}

	/**
	 * Returns everything after the first occurrence of key. It gives "" both when the key is
	 * absent and when the key ends the string.
	 */
	public static final String getStringValueAfterKey(String inputString,
			String key) {
		int index = inputString.indexOf(key);
		if (index < 0)
			return "";
		return inputString.substring(index + key.length());
	}

	/**
	 * Parses the trimmed text after the first key, so "port= 80" with key "port=" gives 80. A
	 * missing key and a non-numeric tail both throw NumberFormatException.
	 */
	public static final int getIntValueAfterKey(String inputString, String key)
			throws NumberFormatException {
		int index = inputString.indexOf(key);
		if (index < 0) {
			throw new NumberFormatException(
					"failed to find value after key: inputString="
							+ inputString + ", key=" + key);
		}
		return Integer.parseInt(inputString.substring(index + key.length())
				.trim());
	}

	/**
	 * Reads only the bytes that available() reports, so reading stops as soon as available()
	 * returns 0, even if more data arrives later. Each byte is appended as one char. A null stream
	 * ends up in the catch block, which prints an error line.
	 */
	public static void PrintInputStream(InputStream in_stream) {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		try {
			if (in_stream == null) {
				throw new Exception("inputStream is null");
			}

			while ((count = in_stream.available()) > 0) {
				for (int i = 0; i < count; i++) {
					sb.append((char) in_stream.read());
				}
			}
			System.out.println(sb.toString());
		} catch (Exception e) {
			System.out
					.println("<ERROR> [Toolkit.PrintInputStream()] [try titanSocket.getInputStream().read()]:"
							+ e.getMessage());
		}
	}

	/*
	 * Split the string to String array according the delimiter.
	 */
	public static String[] splitString(String sentence, String str_target) {
		// Collects the start index of each delimiter, seeded with -target_len so the first piece
		// starts at 0, and ends with the sentence length. For example, "a,,b" split on "," gives
		// indexes [-1,1,2,4] and the pieces "a", "", "b". Unlike String.split, trailing empty
		// pieces are kept, and an empty sentence yields one empty string.
		Vector<Integer> strInd = new Vector<Integer>();
		int target_len = str_target.length();
		strInd.addElement(-target_len);
		int ind = 0;
		while ((ind = sentence.indexOf(str_target, ind)) != -1) {
			strInd.addElement(ind);
			ind += target_len;
		}
		strInd.addElement(sentence.length());
		String[] strs = new String[strInd.size() - 1];
		for (int i = 0; i < strInd.size() - 1; i++) {
			strs[i] = sentence.substring(
					strInd.elementAt(i) + target_len,
					strInd.elementAt(i + 1));
		}
		return strs;
	}

	
	/*
	 * HD image accessors
	 */
	public static void setHDImage(int[] hdImage) {
		iaHDImage = hdImage;
	}

	public static int[] getHDImage() {
		return iaHDImage;
	}

	public static void setMJPEGHDImage(byte[] mjpegImage) {
		iaMJPEGHDImage = mjpegImage;
	}

	public static byte[] getMJPEGHDImage() {
		return iaMJPEGHDImage;
	}
	
	/*
	 * GCM and XG push notification switch function 
	 */
	public static boolean isXgPushServiceExist(Activity activity){	//detect if the xg push notification service is available
		// Names one service class inside a fixed package. resolveService returns null when that
		// component is not installed.
		Intent intent = new Intent();
		intent.setClassName("com.ralleto.platform.android", "com.tencent.android.tpush.service.XGPushService");
		ResolveInfo resolveinfo = activity.getBaseContext().getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveinfo == null){
			return false;
		}
		return true;	
	}
	
	/**
	 * Push support through this route is treated as the opposite of the service found above: if
	 * that service exists, this returns false.
	 */
	public static boolean isSupportGCM(Activity activity){	//For getting if can support google gcm service
		if (isXgPushServiceExist(activity)){
			return false;
		}
		return true;	
	}
	
	public static boolean isSupportPushNotification(){	//For check if has push notification available
		// Only package types 1 to 4 report push notification support.
		if ((NuApplication.packageType == 1) || (NuApplication.packageType == 3)
				|| (NuApplication.packageType == 4) || (NuApplication.packageType == 2)){
			return true;
		}
		return false;	
	}

	public static void removePushBlackList(Context context,RemoteServer server, String currentToken){
		// The HTTP request runs on a new thread so the caller's thread is not blocked by network
		// I/O. Nothing reports back when it finishes.
		Thread rspThread = new Thread( new Runnable(){
			public void run(){
				String deviceAccount = Build.MODEL;
				String strMacAddress = SystemTool.GetMacAddress(context);
				String myserverid = server.getServerId();
				String username = "";
				// Connection type 0 uses the direct-login user name, and any other type uses the
				// P2P user name.
				if(server.getConnectionType() == 0){
					username = server.getUserName();
				} else {
					username = server.getP2pUserName();
				}
				String regex = "[ '\"<>]";
				String notificationToken = currentToken;
				deviceAccount = deviceAccount.toLowerCase().replaceAll(regex, "_");
				try {
					// query values are URL-encoded so they cannot break the parameter list
					String urlPath = "http://push-service.example/update_push_blacklist.php?ver=1.0&update=remove&messaging_system=fcm&token="
							+ URLEncoder.encode(String.valueOf(notificationToken), "UTF-8")
							+ "&serverid=" + URLEncoder.encode(String.valueOf(myserverid), "UTF-8")
							+ "&devicename=" + URLEncoder.encode(String.valueOf(strMacAddress), "UTF-8")
							+ "&username=" + URLEncoder.encode(String.valueOf(username), "UTF-8")
							+ "&type=Android";
					HttpURLConnection urlcon=(HttpURLConnection)(new URL(urlPath)).openConnection();
					BufferedReader rsp=new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
					int cnt=0;
					String response="";
					// Reads the reply until end of stream or until 11 lines have been read (cnt >
					// 10), then disconnects. Any IOException is swallowed, so a failed request
					// goes unnoticed.
					while(true) {
						String line = rsp.readLine();
						if(line==null) break;
						response+= line;
						cnt++;
						if(cnt>10) break;
					}
					urlcon.disconnect();
				} catch( IOException err ) {
				}
			}
		});
		rspThread.start();
	}
	
	public static boolean isNumeric(String str){
		// The whole string must be one or more ASCII digits, so "" is false and "12a" is false. A
		// null string throws, and the pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]+"); 
		if( !pattern.matcher(str).matches() ){
		    return false;
		} else {
		    return true;
		}
	}
	
	public static boolean login(ServerManager serverManager,RemoteServer server){

		// Returns true only when a connection succeeded, leaving it open on serverManager, so the
		// caller must disconnect, as retryUnLoginServer does. serverListIndex is used only to
		// write a newly detected server type back to the saved list.
		int serverListIndex = nuApp.serverList.indexOf(server);
		boolean loginSuccess = false;
		if(server.getConnectionType() != 0){
			/*
			 * p2p for connection
			 */
			int p2pport = 0;
			boolean isFail = false;
			
			try{
				// When the tunnel start throws, this waits 1.5 s and then returns false without
				// trying to connect.
				p2pport = p2pConnection(server);
				p2pport = server.GetP2pLiveviewPort();
			}catch(Exception e){
				isFail = true;
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e1) {
				}
			}
			String ip = server.GetP2pAddress();
			String username = server.getP2pUserName();
			String userpassword = server.getP2pUserPasswd();
			
			if (isFail != true){
				int retval = -1;
				// Connects to the tunnel's local address and port only when the port is positive.
				// Otherwise retval stays -1 and login fails.
				if(p2pport > 0)
				{
					retval =  serverManager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER,ip, p2pport, username, userpassword);
				}
				if(retval == 0)
				{
					// Success sets isP2pConnection, and a failure here does not clear it, so only
					// init() resets it.
					isP2pConnection = true;
					loginSuccess = true;		//connect server success
				}
			}
				
		}else{
			// A null host, or a host with any whitespace, fails at once with no connection
			// attempt.
			if(server.getHost() == null)
            {
                return loginSuccess;
            }
            if(Toolkit.findWhitespace(server.getHost())){
                return loginSuccess;
            }
				String ipaddress = Toolkit.getIpAddress(server.getHost());
				/*
				 * for auto detect TITAN OR CRYSTAL
				 */
				
				int loginCheck = -1; 
				// Type 0 means the type is not yet known. This tries the lite liveviewer
				// connection, then CRYSTAL, then a full TITAN ConnectServer, and the first that
				// succeeds records type 1, 5 or 2. For example, if the liveviewer attempt fails
				// and CRYSTAL succeeds, type 5 is saved.
				if(server.getServerType() == 0){
					loginCheck = serverManager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER,ipaddress, server.getPort(), server.getUserName(), server.getPassword());
					if(loginCheck == 0){
						if(server.getServerType() == 0){
							server.setServerType(1);
							
							// Writes the updated server back to its list position and saves the
							// config, so the next login skips the probe.
							nuApp.serverList.set(serverListIndex, server);
							nuApp.saveConfig();
						}
					} else {
						loginCheck = serverManager.ConnectServerLite(ServerManager.NpServerType.CRYSTAL,ipaddress, server.getPort(), server.getUserName(), server.getPassword());
						if(loginCheck == 0){
							if(server.getServerType() == 0){
								server.setServerType(5);
								
								nuApp.serverList.set(serverListIndex, server);
								nuApp.saveConfig();
							}
						} else {
							loginCheck = serverManager.ConnectServer(ServerManager.NpServerType.TITAN,ipaddress, server.getPort(), server.getUserName(), server.getPassword());
							if(loginCheck == 0){
								if(server.getServerType() == 0){
									server.setServerType(2);
									
									nuApp.serverList.set(serverListIndex, server);
									nuApp.saveConfig();
								}
							} else {
								return loginSuccess;
							}
						}
					}
					loginSuccess = true;		//connect server success
				} else if(server.getServerType() == 1 || server.getServerType() == 3 || server.getServerType() == 4){
					loginCheck = serverManager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER,ipaddress, server.getPort(), server.getUserName(), server.getPassword());
					if(loginCheck == 0){
						loginSuccess = true;		//connect server success		
						islogin = true;
						server.isLogout = false;
					}
				} else if(server.getServerType() == 2 || server.getServerType() == 5){
					loginCheck = serverManager.ConnectServerLite(ServerManager.NpServerType.CRYSTAL,ipaddress, server.getPort(), server.getUserName(), server.getPassword());
					if(loginCheck == 0){
						server.setServerType(5);
						loginSuccess = true;		//connect server success
					}
				}
		}
		return loginSuccess;
	}
	
	public static int p2pConnection(RemoteServer server){
		// Stops any running tunnel first, so P2pStart always begins fresh.
		if(server.P2pIsStart())
			server.P2pStop();
		
        NuP2p.Input input = new NuP2p.Input();
        // Package type 1 starts the tunnel with input type 0, and every other package uses 1.
        if(NuApplication.packageType == 1){
        	input.type = 0;
        }else{
        	input.type = 1;
        }
        input.server_id = server.getP2pServerId();
        input.license_path = p2pLicensePath;
        input.callback = null;
        int ret = server.P2pStart(input);
        // Returns -1 when the start fails or when the tunnel reports no liveview port.
        if (ret != 0) {
            return -1;
        }				
        if(server.GetP2pLiveviewPort() == 0){
			return -1;
		 }
		 // A relay NAT type switches nattype to "relay". Nothing here sets it back to "host",
		 // which only init() does.
		 if(server.GetP2pNatType().compareTo("relay") == 0){
			nattype = "relay";
		 }
		return server.GetP2pLiveviewPort();
	}		


	
/*
 *  find the index of serverList, cameraList or recording 
 */
	public static void getMyViewServerAndCamera(NuApplication nuApp, int myviewServerIndex, int myviewCameraIndex){
		// Finds the serverList entry that owns a My View camera and sets the static server and
		// streamingHandle from it. An entry matches when its server ID equals the camera's
		// manage-server ID and its user name matches myViewCameraUserNameOfServer at the camera
		// index. The P2P user name is used for connection type 1. If no entry matches, both
		// statics keep their earlier values.
		int index = 0, i;
		String username = null;
		NpIDExtSerializable npExtID = nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getRecordingServerID();
		// An all-zero recording-server ID selects lookup by plain camera ID. Any other value
		// selects lookup by extended ID.
		if(npExtID.centralID == 0 && npExtID.localID == 0)
		{	
			NpID npID = new NpID();
			for(; index<nuApp.serverList.size(); index++)
			{
				if(nuApp.serverList.get(index).getConnectionType() == 1)
				 {
					 username = nuApp.serverList.get(index).getP2pUserName();
				 }
				 else
				 {
					 username = nuApp.serverList.get(index).getUserName();
				 }
				 if(nuApp.serverList.get(index).getServerId().compareTo(nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getManageServerID()) == 0 && username.compareTo(nuApp.myViewCameraUserNameOfServer.get(myviewCameraIndex)) == 0)
				{
					// A type 4 match with no server manager index is swapped for a later entry
					// with the same server ID that does have one. If no such entry exists, the
					// first match is kept.
					if(nuApp.serverList.get(index).getServerType() == 4 && nuApp.serverList.get(index).getServerManagerIndex() == -1)
					{
						for(i = index+1; i < nuApp.serverList.size(); i++)
						{
							if(nuApp.serverList.get(i).getServerId().compareTo(nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getManageServerID()) == 0
									&& nuApp.serverList.get(i).getServerManagerIndex() != -1)
							{
								break;
							}
	
						}
						if(i != nuApp.serverList.size())
						{
							index = i;
						}
					}
					break;
				}
			}
			if(index == nuApp.serverList.size())
			{
				return ;
			}
			
			 
	    	server = nuApp.serverList.get(index);
			
	    	// The camera ID parts are narrowed to int with a cast before the handle lookup.
	    	npID.centralID = (int)nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getCameraID().centralID;
	    	npID.localID = (int)nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getCameraID().localID;
	    	streamingHandle = server.getCameraStreamingHandleByID(npID);    
		}	
		else
		{
			npExtID = nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getRecordingServerID();
			for(; index<nuApp.serverList.size(); index++)
			{
				if(nuApp.serverList.get(index).getConnectionType() == 1)
				 {
					 username = nuApp.serverList.get(index).getP2pUserName();
				 }
				 else
				 {
					 username = nuApp.serverList.get(index).getUserName();
				 }
				 if(nuApp.serverList.get(index).getServerId().compareTo(nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getManageServerID()) == 0 && username.compareTo(nuApp.myViewCameraUserNameOfServer.get(myviewCameraIndex)) == 0)
				{
					break;
				}
			}
			if(index == nuApp.serverList.size())
			{
				return ;
			}
			
			 
	    	server = nuApp.serverList.get(index);
			npExtID = nuApp.myViewServerInfoList.get(myviewServerIndex).getCameraList().get(myviewCameraIndex).getCameraID();
	    	streamingHandle = server.getCameraStreamingHandleByExtID(npExtID); 			
		}

	}

	public static void retryUnLoginServer(){
		
		// At most one retry thread runs at a time, so a call made while the previous thread is
		// alive does nothing.
		if ((retryUnLoginServerThread != null) && retryUnLoginServerThread.isAlive())
		{
			return;
		}

		retryUnLoginServerThread = new Thread(){
			public void run(){
				// The list is checked once at thread start, and if it is empty the thread ends at
				// once.
				if(myViewUnLoginServerList.size() == 0)
				{
					return ;
				}
				
				int repeatTime = 0;
				boolean bsleepLong = false;
				

				// The loop ends only when My View login has ended or the thread is interrupted,
				// and no My View logout is in progress. While a logout is in progress it keeps
				// looping.
				while(true){
					if(((loginFromMyView == false) || isInterrupted()) && (logoutMyViewInProgress == false))
					{
						break;
					}


					// Scans the servers every 50 iterations, which is about 50 s while the 1 s
					// pause below is still taken.
					if(repeatTime >= 50){
						for(int i = 0; i < myViewUnLoginServerList.size(); i++)
						{
							RemoteServer rs = null;
							// A fresh ServerManager is used for each server, only to probe whether
							// login works.
							ServerManager serverManager = new ServerManager();
							rs = myViewUnLoginServerList.get(i);
							if(((loginFromMyView == false) || isInterrupted()) || (logoutMyViewInProgress == true) || (rs.isLogout == true))
							{
								bsleepLong = true;
								break;
							}
							if(myViewUnLoginServerList.get(i).getServerLoginMyView() == false){
								// A successful probe is disconnected at once, and a type 4 server
								// also has its tunnel stopped, followed by a 500 ms wait. The
								// recovery is only reported to the user here, and autoLoginMyView
								// is set for the code that re-logs in.
								if(login(serverManager, rs)) {

									serverManager.DisconnectServer();
									if(rs.getServerType() == 4){
										rs.P2pStop();
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
										}
									}
									String serverName = null;
	 								if(rs.getConnectionType() == 1){
	 									serverName = rs.getP2pServerName();
	 								}else{
	 									serverName = rs.getName();
	 								}
	 								if((loginFromMyView == false) || isInterrupted() || (logoutMyViewInProgress == true) || (rs.isLogout == true)){
	 									bsleepLong = true;
	 									break;
	 								}
	 								autoLoginMyView = true;
	 								// The message type is appended to retryLoginMsgTypeList before
	 								// the message is posted, so the OK listener finds it. The send
	 								// needs alertDialogHandler to exist, and the message is
	 								// delivered on the handler's thread.
	 								alertDialogRecoveryMsg = nuApp.getString(R.string.my_view_recovery_to_update,serverName);
	 								Message message = new Message();
	 								message.what = Server_Recovery_Event;
	 								retryLoginMsgTypeList.add(Server_Recovery_Event);
	 								alertDialogHandler.sendMessage(message);
	 								// The size is checked again before the entry is marked logged
	 								// in.
	 								if(myViewUnLoginServerList.size() > i)
	 									myViewUnLoginServerList.get(i).setServerLoginMyView(true);
								}
							}
							if(((loginFromMyView == false) || isInterrupted()) || (logoutMyViewInProgress == true) || (rs.isLogout == true))
							{
								bsleepLong = true;
								break;
							}
							// Waits 2 s between servers within one scan.
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
						}
						repeatTime = 0;
					}
					
					// once a scan has been cut short, the one-second pause is skipped
					if(bsleepLong == false){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					repeatTime ++;
				}	
			}
		};
		retryUnLoginServerThread.start();
	}

	/*
	 * if recovery or disconnection, alert to user
	 */
	public static void showConfirmAlert(final Activity activity )
	{
		// A Handler made with the no-argument constructor binds to the calling thread's Looper, so
		// this must be called on a looper thread, normally the UI thread. It must run before any
		// message is sent. Each call replaces the previous handler, and dialogs are built on the
		// activity passed in.
		alertDialogHandler = new Handler() {
			public void handleMessage(Message msg) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle("Warning Message");
				builder.setIcon(0);
				dialogEventType = msg.what;
				// Recovery and disconnect dialogs each use their own text field. The talk-reserved
				// and both push types share alertDialogMsg, and an unknown code gives a dialog
				// with no message.
				if(dialogEventType == Server_Recovery_Event){
					builder.setMessage(Toolkit.alertDialogRecoveryMsg);
				}else if(dialogEventType == Server_Disconnect_Event){
					builder.setMessage(Toolkit.alertDialogDisconnectMsg);
				}else if(dialogEventType == Talk_Be_Reserved_Event){
					builder.setMessage(Toolkit.alertDialogMsg);
				}else if(dialogEventType == Server_Disconnected_Event_In_Push){
					builder.setMessage(Toolkit.alertDialogMsg);
				}else if(dialogEventType == System_update_Event_In_Push){
					builder.setMessage(Toolkit.alertDialogMsg);
				}
				
	
				builder.setCancelable(false);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int arg1) {
						// On a recovery dialog, OK checks whether the newest queued type is a
						// recovery. If so, it sets logoutMyViewInProgress and, after 1 s on a
						// worker thread, logs out My View. One entry is popped per OK, and the
						// flag keeps the retry thread looping until logoutMyView clears it.
						if(dialogEventType == Server_Recovery_Event){
							if (retryLoginMsgTypeList.size()> 0){
								if(retryLoginMsgTypeList.get(retryLoginMsgTypeList.size()-1) == Server_Recovery_Event){
									logoutMyViewInProgress = true;
									new Thread(){
										public void run(){
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
											}
											logoutMyView();
										}
									}.start();
								}
								retryLoginMsgTypeList.remove(retryLoginMsgTypeList.size()-1);
							}
						}else if(dialogEventType == System_update_Event_In_Push){
							nuApp.getCurrentActivity().finish();
							NuApplication.popToRootActivity(-1);
							
							try{
								server.logout(nuApp);
							}catch(IOException e){
								
							}
						}
						di.cancel();
					}
				});
				
				// Only the system-update dialog gets a Cancel button, and pressing it simply
				// dismisses the dialog.
				if(dialogEventType == System_update_Event_In_Push){
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int arg1) {
						}
					});
				}
				// No dialog is shown for a finishing activity, and the message is dropped in that
				// case.
				if(!activity.isFinishing()){
					builder.create().show();
				}
				super.handleMessage(msg);
			}
		};
	}

	/*
	 * logout myview
	 */
	public static void logoutMyView(){
		// For each camera in the current My View, this finds a server. With an all-zero
		// recording-server ID it takes the first entry with the same manage-server ID and does not
		// check the user name. Otherwise it takes the first entry whose recording-server list
		// holds the ID. Only servers that have a server manager index are logged out. After the
		// loop it closes the helper, clears the My View flags and returns to the root activity.
		int index = 0;

		
		 for(int j = 0; j < nuApp.myViewServerInfoList.get(currentMyViewIndex).getCameraList().size(); j++)
		 {

			 try {
				 NpIDExtSerializable npExtID = nuApp.myViewServerInfoList.get(currentMyViewIndex).getCameraList().get(j).getRecordingServerID();
					if(npExtID.centralID == 0 && npExtID.localID == 0)
					{			
						for(index =0 ; index<nuApp.serverList.size(); index++)
						{
							if(nuApp.serverList.get(index).getServerId().compareTo(nuApp.myViewServerInfoList.get(currentMyViewIndex).getCameraList().get(j).getManageServerID()) == 0)
							{
								break;
							}
						}
						if(index == nuApp.serverList.size())
							continue;
					}
					else
					{
						for(index =0 ; index<nuApp.serverList.size(); index++)
						{
							
							if(nuApp.serverList.get(index).isInRecordingServerList(npExtID))
							{
								break;
							}
						}				
					}
				 
				 if((index != nuApp.serverList.size()) && (nuApp.serverList.get(index).getServerManagerIndex() != -1))
				 {		
					 nuApp.serverList.get(index).logout(nuApp);
				 }
			} catch (IOException e) {
				continue;
			}
		 }
		if (nuApp.myViewServerHelper != null)
			nuApp.myViewServerHelper.close();
		// Clearing both flags together is what lets the retry thread's loop condition end it.
		loginFromMyView = false;
		logoutMyViewInProgress = false;
		NuApplication.popToRootActivity(-1);
	}

	/**
	 * Uses the same per-camera server lookup and logout as logoutMyView, ignoring IOExceptions. It
	 * leaves the helper, the My View flags and the activity stack untouched.
	 */
	public static void logoutMyViewFromEvent(){
		int index = 0;


		for(int j = 0; j < nuApp.myViewServerInfoList.get(currentMyViewIndex).getCameraList().size(); j++)
		{
			try {
				NpIDExtSerializable npExtID = nuApp.myViewServerInfoList.get(currentMyViewIndex).getCameraList().get(j).getRecordingServerID();
				if(npExtID.centralID == 0 && npExtID.localID == 0)
				{			
					for(index =0 ; index<nuApp.serverList.size(); index++)
					{
						if(nuApp.serverList.get(index).getServerId().compareTo(nuApp.myViewServerInfoList.get(currentMyViewIndex).getCameraList().get(j).getManageServerID()) == 0)
						{
							break;
						}
					}
					if(index == nuApp.serverList.size())
						continue;
				}
				else
				{
					for(index =0 ; index<nuApp.serverList.size(); index++)
					{
						
						if(nuApp.serverList.get(index).isInRecordingServerList(npExtID))
						{
							break;
						}
					}				
				}
			 
				if((index != nuApp.serverList.size()) && (nuApp.serverList.get(index).getServerManagerIndex() != -1))
				{		
					nuApp.serverList.get(index).logout(nuApp);
				}
			}
			catch (IOException e) {
			}
		}
	}

	public static String getIpAddress(String ip) {
		String[] octets = ip.split("\\.");
		int[] octetsInt = new int[4];
		boolean allNumeric = true;
		if (octets.length == 4){
			for (int i = 0; i < octets.length; i++) {
				if(Pattern.matches("\\d+", octets[i])){
					octetsInt[i] = Integer.valueOf(octets[i]);
				}else{
					allNumeric = false;
				}
			}
			if(allNumeric){
				ip = Integer.toString(octetsInt[0]) + "."+ Integer.toString(octetsInt[1]) + "."+ Integer.toString(octetsInt[2]) + "."+ Integer.toString(octetsInt[3]);
			}
		}
		return ip;
	}

	/**
	 * Returns true on any char that Character.isWhitespace accepts, and login uses this to reject
	 * hosts. A null argument throws.
	 */
	public static boolean findWhitespace(String s) {
	    for (char c : s.toCharArray()) {
	        if (Character.isWhitespace(c)) {
	            return true;
	        }
	    }
	    return false;
	}

	public static int qrCodeMsgParser(Context context, String qrCodeMsg){
		String sid = null;
		String username = null;
		String pwd = null;
		// Fields are split on '&' and read by position: field 0 is ignored, field 1 must contain
		// "sid=", and fields 2 and 3 may hold the username and pwd. Each value is the text after a
		// fixed prefix length, so each key is expected at the start of its field. For example,
		// "x&sid=A1&username=u&pwd=p" gives sid "A1", username "u" and pwd "p".
		String fields[] = qrCodeMsg.split("&");

		
		if (fields.length > 1) {
			if (fields[1].indexOf("sid=") != -1){
				sid = fields[1].substring(4);
			}else{
				return Qrcode_Msg_Parser_Wrong_Format;
			}
		}else{
			return Qrcode_Msg_Parser_Wrong_Format;
		}
		if (fields.length > 2 && fields[2].indexOf("username=") != -1) {
			username = fields[2].substring(9);
		}
		if (fields.length > 3 && fields[3].indexOf("pwd=") != -1) {
			pwd = fields[3].substring(4);
		}
		
		// With no username, the sid is kept in p2pServerID and no server is added or changed.
		if(sid != null && username == null){
			p2pServerID = sid;
			return Qrcode_Msg_Parser_No_Username;
		}
		int duplicatedServerIndex = -1;
		boolean isDuplicated = false;
		boolean isNeedUpdate = false;

		// A duplicate is a connection-type-1 entry with the same P2P server ID and user name. If
		// there are several, the last one wins.
		for(int i = 0; i < nuApp.serverList.size(); i++){
			if(nuApp.serverList.get(i).getConnectionType() == 1){
				if(nuApp.serverList.get(i).getP2pServerId() != null){
					if ((nuApp.serverList.get(i).getP2pServerId().compareTo(sid) == 0) && (nuApp.serverList.get(i).getP2pUserName().compareTo(username) == 0)) {
						duplicatedServerIndex = i;
						isDuplicated = true;
					}
				}
			}
		}

		// A new server gets its ID from an install-wide counter in the "Preference" file, which is
		// incremented and committed first. It is then added with the default layout 5 and saved,
		// and it becomes autoLoginP2PServer.
		if (!isDuplicated) {
			SharedPreferences prefs = context.getSharedPreferences("Preference",
					Context.MODE_PRIVATE);
			int serverCount = prefs.getInt("ServerCountFromInstall", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("ServerCountFromInstall", ++serverCount).commit();

			RemoteServer rs = new RemoteServer();
			rs.setServerInfo(null, null, 0, 0, null, null,
					1, sid, sid, username, pwd,
					true, Integer.toString(serverCount),
					0);
						
			nuApp.serverList.add(rs);
			nuApp.saveConfig();
			nuApp.serverDefaultLayoutList.add(String.valueOf(5));
			nuApp.saveServerDefaultLayoutCfg();
			autoLoginP2PServer = rs;
			qrcodeLogin = Qrcode_Login_New_Server;
		} else {
			// A stored password that differs from the QR password, or is present on only one side,
			// replaces the entry with a new RemoteServer. The new one keeps the old server ID and
			// type. For example, stored "a" and QR "b" trigger an update, while both null do not.
			if (((nuApp.serverList.get(duplicatedServerIndex).getP2pUserPasswd() != null) && (pwd != null) && (nuApp.serverList
					.get(duplicatedServerIndex).getP2pUserPasswd().compareTo(pwd) != 0))) {
				isNeedUpdate = true;
			}
			if((nuApp.serverList.get(duplicatedServerIndex).getP2pUserPasswd() != null) && (pwd == null))
				isNeedUpdate = true;
			if((nuApp.serverList.get(duplicatedServerIndex).getP2pUserPasswd() == null) && (pwd != null))
				isNeedUpdate = true;

			if (isNeedUpdate) {
				RemoteServer rs = new RemoteServer();
				rs.setServerInfo(null, null, 0, 0, null, null, 1, sid, sid, username, pwd, 
						true, nuApp.serverList.get(duplicatedServerIndex).getServerId(),nuApp.serverList.get(duplicatedServerIndex).getServerType());
				nuApp.serverList.set(duplicatedServerIndex, rs);
				nuApp.saveConfig();
				autoLoginP2PServer = rs;
				qrcodeLogin = Qrcode_Login_Duplicated_Server;
			}else{
				autoLoginP2PServer = nuApp.serverList.get(duplicatedServerIndex);
				qrcodeLogin = Qrcode_Login_Duplicated_Server;
			}
		}
		return Qrcode_Msg_Parser_Success;
	}

	public static String qrCodeDecodeBase64(String qrCodeMsg){
		String data = null;
		// Each package type expects its own scheme prefix. The prefix may be found anywhere, but
		// it is cut off by length, so it must be at position 0. Other package types, or a missing
		// prefix, return null.
		if((NuApplication.packageType == 1) ){
			if(qrCodeMsg.indexOf("iViewer://?") != -1){	
				data = qrCodeMsg.substring("iViewer://?".length());
			}
		}else if((NuApplication.packageType == 2) || (NuApplication.packageType == 8)){
			if(qrCodeMsg.indexOf("Nologo://?") != -1){	
				data = qrCodeMsg.substring("Nologo://?".length());
			}
		}

		String qrcodeMsg = null;
		if(data != null){
			// android.util.Base64.decode throws IllegalArgumentException on malformed input, and
			// that exception is not caught here.
			byte[] dataByte = android.util.Base64.decode(data,android.util.Base64.DEFAULT);
			try {
				qrcodeMsg = new String(dataByte,"UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return qrcodeMsg;
	}


	/**
	 * This holds the preferences most recently opened by readData or saveData.
	 */
	private static SharedPreferences settings;
	/**
	 * The preference file name and the three keys here are shared by readData and saveData.
	 */
	private static final String data = "UserAccount";
	private static final String emailField = "Email";
	private static final String passwordField = "Password";
	private static final String rememberField = "Remember";

	public static String emailSetting = null;
	public static String passwordSetting = null;
	public static boolean autoLoginSetting = false;

	public static void readData(Context context){
		// Loads the three stored values into the static fields. Missing keys give null, null and
		// false.
		settings = context.getSharedPreferences(data, Context.MODE_PRIVATE);
		emailSetting = settings.getString(emailField, null);
		passwordSetting = settings.getString(passwordField, null);
		autoLoginSetting = settings.getBoolean(rememberField, false);
	}

	public static void saveData(Context context, String pEmail, String pPassword, boolean rememberBox){ 
		// commit() writes all three values at once and blocks until done. The static fields are
		// not updated, so readData must run again to see the new values.
		settings = context.getSharedPreferences(data, Context.MODE_PRIVATE);
		settings.edit().putString(emailField, pEmail)
		.putString(passwordField, pPassword)
		.putBoolean(rememberField, rememberBox)
		.commit();
	}

}
