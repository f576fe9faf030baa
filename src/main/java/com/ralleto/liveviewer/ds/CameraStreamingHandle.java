/*
 * Tracks one camera's connection state, stream profiles and ids, and receives the image, sound and
 * error callbacks of StreamingHandle. Frames take one of two routes chosen by the static Toolkit
 * flags. In single view or playback, raw bytes go to the static renderer shared by every handle.
 * In multi-view, frames are converted to ARGB and passed to each packet listener through one
 * reused PacketEvent. Sound is played by an AudioPlayer that is created or released according to
 * the audio flag, and errors update the status fields or notify camera listeners. The static
 * renderer and surface view must be set before single-view or playback frames arrive.
 */
package com.ralleto.liveviewer.ds;

import android.opengl.GLSurfaceView;

import com.ralleto.liveviewer.AudioPlayer;
import com.ralleto.liveviewer.event.CameraListener;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpDevice;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.StreamingHandle;
import com.ralleto.util.Toolkit;

import java.util.Vector;

public class CameraStreamingHandle implements StreamingHandle {

	/**
	 * Values stored in camera_status_ and camera_error_status_; CameraNoError (0) is the initial
	 * error status.
	 */
	public static final int CameraDisconnecting = 1;
	public static final int CameraDisconnected = 2;
	public static final int CameraConnected = 3;
	public static final int CameraConnecting = 4;
	public static final int CameraConnectFail = 5;
	public static final int CameraPlaybackNoData = 6;
	public static final int CameraSessionLost = 7;
	public static final int CameraFatalError = 8;
	public static final int CameraConnectTimeout = 9;
	public static final int CameraUnSupportedFormat = 10;
	public static final int CameraConnectedError = 11;
	public static final int CameraNoError = 0;
	
	
	/**
	 * Codes compared against errorCode in onErrorArrival; with the base of 1000, CONNECT_SUCCESS
	 * is 1001 and SESSION_LOST is 1005.
	 */
	public static final int Np_ERROR_CODE_BASE				= 1000;
    public static final int Np_ERROR_CONNECT_SUCCESS   		= Np_ERROR_CODE_BASE + 1;
    public static final int Np_ERROR_CONNECT_ERROR   		= Np_ERROR_CODE_BASE + 2;
    public static final int Np_ERROR_DISCONNECT_SUCCESS   	= Np_ERROR_CODE_BASE + 3;
    public static final int Np_ERROR_SESSION_NODATA   = Np_ERROR_CODE_BASE + 4;
    public static final int Np_ERROR_SESSION_LOST			= Np_ERROR_CODE_BASE + 5;
    public static final int Np_ERROR_EOF					= Np_ERROR_CODE_BASE + 6;
    public static final int Np_ERROR_FATAL_ERROR			= Np_ERROR_CODE_BASE + 7;
    public static final int Np_ERROR_FINAL_FRAME			= Np_ERROR_CODE_BASE + 8;
	public static final int Np_ERROR_UNSUPPORTED_FORMAT		= Np_ERROR_CODE_BASE + 9;
	
	/**
	 * 240 x 180 gives small_buf_size_ of 43200 pixels.
	 */
	public static final int MULTI_VIEW_SCALE_WIDTH = 240;
	public static final int MULTI_VIEW_SCALE_HEIGHT = 180;

	/**
	 * Static, so one renderer is shared by all handles; onImageArrival draws through it only in
	 * single view or playback.
	 */
	public static GLFrameRenderer gl_frame_renderer_;
	public static DPTZPreviewView preview_;
	
	public boolean open_record_success_ = false;
	public static GLSurfaceView gl_surface_view_;
	/**
	 * When set, the next single-view or playback frame resumes the static gl_surface_view_ and
	 * clears this flag, so gl_surface_view_ must be non-null while it is true.
	 */
	public boolean gl_surface_view_in_stop_state_ = false;
	
	/**
	 * Created lazily and reused for every delivery, so listeners always receive the same object
	 * with its fields overwritten.
	 */
	private PacketEvent event_ = null;
	
	/**
	 * Counts of ints, one per ARGB pixel. 5242880 ints take 20 MiB.
	 */
	private final int big_buf_size_ = 5242880;
	/**
	 * onImageArrival allocates this size when no buffer was given through SetDecodeBuf; larger
	 * frames fill only the first 43200 pixels, because RGB24ToARGB stops once output is full.
	 */
	private final int small_buf_size_ = MULTI_VIEW_SCALE_WIDTH * MULTI_VIEW_SCALE_HEIGHT;
	private int[] decode_buf_ = null;
	/**
	 * Static and allocated once, on the first GetPlaybackPauseImage call of any handle, with
	 * big_buf_size_ ints.
	 */
	private static int[] share_decode_buf_ = null;
	private int camera_error_status_ = 0;
	
	private AudioPlayer al_player_ = null;
	private NpDevice camera_np_device_;
	private boolean audio_enable_ = false;
	
	public Vector<CameraPacketListener> packet_listener_ = new Vector<CameraPacketListener>();
	public Vector<CameraListener> camera_listener_ = new Vector<CameraListener>();
	private String name_;
	private String odmName_;
	private int camera_index_;
	private int camera_status_;
	private boolean connect_;
	
	private NpDefine.NpStreamProfile camera_stream_profile_;
	private NpDefine.NpStreamProfile pre_camera_stream_profile_;
	private NpDefine.NpStreamProfile m_1x1_camera_stream_profile_;
	
	private NpID camera_npid_;
	private NpIDExt camera_npidext_;
	
	/**
	 * Starts disconnected with connect_ false, all three profiles at MINIMUM, and fresh NpID and
	 * NpIDExt objects.
	 */
	public CameraStreamingHandle(int index, String name, String odmName) {
		name_ = name;
		odmName_ = odmName;
		camera_index_ = index;
		camera_status_ = CameraDisconnected;
		connect_ = false;
		camera_stream_profile_ = NpDefine.NpStreamProfile.MINIMUM;
		pre_camera_stream_profile_ = NpDefine.NpStreamProfile.MINIMUM;
		m_1x1_camera_stream_profile_ = NpDefine.NpStreamProfile.MINIMUM;
		camera_npid_ = new NpID();
		camera_npidext_ = new NpIDExt();
	}
	
	/**
	 * A null listener is accepted only while the list is empty; non-null listeners are always
	 * appended, duplicates included, so the same listener added twice is called twice.
	 */
	public final boolean AddCameraListener(CameraListener l) {
		if (l == null) {
			if (camera_listener_.size() > 0) {
				return false;
			}
		}

		camera_listener_.addElement(l);
		return true;
	}

	/**
	 * removeElement drops only the first matching entry and returns false when none matches.
	 */
	public final boolean RemoveCameraListener(CameraListener l) {
		return camera_listener_.removeElement(l);
	}
	
	/**
	 * Same acceptance rule as AddCameraListener.
	 */
	public final boolean AddPacketListener(CameraPacketListener l) {
		if (l == null) {
			if (packet_listener_.size() > 0) {
				return false;
			}
		}

		packet_listener_.addElement(l);
		return true;
	}

	public final boolean RemovePacketListener(CameraPacketListener l) {
		return packet_listener_.removeElement(l);
	}
	
	public final void ClearPacketListener() {
		packet_listener_.removeAllElements();
	}
	
	public final void ClearCameraListener() {
		camera_listener_.removeAllElements();
	}
	
	public final NpDevice GetCameraNpDevice() {
		return camera_np_device_;
	}
	
	public final void SetCameraName(String name)
	{
		name_ = name;
	}
	
	public final void SetCameraIndex(int index)
	{
		camera_index_ = index;
	}
	
	public final int GetCameraIndex()
	{
		return camera_index_;
	}
	
	public void SetDecodeBuf(int[]decodebuf) {
		decode_buf_ = decodebuf;
	}
	
	public void GetPlaybackPauseImage() {
		// Nothing is decoded into the buffer here; listeners get whatever it already holds, with
		// the width and height left in event_ by the last onImageArrival, if any.
		if (share_decode_buf_ == null) {
			share_decode_buf_ = new int[big_buf_size_];
		}
		if (null == event_) {
			event_ = new PacketEvent(null,1,null);
		}
		event_.decodeBuf = share_decode_buf_;
		int i = 0;
		for (i = 0; i < packet_listener_.size(); i++) {
			packet_listener_.elementAt(i).PacketReceive(this, event_);
		}
	}
	
	/**
	 * Reads 3-byte pixels stored blue, green, red and writes opaque ARGB ints. For example, width
	 * 2 and height 1 with 6 input bytes writes pixel 0 from bytes 2,1,0 and pixel 1 from bytes
	 * 5,4,3, then stops. Input must hold at least 3 bytes.
	 */
	public void RGB24ToARGB(byte[]input, int width, int height, int[]output, boolean sec_stream)
	{
		int count = 0;
		for(int i = 0;i < width * height * 3;i+=3)
		{
			output[count] = ByteToInt(input[i + 2], input[i + 1], input[i]);
			count++;
			// Checked after the write so the pixel just stored is kept; this stops before the next
			// triple would run past input or the next write past output.
			if(i + 3 >= input.length || count >= output.length)
				break;
		}
	}
	
	// Packs three bytes into an opaque ARGB pixel
	public int ByteToInt(byte red, byte green, byte blue)
	{
		// Starting at 0xFF leaves alpha in the top byte after three 8-bit shifts, so 0x12, 0x34,
		// 0x56 gives 0xFF123456.
		int argb = 0XFF;

		// Masking with 0xFF stops sign extension, so byte -1 adds 255 rather than setting every
		// bit.
		argb = (argb << 8) | (red & 0xFF);
		argb = (argb << 8) | (green & 0xFF);
		argb = (argb << 8) | (blue & 0xFF);

		return argb;
	}
	
	public int GetCameraStatus()
	{
		return camera_status_;
	}
	
	public void SetCameraStatus(int status)
	{
		camera_status_ = status;
	}
	
	public int GetCameraErrorStatus()
	{
		return camera_error_status_;
	}
	
	public void SetCameraErrorStatus(int error_status)
	{
		camera_error_status_ = error_status;
	}
	
	public boolean GetConnectStatus() 
	{
		return connect_;
	}
	
	public void SetConnectStatus(boolean connect)
	{
		connect_ = connect;
	}
		
	public NpDefine.NpStreamProfile GetCameraStreamProfile()
	{
		return camera_stream_profile_;
	}
	
	public void SetCameraStreamProfile(NpDefine.NpStreamProfile profile)
	{
		camera_stream_profile_ = profile;
	}
	
	public NpDefine.NpStreamProfile GetPreCameraStreamProfile()
	{
		return pre_camera_stream_profile_;
	}
	
	public void SetPreCameraStreamProfile(NpDefine.NpStreamProfile profile)
	{
		pre_camera_stream_profile_ = profile;
	}
	
	public NpDefine.NpStreamProfile Get1x1CameraStreamProfile() {
		return m_1x1_camera_stream_profile_;
	}
	
	public void Set1x1CameraStreamProfile(NpDefine.NpStreamProfile profile) {
		m_1x1_camera_stream_profile_ = profile;
	}
	
	public String GetName()
	{
		return name_;
	}
	
	public void SetCameraNpID(NpID npid)
	{
		camera_npid_ = npid;
	}
	
	public NpID GetCameraNpID()
	{
		return camera_npid_;
	}
	
	public void SetCameraNpIDExt(NpIDExt npidext)
	{
		camera_npidext_ = npidext;
	}
	
	public NpIDExt GetCameraNpIDExt()
	{
		return camera_npidext_;
	}
	
	public PacketEvent GetCameraPacketEvent()
	{
		return event_;
	}
	
	public void SetCameraAudioEnable(boolean enable)
	{
		audio_enable_ = enable;
	}
	
	public boolean GetCameraAudioEnable()
	{
		return audio_enable_;
	}
	
	/**
	 * Only CameraConnected sets connect_; Disconnected and ConnectFail clear it, and other states
	 * such as Connecting leave it as it was, so Connecting after Connected keeps connect_ true.
	 */
	public void ChangeStatus(int new_status, int file_index)
	{
		camera_status_ = new_status;
		switch (new_status)
		{
		case CameraStreamingHandle.CameraConnected:
			connect_ = true;
			break;
		case CameraStreamingHandle.CameraDisconnected:
		case CameraStreamingHandle.CameraConnectFail:
			connect_ = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorArrival(int errorCode) {
		if (Toolkit.isPlaybackLogin) {
			// open_record_success_ is true only for exactly 1001; any other code, mapped or not,
			// clears it.
			if (errorCode == Np_ERROR_CONNECT_SUCCESS) {
				open_record_success_ = true;	
			} else {
				open_record_success_ = false;
			}
			// Only these four codes change the error status; others, such as 1005 during playback,
			// leave the previous value.
			if (errorCode == Np_ERROR_FATAL_ERROR) {
				SetCameraErrorStatus(CameraStreamingHandle.CameraFatalError);
			} else if (errorCode == Np_ERROR_SESSION_NODATA) {
				SetCameraErrorStatus(CameraStreamingHandle.CameraPlaybackNoData);
			} else if (errorCode == Np_ERROR_UNSUPPORTED_FORMAT) {
				SetCameraErrorStatus(CameraStreamingHandle.CameraUnSupportedFormat);				
			} else if (errorCode == Np_ERROR_CONNECT_ERROR) {
				SetCameraErrorStatus(CameraStreamingHandle.CameraConnectedError);				
			}
		} else {
			// Live Monitoring
			
			if (errorCode == Np_ERROR_SESSION_LOST) {
				for (int i=0; i<camera_listener_.size(); i++) {

					camera_listener_.elementAt(i).CameraConnectFail(this, CameraSessionLost, odmName_);
				}
			}	
		}
	}

	@Override
	public void onImageArrival(byte[] bitmapData, int size, int width, int height) {
		// Frames are dropped while not connected only in single live view; multi-view and playback
		// process them whatever the status.
		if (camera_status_ != CameraConnected ) {
			if ((Toolkit.isSingleView) && (Toolkit.isPlaybackLogin == false)) {
				return;
			}
		}
		if (null == decode_buf_) {
			decode_buf_ = new int[small_buf_size_];
		}
		
	    if (null == event_) {
	    	event_ = new PacketEvent(null,1,null);
	    }
	    // Set before either route, so GetPlaybackPauseImage later reuses these dimensions.
	    event_.width = width;
	    event_.height = height;
		// This route passes raw bytes straight to the shared renderer without conversion and does
		// not notify packet listeners; with no renderer the frame is dropped.
		if (Toolkit.isSingleView || Toolkit.isPlaybackLogin) {
			if (gl_surface_view_in_stop_state_) {
				gl_surface_view_.onResume();
				gl_surface_view_in_stop_state_ = false;
			}
			
			if (gl_frame_renderer_ != null) {
				gl_frame_renderer_.update(width, height);
				gl_frame_renderer_.update(bitmapData);
			}
		} else {
			RGB24ToARGB(bitmapData, width, height, decode_buf_, false);
			event_.decodeBuf = decode_buf_;
			for (int i = 0; i < packet_listener_.size(); i++) {
				// Rechecks the size in case another thread shrank the Vector after the loop test,
				// and skips null entries that AddPacketListener can admit.
				if (packet_listener_.size() > i && packet_listener_.elementAt(i) != null) {
					packet_listener_.elementAt(i).PacketReceive(this, event_);
				}
			}
		}
		
		if (Toolkit.isPlaybackLogin) {
			Toolkit.playbackgetTheFirstImage = true;
		}
	}

	@Override
	public void onSoundArrival(byte[] sound, int data, int sampleRate, int channelNumber, int format) {
		// The player is built from the first enabled packet's format, rate and channels and is not
		// rebuilt when these later change; disabling releases it, and the next packet after
		// re-enabling builds a new one.
		if(al_player_ == null && audio_enable_)
		{
			al_player_ = new AudioPlayer(format, sampleRate, channelNumber);
		  	al_player_.init();
		}
		else if(!audio_enable_)
		{
			if(al_player_ != null)
			{
				al_player_.release();
				al_player_ = null;
			}
		}
		// data is passed as the byte count, starting from offset 0 of sound.
		if(al_player_ != null)
			al_player_.playAudioTrack(sound, 0, data);
	}
	
}
