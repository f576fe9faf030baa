// Stand-in for the recording-server SDK (the maker's native library): logs in to the stand-in
// recording server (stubs/standin/RecordingServer) over TCP and reads its cameras.
package com.ralleto.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ServerManager {
	public enum NpServerType { MAINCONSOLE_LIVEVIEWER, CRYSTAL, TITAN }

	private NpServerType type;
	private String host;
	private int port;
	private String user;
	private String password;
	private Socket session;
	private final List<NpDevice> devices = new ArrayList<NpDevice>();

	/** 0 on success, 1 when the server refuses the kind, user or password, 2 when it can't be reached. */
	public int ConnectServerLite(NpServerType type, String host, int port, String user, String password) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		try {
			Socket s = open("LOGIN");
			if (s == null) {
				return 1;
			}
			DataInputStream in = new DataInputStream(s.getInputStream());
			devices.clear();
			for (int n = in.readInt(); n > 0; n--) {
				NpDevice d = new NpDevice();
				d.name = in.readUTF();
				d.idExt.centralID = d.id.centralID = in.readInt();
				d.idExt.localID = d.id.localID = in.readInt();
				d.profileSupported = in.readBoolean();
				d.recordingServerID.centralID = in.readInt();
				d.recordingServerID.localID = in.readInt();
				devices.add(d);
			}
			session = s;
			return 0;
		} catch (IOException e) {
			return 2;
		}
	}

	public int ConnectServer(NpServerType type, String host, int port, String user, String password) {
		return ConnectServerLite(type, host, port, user, password);
	}

	public void DisconnectServer() {
		try {
			if (session != null) {
				session.close();
			}
		} catch (IOException e) {
		}
		session = null;
	}

	public List<NpDevice> GetDeviceList() {
		return devices;
	}

	public LiveViewPlayer CreateLiveViewPlayer() {
		return new LiveViewPlayer(this);
	}

	/** Sends a request with the login; the socket on OK, null when refused. */
	Socket open(String request) throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), 3000);
			s.setSoTimeout(5000);
			new DataOutputStream(s.getOutputStream()).writeUTF(request + "\t" + type + "\t" + user + "\t" + password);
			if ("OK".equals(new DataInputStream(s.getInputStream()).readUTF())) {
				return s;
			}
		} catch (IOException e) {
			s.close();
			throw e;
		}
		s.close();
		return null;
	}
}
