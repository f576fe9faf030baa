// Stand-in for the recording-server SDK (the maker's native library): what a stream calls back.
package com.ralleto.sdk;

public interface StreamingHandle {
	void onErrorArrival(int errorCode);

	void onImageArrival(byte[] bitmapData, int size, int width, int height);

	void onSoundArrival(byte[] sound, int length, int sampleRate, int channelNumber, int format);
}
