/*
 * Wraps a streaming AudioTrack for raw PCM playback. The constructor only maps bit depth and
 * channel count to AudioFormat constants. init() builds and starts the track, releasing any
 * earlier one first. playAudioTrack writes buffers to it, and release() stops and frees it.
 */
package com.ralleto.liveviewer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
	int mSampBit;
	int mChannel;
	int mFrequency;
	AudioTrack mAudioTrack;
	
	public AudioPlayer (int sampleBits, int frequency, int channelCount) {
		if (sampleBits == 16) {
			mSampBit = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			// Any depth other than 16, such as 24, falls back to 8-bit.
			mSampBit = AudioFormat.ENCODING_PCM_8BIT;
		}
		
		if (channelCount == 1) {
			mChannel = AudioFormat.CHANNEL_OUT_MONO;
		} else if (channelCount == 2) {
			mChannel = AudioFormat.CHANNEL_OUT_STEREO;
		} else if (channelCount == 4) {
			mChannel = AudioFormat.CHANNEL_OUT_QUAD;
		} else {
			// Counts other than 1, 2 or 4, such as 6, map to surround.
			mChannel = AudioFormat.CHANNEL_OUT_SURROUND;
		}
		
		mFrequency = frequency;		
	}
	
	public void init() {
		if (mAudioTrack != null) {
			release();
		}
		
		int bufSize = AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit); 
		// The track buffer is 12 times the platform minimum, so a 4000-byte minimum gives 48000
		// bytes.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,	mFrequency, mChannel, mSampBit, bufSize * 12,
									 AudioTrack.MODE_STREAM);

		mAudioTrack.play();
	}
	
	public void release() {
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	public void playAudioTrack(byte[] data, int offset, int length) {
        if(data == null || data.length == 0) {
            return;  
        }

        // Write errors are swallowed, including the NullPointerException from a call before
        // init().
        try {  
        	mAudioTrack.write(data, offset, length);
        } catch (Exception e) {
        }
	}
	
	public int getPrimePlaySize() {
	 	// Twice the minimum buffer size, independent of the 12x buffer the track itself holds.
	 	return AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit) * 2;
	}
}
