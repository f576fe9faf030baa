/*
 * Keeps a bitmap of the camera's latest decoded frame and draws it stretched over the whole view.
 * PacketReceive builds that bitmap from the event's ARGB ints, replaces the reference and
 * schedules a redraw; onDraw only paints the current bitmap.
 */
package com.ralleto.platform.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;

/**
 * Shows a camera's last ARGB frame, scaled to the view.
 */
public class DPTZPreviewView extends View implements CameraPacketListener {
	private Bitmap frame_;

	public DPTZPreviewView(Context context) {
		super(context);
	}

	public Bitmap getFrame() {
		return frame_;
	}

	@Override
	public void PacketReceive(CameraStreamingHandle handle, PacketEvent event) {
		// Caps the rows at what the buffer holds: width 240, a buffer of 24000 ints and height 180
		// give 100 rows.
		int height = Math.min(event.height, event.decodeBuf.length / event.width);
		Bitmap frame = Bitmap.createBitmap(event.width, height, Bitmap.Config.ARGB_8888);
		frame.setPixels(event.decodeBuf, 0, event.width, 0, 0, event.width, height);
		frame_ = frame;
		// postInvalidate works from any thread, unlike invalidate.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame_ != null) {
			// A null source rectangle takes the whole bitmap, scaled to the view without keeping
			// the aspect ratio.
			canvas.drawBitmap(frame_, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
