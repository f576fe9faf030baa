/*
 * Checks under Robolectric how zzr().zza turns a completed task into a token task. A Bundle with
 * registration_id yields that string. A Bundle with error yields an IOException carrying the error
 * text as its message. A failed task passes its own exception through as the same object.
 */
package com.google.firebase.iid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ZzuTest {

	private static Task reply(Task task) {
		Task token = new zzr().zza(task);
		// Idling the main looper runs work posted there, so the returned task has completed before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return token;
	}

	@Test
	public void tokenReplyGivesTheTokenOrTheIOException() {
		Bundle token = new Bundle();
		token.putString("registration_id", "tok");
		assertEquals("tok", reply(Tasks.forResult(token)).getResult());

		Bundle error = new Bundle();
		error.putString("error", "SERVICE_NOT_AVAILABLE");
		Exception refused = reply(Tasks.forResult(error)).getException();
		assertTrue(refused instanceof IOException);
		assertEquals("SERVICE_NOT_AVAILABLE", refused.getMessage());

		IOException failed = new IOException("no connection");
		assertSame(failed, reply(Tasks.forException(failed)).getException());
	}
}
