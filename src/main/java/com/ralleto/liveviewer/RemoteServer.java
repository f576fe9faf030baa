/*
 * Holds one saved server: its connection settings, which are serialized, and the session state
 * that login builds and logout tears down, which is transient and not saved. login creates a
 * ServerManager, registers it in NuApplication.serverManagerList, builds one CameraStreamingHandle
 * per device with this object as its listener, creates the LiveViewPlayer and starts a Commander
 * and, outside My View, a ServerHelper. Cameras are connected and detached through the player by
 * list index, and the id-based methods first find that index by scanning the handles. Camera calls
 * need a successful login first, because cameraList and liveViewPlayer are null until then.
 */
package com.ralleto.liveviewer;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.event.CameraListener;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.LiveViewPlayer;
import com.ralleto.sdk.NpDevice;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.NuP2p;
import com.ralleto.util.Toolkit;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A recording server that the user saved, reached directly (connection type 0) or through P2P
 * (connection type 1), with its cameras while it is logged in. Only the settings are saved.
 */
public class RemoteServer implements Serializable, CameraListener {
	private String name;
	private String host;
	private int port;
	private String userName;
	private String password;
	private int connectionType;
	private String p2pServerId;
	private String p2pServerName;
	private String p2pUserName;
	private String p2pUserPasswd;
	private String serverId;
	/**
	 * Value 5 makes login and the camera methods use the extended NpIDExt ids; every other value
	 * uses plain NpID.
	 */
	private int serverType;

	/**
	 * Set true by logout and false by a successful login; transient, so a loaded server starts
	 * false.
	 */
	public transient boolean isLogout;
	public transient boolean isDoClicked;
	/**
	 * Set true by NuApplication.loginMyView for each server it logged in or found already logged
	 * in.
	 */
	private transient boolean serverLoginMyView;
	/**
	 * All transient fields are null until the first successful login and are not restored on load.
	 */
	private transient ServerManager serverManager;
	private transient LiveViewPlayer liveViewPlayer;
	private transient NuP2p p2p;
	/**
	 * Device i matches handle i in cameraList, since login builds the handles in device order;
	 * getCamSupportProfile depends on that.
	 */
	private transient List<NpDevice> devices;
	private transient List<CameraStreamingHandle> cameraList;
	private transient Commander commander;
	private transient ServerHelper serverHelper;

	/*
	 * option and flag are given by the QR-code link and read by nothing here.
	 */
	public void setServerInfo(String name, String host, int port, int option, String userName, String password,
			int connectionType, String p2pServerId, String p2pServerName, String p2pUserName, String p2pUserPasswd,
			boolean flag, String serverId, int serverType) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.connectionType = connectionType;
		this.p2pServerId = p2pServerId;
		this.p2pServerName = p2pServerName;
		this.p2pUserName = p2pUserName;
		this.p2pUserPasswd = p2pUserPasswd;
		// loginMyView matches this id against each My View camera's manage-server id.
		this.serverId = serverId;
		this.serverType = serverType;
	}

	/*
	 * Logs in for the screens: reads the cameras and starts the Commander and, unless for a My
	 * View (whose helper is MyViewServerHelper), the ServerHelper.
	 */
	public boolean login(NuApplication nuApp) {
		// A new manager is made for each attempt and is kept only when Toolkit.login succeeds.
		ServerManager manager = new ServerManager();
		if (!Toolkit.login(manager, this)) {
			// P2pStop does nothing when no P2P session exists, so the failed path needs no check.
			P2pStop();
			return false;
		}
		isLogout = false;
		serverManager = manager;
		// getServerManagerIndex looks the manager up in this shared list, and logout removes it
		// again.
		nuApp.serverManagerList.add(manager);
		devices = manager.GetDeviceList();
		List<CameraStreamingHandle> handles = new ArrayList<CameraStreamingHandle>();
		for (int i = 0; i < devices.size(); i++) {
			CameraStreamingHandle handle = new CameraStreamingHandle(i, devices.get(i).name, null);
			// The handle stores the same id kind that connectCamera and indexOf later read; a
			// mismatch would leave those lookups unmatched.
			if (serverType == 5) {
				handle.SetCameraNpIDExt(devices.get(i).idExt);
			} else {
				handle.SetCameraNpID(devices.get(i).id);
			}
			// Lets CameraConnectFail below mark lost sessions on every handle.
			handle.AddCameraListener(this);
			handles.add(handle);
		}
		cameraList = handles;
		liveViewPlayer = manager.CreateLiveViewPlayer();
		commander = new Commander(name);
		commander.setRemoteServer(this);
		commander.addCommand(new Command(301));
		commander.start();
		// loginMyView sets this flag, so My View logins start no ServerHelper and rely on
		// MyViewServerHelper instead.
		if (!Toolkit.loginFromMyView) {
			serverHelper = new ServerHelper();
			serverHelper.setRemoteServer(this);
			serverHelper.start();
		}
		return true;
	}

	public void logout(NuApplication nuApp) throws IOException {
		// Set first; a later successful login clears it.
		isLogout = true;
		if (commander != null) {
			commander.close();
		}
		if (serverHelper != null) {
			serverHelper.close();
		}
		// cameraSize() is 0 before any login, so the loop is skipped; the handles stay in
		// cameraList, marked Disconnected.
		for (int i = 0; i < cameraSize(); i++) {
			disconnectCamera(i);
			cameraList.get(i).ChangeStatus(CameraStreamingHandle.CameraDisconnected, 0);
		}
		// The null check lets logout run before login or twice; afterwards getServerManagerIndex
		// returns -1.
		if (serverManager != null) {
			serverManager.DisconnectServer();
			nuApp.serverManagerList.remove(serverManager);
			serverManager = null;
		}
		P2pStop();
	}

	/*
	 * A lost session marks the camera failed, so that the helper connects it again.
	 */
	@Override
	public void CameraConnectFail(CameraStreamingHandle handle, int status, String odmName) {
		// Only a lost session is turned into CameraConnectFail; every other status is ignored
		// here.
		if (status == CameraStreamingHandle.CameraSessionLost) {
			handle.ChangeStatus(CameraStreamingHandle.CameraConnectFail, 0);
		}
	}

	/*
	 * Starts the camera's stream at its profile: 0 on success. A camera that failed before is
	 * connecting again; one that can't connect has failed.
	 */
	public int connectCamera(int index) {
		// index must lie within cameraSize(); the myView variants pass whatever indexOf returns.
		CameraStreamingHandle handle = cameraList.get(index);
		int ret;
		if (serverType == 5) {
			NpIDExt id = handle.GetCameraNpIDExt();
			ret = liveViewPlayer.AttachSession(handle, id.centralID, id.localID, handle.GetCameraStreamProfile());
		} else {
			NpID id = handle.GetCameraNpID();
			ret = liveViewPlayer.AttachSession(handle, id.centralID, id.localID, handle.GetCameraStreamProfile());
		}
		// A nonzero result from AttachSession marks the camera failed; zero is returned to the
		// caller as success.
		if (ret != 0) {
			handle.ChangeStatus(CameraStreamingHandle.CameraConnectFail, 0);
		} else if (handle.GetCameraStatus() == CameraStreamingHandle.CameraConnectFail) {
			handle.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
		}
		return ret;
	}

	public int disconnectCamera(int index) {
		return liveViewPlayer.DetachSession(cameraList.get(index));
	}

	public int myViewconnectCamera(NpID id) {
		return connectCamera(indexOf(id));
	}

	public int myViewconnectCamera(NpIDExtSerializable id) {
		return connectCamera(indexOf(id));
	}

	public int myViewdisconnectCamera(NpID id) {
		return disconnectCamera(indexOf(id));
	}

	public int myViewdisconnectCamera(NpIDExtSerializable id) {
		return disconnectCamera(indexOf(id));
	}

	/**
	 * Linear scan that needs both centralID and localID to match; it returns the first hit, or -1
	 * when there is no hit or no cameras.
	 */
	private int indexOf(NpID id) {
		for (int i = 0; i < cameraSize(); i++) {
			NpID camera = cameraList.get(i).GetCameraNpID();
			if (camera.centralID == id.centralID && camera.localID == id.localID) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same scan over the extended ids, compared with the serializable copy's fields.
	 */
	private int indexOf(NpIDExtSerializable id) {
		for (int i = 0; i < cameraSize(); i++) {
			NpIDExt camera = cameraList.get(i).GetCameraNpIDExt();
			if (camera.centralID == id.centralID && camera.localID == id.localID) {
				return i;
			}
		}
		return -1;
	}

	public int cameraSize() {
		// Gives 0 before the first login instead of failing on the null list.
		return cameraList == null ? 0 : cameraList.size();
	}

	public CameraStreamingHandle getCameraStreamingHandle(int index) {
		return cameraList.get(index);
	}

	public CameraStreamingHandle getCameraStreamingHandleByID(NpID id) {
		int index = indexOf(id);
		return index < 0 ? null : cameraList.get(index);
	}

	public CameraStreamingHandle getCameraStreamingHandleByExtID(NpIDExtSerializable id) {
		int index = indexOf(id);
		return index < 0 ? null : cameraList.get(index);
	}

	public boolean getCamSupportProfile(int index) {
		// Reads the device at the same index as the handle.
		return devices.get(index).profileSupported;
	}

	public boolean getCamSupportProfileById(NpID id) {
		return getCamSupportProfile(indexOf(id));
	}

	public boolean getCamSupportProfileByIdExt(NpIDExtSerializable id) {
		return getCamSupportProfile(indexOf(id));
	}

	/*
	 * whether a crystal server gave this recording-server id
	 */
	public boolean isInRecordingServerList(NpIDExtSerializable id) {
		// A null device list counts as empty, so this is false before login.
		for (NpDevice device : devices == null ? Collections.<NpDevice>emptyList() : devices) {
			if (device.recordingServerID.centralID == id.centralID && device.recordingServerID.localID == id.localID) {
				return true;
			}
		}
		return false;
	}

	public LiveViewPlayer getLiveViewPlayer() {
		return liveViewPlayer;
	}

	/*
	 * the index of this server's ServerManager in NuApplication, -1 while it is not logged in
	 */
	public int getServerManagerIndex() {
		// Also -1 if the manager has been removed from the shared list.
		return serverManager == null ? -1 : Toolkit.nuApp.serverManagerList.indexOf(serverManager);
	}

	public boolean P2pIsStart() {
		return p2p != null && p2p.IsStart();
	}

	public int P2pStart(NuP2p.Input input) {
		// Each call replaces p2p with a new NuP2p and returns the result of its Start.
		p2p = new NuP2p();
		return p2p.Start(input);
	}

	public void P2pStop() {
		if (p2p != null) {
			p2p.Stop();
		}
	}

	public int GetP2pLiveviewPort() {
		// 0 when P2P was never started.
		return p2p == null ? 0 : p2p.GetLiveviewPort();
	}

	public String GetP2pNatType() {
		// Needs P2pStart to have run first, because p2p is not null-checked here.
		return p2p.GetNatType();
	}

	public String GetP2pAddress() {
		// null when P2P was never started.
		return p2p == null ? null : p2p.GetAddress();
	}

	public boolean getServerLoginMyView() {
		return serverLoginMyView;
	}

	public void setServerLoginMyView(boolean serverLoginMyView) {
		this.serverLoginMyView = serverLoginMyView;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public String getP2pServerId() {
		return p2pServerId;
	}

	public String getP2pServerName() {
		return p2pServerName;
	}

	public String getP2pUserName() {
		return p2pUserName;
	}

	public String getP2pUserPasswd() {
		return p2pUserPasswd;
	}

	public String getServerId() {
		return serverId;
	}

	public int getServerType() {
		return serverType;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}
}
