package com.ralleto.liveviewer.event;

/**
 * A decoded frame: width × height ARGB pixels in decodeBuf.
 */
public class PacketEvent {
	public Object source;
	public int type;
	public byte[] data;
	public int width;
	public int height;
	public int[] decodeBuf;

	public PacketEvent(Object source, int type, byte[] data) {
		this.source = source;
		this.type = type;
		this.data = data;
	}
}
