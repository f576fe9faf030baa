/*
 * Callback that receives each decoded packet of a camera handle, as the preview does.
 */
package com.ralleto.liveviewer.event;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;

public interface CameraPacketListener {
	void PacketReceive(CameraStreamingHandle handle, PacketEvent event);
}
