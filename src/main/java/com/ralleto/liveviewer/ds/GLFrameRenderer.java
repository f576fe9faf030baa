/*
 * Shows camera frames through OpenGL. update(width, height) sizes a direct buffer, and
 * update(data) copies a frame into it with blue and red swapped, then asks the view to render. On
 * the GL thread, onDrawFrame uploads that buffer as a texture and draws it over a full-view quad.
 * Both update methods and onDrawFrame lock the renderer, so an upload never sees a buffer being
 * resized or half written. The view renders only on request, so drawing follows new frames.
 */
package com.ralleto.liveviewer.ds;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the last frame (3 bytes a pixel: blue, green, red) as a texture over its view.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
	/**
	 * Texture t is flipped against y: the corner at y = -1 takes t = 1, so the first image row
	 * appears at the top.
	 */
	private static final float[] SQUARE = { -1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0 };

	private GLSurfaceView view_;
	private int width_;
	private int height_;
	private ByteBuffer frame_;
	private FloatBuffer square_;
	private int[] texture_ = new int[1];

	public GLFrameRenderer(GLSurfaceView view) {
		view_ = view;
		// GL pointer calls need a direct buffer in native byte order; each float is 4 bytes, so 16
		// floats take 64 bytes.
		square_ = ByteBuffer.allocateDirect(SQUARE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		square_.put(SQUARE).position(0);
		view.setRenderer(this);
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public int getWidth() {
		return width_;
	}

	public int getHeight() {
		return height_;
	}

	public synchronized void update(int width, int height) {
		if (width != width_ || height != height_) {
			width_ = width;
			height_ = height;
			// Reallocated only when the size changes: 240 × 180 gives 129600 bytes.
			frame_ = ByteBuffer.allocateDirect(width * height * 3);
		}
	}

	public void update(byte[] data) {
		synchronized (this) {
			// Requires update(width, height) first, since frame_ starts null. The copy is capped
			// at the buffer and rounded down to whole pixels: 100 bytes copy 99.
			int length = Math.min(data.length, frame_.capacity()) / 3 * 3;
			for (int i = 0; i < length; i += 3) {
				// Swaps the first and third bytes of each pixel, turning BGR into the RGB order
				// that glTexImage2D is given.
				frame_.put(i, data[i + 2]).put(i + 1, data[i + 1]).put(i + 2, data[i]);
			}
		}
		view_.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glGenTextures(1, texture_, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (frame_ == null) {
			return;
		}
		// Rows of 3 × width bytes need not be multiples of 4, so unpack alignment is set to 1.
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, width_, height_, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, frame_);
		// x, y, s, t for each corner of the view
		square_.position(0);
		// Stride 16 is 4 floats per vertex; position 0 reads x, y and position 2 reads s, t.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 16, square_);
		square_.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, square_);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
