package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.motricity.verizon.ssoengine.SSOContentProviderConstants;

/**
 * Asks the carrier's SSO app, through its content provider, for the device's carrier identity
 * (the "moco" value). The provider must belong to one of the carrier's official packages; with
 * none installed the result is {@link ResultCode#NO_PROVIDER}. Results go to the active listener
 * on the given looper, or are returned to a synchronous caller.
 */
public class VerizonAuthProvider {

    public enum ResultCode {
        SUCCESS,
        WAITING_ON_OBSERVER,
        NO_PROVIDER,
        QUERY_FAILED
    }

    /** The carrier identity. */
    public static class IdentityResult {
        @Nullable
        public final String moco;

        public IdentityResult(@Nullable String moco) {
            this.moco = moco;
        }
    }

    /** One query's outcome. */
    public static class AuthResult2 {
        public final ResultCode resultCode;
        @Nullable
        public final IdentityResult identityResult;
        @Nullable
        public final Throwable error;

        public AuthResult2(ResultCode resultCode, @Nullable IdentityResult identityResult, @Nullable Throwable error) {
            this.resultCode = resultCode;
            this.identityResult = identityResult;
            this.error = error;
        }
    }

    public interface ResultListener {
        void onIdentityResult(@Nullable IdentityResult identityResult);

        void onErrorResult(@Nullable ResultCode status, @Nullable Throwable ex);
    }

    /** The listener an error result is posted to. */
    public static class ResultHolder {
        public final ResultListener listener;

        public ResultHolder(ResultListener listener) {
            this.listener = listener;
        }
    }

    public final Context context;
    @Nullable
    public final ResultListener eventReceiver;
    @Nullable
    public final Handler handler;
    /** Where the next result goes. */
    @Nullable
    public ResultListener activeListener;
    /** Keeps the last result for a synchronous caller. */
    public final ResultListener syncListener = new ResultListener() {
        @Override
        public void onIdentityResult(@Nullable IdentityResult identityResult) {
        }

        @Override
        public void onErrorResult(@Nullable ResultCode status, @Nullable Throwable ex) {
        }
    };

    public VerizonAuthProvider(@NonNull Context context, @Nullable ResultListener eventReceiver, @Nullable Looper looper) {
        this.context = context;
        this.eventReceiver = eventReceiver;
        this.handler = looper != null ? new Handler(looper) : null;
    }

    /** The authority of the first content provider that an official carrier package owns. */
    @Nullable
    String findAuthority() {
        for (String authority : SSOContentProviderConstants.AUTHORITIES) {
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
            if (info == null) {
                continue;
            }
            for (String officialPackage : SSOContentProviderConstants.OFFICIAL_PACKAGES) {
                if (officialPackage.equals(info.packageName)) {
                    return authority;
                }
            }
        }
        return null;
    }

    /** Queries the carrier provider now, on the calling thread. */
    @NonNull
    public AuthResult2 queryIdentity() {
        String authority = findAuthority();
        if (authority == null) {
            return new AuthResult2(ResultCode.NO_PROVIDER, null, null);
        }
        try (Cursor cursor = context.getContentResolver().query(
                new Uri.Builder().scheme("content").authority(authority).build(), null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return new AuthResult2(ResultCode.QUERY_FAILED, null, null);
            }
            int column = cursor.getColumnIndex("moco");
            String moco = column >= 0 ? cursor.getString(column) : null;
            return new AuthResult2(ResultCode.SUCCESS, new IdentityResult(moco), null);
        } catch (RuntimeException e) {
            return new AuthResult2(ResultCode.QUERY_FAILED, null, e);
        }
    }

    @NonNull
    public AuthResult2 buildResult() {
        return queryIdentity();
    }

    /** Hands the result to the active listener, on the provider's looper when it has one. */
    public void dispatchResult(@NonNull AuthResult2 result) {
        final ResultListener listener = activeListener;
        if (listener == null) {
            return;
        }
        Runnable delivery;
        if (result.resultCode == ResultCode.SUCCESS) {
            delivery = () -> listener.onIdentityResult(result.identityResult);
        } else {
            delivery = new CallbackPoster(new ResultHolder(listener), result.resultCode, result.error, 0);
        }
        if (handler != null) {
            handler.post(delivery);
        } else {
            delivery.run();
        }
    }
}
