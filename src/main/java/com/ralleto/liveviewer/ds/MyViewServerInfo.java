package com.ralleto.liveviewer.ds;

import java.io.Serializable;
import java.util.List;

/**
 * A My View: a saved list of cameras from several servers.
 */
public class MyViewServerInfo implements Serializable {
	private List<MyViewCameraInfo> cameraList;

	public MyViewServerInfo(List<MyViewCameraInfo> cameraList) {
		this.cameraList = cameraList;
	}

	public List<MyViewCameraInfo> getCameraList() {
		return cameraList;
	}
}
