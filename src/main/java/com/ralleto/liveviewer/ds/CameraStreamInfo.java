/*
 * Serializable holder of public fields with no behavior, describing one stream's ids, address,
 * port and type.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

public class CameraStreamInfo implements Serializable {
	public boolean is_p2p_;
	public String central_id_;
	public String local_id_;
	public String p2p_id_;
	public String ip_;
	public int port_;
	public int stream_type_;
}
