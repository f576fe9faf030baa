// Stand-in for the recording-server SDK (the maker's native library): a camera's id.
package com.ralleto.sdk;

public class NpID {
	public int centralID;
	public int localID;
}
