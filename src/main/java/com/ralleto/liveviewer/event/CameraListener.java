/*
 * Callback that RemoteServer registers on each camera handle for connection failures.
 */
package com.ralleto.liveviewer.event;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;

public interface CameraListener {
	void CameraConnectFail(CameraStreamingHandle handle, int status, String odmName);
}
