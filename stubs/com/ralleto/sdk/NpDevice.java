// Stand-in for the recording-server SDK (the maker's native library): a camera that a server lists.
package com.ralleto.sdk;

public class NpDevice {
	public String name;
	public NpID id = new NpID();
	public NpIDExt idExt = new NpIDExt();
	public boolean profileSupported;
	/** The recording server that holds the camera, on a crystal server. */
	public NpIDExt recordingServerID = new NpIDExt();
}
