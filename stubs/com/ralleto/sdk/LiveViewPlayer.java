// Stand-in for the recording-server SDK (the maker's native library): plays cameras' live streams
// from the stand-in recording server into their StreamingHandles, from a reader thread each.
package com.ralleto.sdk;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveViewPlayer {
	private static final int CONNECT_SUCCESS = 1001;
	private static final int SESSION_LOST = 1005;

	private final ServerManager manager;
	private final Map<StreamingHandle, Socket> sessions = new ConcurrentHashMap<StreamingHandle, Socket>();

	LiveViewPlayer(ServerManager manager) {
		this.manager = manager;
	}

	/** 0 when the stream opens, 1 when the server refuses it, 2 when it can't be reached. */
	public int AttachSession(StreamingHandle handle, long centralID, long localID, NpDefine.NpStreamProfile profile) {
		DetachSession(handle);
		try {
			Socket s = manager.open("STREAM\t" + centralID + "\t" + localID + "\t" + profile);
			if (s == null) {
				return 1;
			}
			sessions.put(handle, s);
			new Thread(() -> read(handle, s)).start();
			return 0;
		} catch (IOException e) {
			return 2;
		}
	}

	public int DetachSession(StreamingHandle handle) {
		Socket s = sessions.remove(handle);
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
		return 0;
	}

	private void read(StreamingHandle handle, Socket s) {
		handle.onErrorArrival(CONNECT_SUCCESS);
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				boolean image = in.readBoolean();
				int a = in.readInt(), b = in.readInt(), c = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (image) {
					handle.onImageArrival(data, data.length, a, b);
				} else {
					handle.onSoundArrival(data, data.length, a, b, c);
				}
			}
		} catch (IOException e) {
			// a stream that was not detached was dropped by the server
			if (sessions.remove(handle, s)) {
				handle.onErrorArrival(SESSION_LOST);
			}
		}
	}
}
