// Stand-in for the recording-server SDK (the maker's native library).
package com.ralleto.sdk;

public class NpDefine {
	public enum NpStreamProfile { MINIMUM, ORIGINAL }
}
