/*
 * Adapts a task to a continuation: when the previous task finishes, its Bundle result is taken (an
 * IOException failure is rethrown), then passed with the stored zzr to zzr.access$3900.
 */
package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

final class zzu implements Continuation {
    private final zzr zzbn;

    zzu(zzr instance) {
        this.zzbn = instance;
    }

    @Override
    public final Object then(Task task) throws Exception {
        return zzr.access$3900(zzbn, (Bundle) ((Task<?>) task).getResult(IOException.class));
    }
}
