// Stand-in for the recording-server SDK (the maker's native library): an id on a crystal server.
package com.ralleto.sdk;

public class NpIDExt {
	public long centralID;
	public long localID;
}
