package com.quatador.mobile.platform.phoenix.core;

import android.os.ConditionVariable;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Records whether the device has a user-verifying platform authenticator (FIDO) and releases the
 * waiting thread. A failed query counts as none.
 */
public class FidoAvailabilityListener implements OnCompleteListener<Boolean> {

    public final boolean[] result;
    public final ConditionVariable condition;

    public FidoAvailabilityListener(boolean[] result, ConditionVariable condition) {
        this.result = result;
        this.condition = condition;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        result[0] = task.isSuccessful() && Boolean.TRUE.equals(task.getResult());
        condition.open();
    }
}
