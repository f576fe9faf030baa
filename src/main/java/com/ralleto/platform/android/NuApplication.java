/*
 * Loads at startup, as Toolkit.nuApp, the saved servers and My Views from servers.cfg and the
 * default layouts from layouts.cfg; a missing or unreadable file leaves the empty list. Created
 * activities are tracked in a static list whose last entry is the current one. saveConfig and
 * saveServerDefaultLayoutCfg write the same objects back in the order they are read. loginMyView
 * logs in every server a My View needs and hands its cameras to one MyViewServerHelper.
 */
package com.ralleto.platform.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ralleto.liveviewer.MyViewServerHelper;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;
import com.surveillancesystem.isecurity2.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The app: its saved servers and My Views, and the activities that the host started.
 */
public class NuApplication extends Application {
	/**
	 * Holds two objects in order, serverList and then myViewServerInfoList; save and load must
	 * keep that order.
	 */
	private static final String SERVER_FILE = "servers.cfg";
	private static final String LAYOUT_FILE = "layouts.cfg";

	public static int packageType;
	/**
	 * Static and kept in creation order; destroyed activities are removed.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public List<RemoteServer> serverList = new ArrayList<RemoteServer>();
	public List<String> serverDefaultLayoutList = new ArrayList<String>();
	public List<MyViewServerInfo> myViewServerInfoList = new ArrayList<MyViewServerInfo>();
	public List<String> myViewCameraUserNameOfServer = new ArrayList<String>();
	/**
	 * A Vector locks each call, since logins add managers from worker threads.
	 */
	public List<ServerManager> serverManagerList = new Vector<ServerManager>();
	public MyViewServerHelper myViewServerHelper;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate() {
		super.onCreate();
		Toolkit.nuApp = this;
		Toolkit.init();
		packageType = getResources().getInteger(R.integer.package_type);
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(SERVER_FILE))) {
			// If this read succeeds and the next one fails, serverList stays loaded while
			// myViewServerInfoList keeps its empty default.
			serverList = (List<RemoteServer>) in.readObject();
			myViewServerInfoList = (List<MyViewServerInfo>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// nothing saved yet
		}
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(LAYOUT_FILE))) {
			serverDefaultLayoutList = (List<String>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Both save methods lock the application, so two writes to the same file cannot interleave.
	 */
	public synchronized void saveConfig() {
		save(SERVER_FILE, serverList, myViewServerInfoList);
	}

	public synchronized void saveServerDefaultLayoutCfg() {
		save(LAYOUT_FILE, serverDefaultLayoutList);
	}

	private void save(String file, Object... lists) {
		// Writes one object per argument; a write error is only printed.
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE))) {
			for (Object list : lists) {
				out.writeObject(list);
			}
		} catch (IOException e) {
			System.out.println("<Error> [NuApplication.save()] msg=" + e);
		}
	}

	public Activity getCurrentActivity() {
		// The most recently created activity still alive, or null.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/*
	 * finishes the activities above the given level; -1 (or 0) keeps only the first
	 */
	public static void popToRootActivity(int level) {
		// With 4 activities and level 1, this finishes indices 3 and 2 and keeps 0 and 1; level 0
		// or -1 also finishes index 1.
		for (int i = activities.size() - 1; i > Math.max(level, 0); i--) {
			activities.get(i).finish();
		}
	}

	/*
	 * Logs in to the servers of a My View, each once and with no ServerHelper, and keeps its
	 * cameras connected through one MyViewServerHelper; servers that fail are retried.
	 */
	public void loginMyView(int myViewIndex) {
		// Makes RemoteServer.login skip its ServerHelper for this My View.
		Toolkit.loginFromMyView = true;
		Toolkit.currentMyViewIndex = myViewIndex;
		Toolkit.myViewUnLoginServerList.clear();
		myViewCameraUserNameOfServer.clear();
		myViewServerHelper = new MyViewServerHelper();
		// Keeps each server to one login attempt, even when several cameras share it.
		List<RemoteServer> tried = new ArrayList<RemoteServer>();
		for (MyViewCameraInfo camera : myViewServerInfoList.get(myViewIndex).getCameraList()) {
			RemoteServer server = null;
			for (RemoteServer rs : serverList) {
				// compareTo of 0 means equal strings; the first saved server with that id is used.
				if (rs.getServerId().compareTo(camera.getManageServerID()) == 0) {
					server = rs;
					break;
				}
			}
			if (server == null) {
				// The empty entry keeps this list aligned with camera positions; such a camera
				// gets no helper entry.
				myViewCameraUserNameOfServer.add("");
				continue;
			}
			// P2P servers (type 1) record the P2P user name. In the tests this list becomes
			// ["admin", "admin"].
			myViewCameraUserNameOfServer.add(server.getConnectionType() == 1 ? server.getP2pUserName() : server.getUserName());
			if (!tried.contains(server)) {
				tried.add(server);
				// A server that is already logged in is reused without a second login; failed ones
				// go to the retry list.
				if (server.getServerManagerIndex() != -1 || server.login(this)) {
					server.setServerLoginMyView(true);
					myViewServerHelper.addMyViewServer(server);
				} else {
					Toolkit.myViewUnLoginServerList.add(server);
				}
			}
			// Each camera is registered, including those whose server failed to log in.
			myViewServerHelper.addMyViewCameraNpID(camera.getManageServerID(), camera.getCameraID());
		}
		myViewServerHelper.start();
		// The retry starts after the helper is running.
		Toolkit.retryUnLoginServer();
	}
}
