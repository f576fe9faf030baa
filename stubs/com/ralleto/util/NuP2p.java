// Stand-in for the maker's P2P library and its service: finds a server id's address, port and NAT
// type in a directory on this machine, the properties file that the system property nup2p.directory
// names (a line a server: SERVER_ID=ADDRESS:PORT:NATTYPE). It checks no licence.
package com.ralleto.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class NuP2p {
	public static class Input {
		public int type;
		public String server_id;
		public String license_path;
		public Object callback;
	}

	private String address;
	private int port;
	private String natType;

	/** 0 when the directory knows the server id; -1 without a directory, -2 for an unknown id. */
	public int Start(Input input) {
		Properties directory = new Properties();
		String path = System.getProperty("nup2p.directory");
		if (path == null) {
			return -1;
		}
		try (FileInputStream in = new FileInputStream(path)) {
			directory.load(in);
		} catch (IOException e) {
			return -1;
		}
		String entry = directory.getProperty(String.valueOf(input.server_id));
		if (entry == null) {
			return -2;
		}
		String[] parts = entry.split(":");
		address = parts[0];
		port = Integer.parseInt(parts[1]);
		natType = parts[2];
		return 0;
	}

	public void Stop() {
		address = null;
		port = 0;
		natType = null;
	}

	public boolean IsStart() {
		return address != null;
	}

	public String GetAddress() {
		return address;
	}

	public int GetLiveviewPort() {
		return port;
	}

	public String GetNatType() {
		return natType;
	}
}
