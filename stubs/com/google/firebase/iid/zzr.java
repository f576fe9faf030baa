// Stand-in for Firebase's token request (the real firebase-iid's access$3900 is a synthetic
// accessor that javac won't call): it continues the reply task with zzu, and access$3900 reads
// the token from the reply Bundle.
package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

final class zzr {
	Task zza(Task reply) {
		return reply.continueWith(new zzu(this));
	}

	static String access$3900(zzr instance, Bundle reply) throws IOException {
		String token = reply.getString("registration_id");
		if (token == null) {
			throw new IOException(reply.getString("error"));
		}
		return token;
	}
}
