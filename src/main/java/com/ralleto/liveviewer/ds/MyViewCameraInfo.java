package com.ralleto.liveviewer.ds;

import java.io.Serializable;

/**
 * A camera of a My View. The recording-server id is 0,0 for a server that is not crystal.
 */
public class MyViewCameraInfo implements Serializable {
	private String manageServerID;
	private NpIDExtSerializable recordingServerID;
	private NpIDExtSerializable cameraID;

	public MyViewCameraInfo(String manageServerID, NpIDExtSerializable recordingServerID, NpIDExtSerializable cameraID) {
		this.manageServerID = manageServerID;
		this.recordingServerID = recordingServerID;
		this.cameraID = cameraID;
	}

	public String getManageServerID() {
		return manageServerID;
	}

	public NpIDExtSerializable getRecordingServerID() {
		return recordingServerID;
	}

	public NpIDExtSerializable getCameraID() {
		return cameraID;
	}
}
