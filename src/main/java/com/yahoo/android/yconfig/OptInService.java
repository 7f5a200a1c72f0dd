/*
 * A bound service that takes commands from another app over Binder, but only while a package under
 * the caller's UID is signed with a certificate matching the embedded string. onBind hands out the
 * shared binder and, when the caller passes that check, keeps a Messenger from the intent extras
 * so sendMessage can push string maps back to it. OptInBinder.onTransact reads a Bundle,
 * dispatches on its command key to store, delete or clear bucket selections, and queues each
 * action on a single-thread executor, so actions run one at a time in arrival order. After
 * onDestroy shuts the executor down, new actions are rejected and logged.
 */
package com.yahoo.android.yconfig;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.mobile.client.share.logging.Log;

import java.security.AccessController;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Used by the data debugger to opt-in to an experiment
 */

public class OptInService extends Service {
    
    /**
     * Created once in the constructor, so every bind with a non-null intent gets this same
     * instance.
     */
    public final Binder binder;
    
    /**
     * Reply channel to the bound app, set only in onBind when extras exist and the caller's
     * signature matches; while null, sendMessage drops messages. A later successful bind replaces
     * it.
     */
    public Messenger messenger;
    
    public static final int DEFAULT_RESULT = 0;
    
    /**
     * Single worker thread, so opt-in, opt-out and cleanup tasks never overlap and run in
     * submission order; after shutdown in onDestroy, execute throws RejectedExecutionException,
     * which each call site catches and logs.
     */
    public ExecutorService executor;
    
    public OptInService() {
        binder = new OptInBinder();
        executor = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Returns the first package registered under the calling Binder UID that has a signer whose
     * char-string form equals an embedded entry, or null when there is no package manager, no
     * package for the UID, or no match. Inside a Binder transaction, getCallingUid names the
     * remote process.
     */
    public final String getVerifiedCallingPackage() {
        int callingUid = Binder.getCallingUid();
        if (null == AccessController.getContext()) {
            return null;
        }

        PackageManager pm = getBaseContext().getPackageManager();
        if (null == pm) {
            return null;
        }

        // One UID can hold several packages, so each is checked in turn; with two packages where
        // only the second matches, the second name is returned.
        String[] validPackageNames = pm.getPackagesForUid(callingUid);

        if (null == validPackageNames
                || validPackageNames.length <= 0) {
            return null;
        }

        // Allow-list compared against Signature.toCharsString(); an app signed with any entry is
        // accepted.
        String[] signatureStrings = new String[] {
            "30820333308202f102044b887daa300b06072a8648ce3804030500307f310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953756e6e7976616c6531143012060355040a0c0b5961686f6f2120496e632e31163014060355040b0c0d5961686f6f21206d6f62696c653119301706035504030c105961686f6f21206d6f62696c65204341301e170d3130303232373032303432365a170d3430303232363032303432365a307f310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953756e6e7976616c6531143012060355040a0c0b5961686f6f2120496e632e31163014060355040b0c0d5961686f6f21206d6f62696c653119301706035504030c105961686f6f21206d6f62696c65204341308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a03818500028181009927bea77680905b22a0da8806087c8bc97332bac16527d0d6aaafcce7d0425db9ef357ef2a85cba985636a98b4364a052130913b3859787b416d06b87a0dd3e0b65c74b67876687439ed444a1f1d95f1d0acc64d6ac6598d59abd5495452660c0b273bbb26d15e52dd14295b414d49160a91aebc3ca6242d660e8905b10ad1b300b06072a8648ce3804030500032f00302c0214346ed096f5206e9ba969235f426676f100cf7eaf02141c1d9e87cab2b668cb0c16e5cf3096f3459f9b3b"
        };

        // for each valid package name associated with this uid
        for (int i = 0; i < validPackageNames.length; i++) {
            PackageInfo pkgInfo = null;
            // A package that disappears between the UID lookup and this call throws
            // NameNotFoundException; it is logged and the null check below skips it.
            try {
                pkgInfo = pm.getPackageInfo(validPackageNames[i], PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(OptInService.class.getSimpleName(), "Select action rejected");
            }

            if (null == pkgInfo
                    || null == pkgInfo.signatures
                    || pkgInfo.signatures.length <= 0) {
                continue;
            }

            // Any one matching signer is enough, so a package with several signers passes if one
            // of them matches.
            for (int j = 0; j < pkgInfo.signatures.length; j++) {
                boolean found = false;
                for (String signatureString : signatureStrings) {
                    String packageSignature = pkgInfo.signatures[j].toCharsString();
                    if (signatureString.equals(packageSignature)) {
                        found = true;
                    }
                }

                if (found) {
                    return validPackageNames[i];
                }
            }

        }

        return null;
    }
    
    /**
     * A null intent returns null and the bind fails; otherwise the binder is returned even if the
     * caller fails the check, because onTransact repeats the check on every call.
     */
    @Override
    public IBinder onBind(Intent intent) {
        
        if (intent == null) {
            return null;
        }
        
        Bundle extras = intent.getExtras();
        
        if (extras != null && !Utils.isEmpty(getVerifiedCallingPackage())) {
            // The value under the "MESSENGER" extra is cast directly to Messenger.
            messenger = (Messenger) extras.get("MESSENGER");
        }
        
        return binder;
    }

    /**
     * Copies each map entry into a Bundle as a string and sends it as Message.obj; a null payload
     * or unset messenger makes this a no-op, and a RemoteException, e.g. when the receiving
     * process has died, is only logged.
     */
    public void sendMessage(Map<String, String> payload) {
        
        if (payload == null) {
            return;
        }
        
        Message message = Message.obtain();
        Bundle b = new Bundle();
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            b.putString(entry.getKey(), entry.getValue());
        }
        message.obj = b;
        
        try {
            if (messenger != null) {
                messenger.send(message);
            }
        } catch (RemoteException e) {
            Log.e(OptInService.class.getSimpleName(), "Can not send message to data debugger");
        }
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; start intents
        // are otherwise ignored.
        return Service.START_STICKY;
    }

    public class OptInBinder extends Binder {

        @Override
        public boolean onTransact(final int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            
            if (Utils.isEmpty(getVerifiedCallingPackage())) {
                return false;
            }
            
            Bundle b = data.readBundle();
            String command = b.getString("_yconfigoptincommand");
            // A missing or empty command gets the same opt-in handling as "optin", followed by an
            // upgrade notice in the log.
            if (Utils.isEmpty(command)) {
                // Read into final locals here, on the binder thread, so the queued task uses these
                // values later on the executor thread.
                final String experiment = b.getString("_yconfigoptinexp");
                final String bucket = b.getString("_yconfigoptinbucket");
                try {
                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            ConfigManagerImpl configManager = (ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext());
                            IOUtils.persistBucketSelection(experiment, bucket);
                        }
                    });
                } catch (RejectedExecutionException e) {
                    Log.e(OptInService.class.getSimpleName(), "Opt-in action rejected");
                }
                
                Log.e(OptInService.class.getSimpleName(), "Please upgrade to the latest data debugger in dogfood");
            } else {
                // String switch matches with equals; unknown commands reach default and do
                // nothing.
                switch(command) {
                case "optin":
                    final String experiment = b.getString("_yconfigoptinexp");
                    final String bucket = b.getString("_yconfigoptinbucket");
                    try {
                        executor.execute(new Runnable() {

                            @Override
                            public void run() {
                                ConfigManagerImpl configManager = (ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext());
                                IOUtils.persistBucketSelection(experiment, bucket);
                            }
                        });
                    } catch (RejectedExecutionException e) {
                        Log.e(OptInService.class.getSimpleName(), "Opt-in action rejected");
                    }
                    break;
                case "optout":
                    // The experiment and bucket keys are the same ones opt-in uses, so opt-out
                    // removes exactly the pair an earlier opt-in stored.
                    final String exp = b.getString("_yconfigoptinexp");
                    final String bkt = b.getString("_yconfigoptinbucket");
                    try {
                        executor.execute(new Runnable() {

                            @Override
                            public void run() {
                                ConfigManagerImpl configManager = (ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext());
                                IOUtils.deleteBucketSelection(exp, bkt);
                            }
                        });
                    } catch (RejectedExecutionException e) {
                        Log.e(OptInService.class.getSimpleName(), "Opt-in action rejected");
                    }
                    break;

                case "cleanup":
                    // Runs on the same executor as opt-in and opt-out, so it stays ordered after
                    // tasks already in the queue.
                    try {
                        executor.execute(new Runnable() {

                            @Override
                            public void run() {
                                // The "optin" file goes first, then the bucket selection file,
                                // before the log line.
                                IOUtils.deleteFileByEtag("optin");
                                IOUtils.deleteBucketSelectionFile();
                                Log.e(OptInService.class.getSimpleName(), "Opt in setup has been cleaned up");
                            }
                        });
                    } catch (RejectedExecutionException e) {
                        Log.e(OptInService.class.getSimpleName(), "Cleanup action rejected");
                    }
                    break;

                default:
                    break;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
    }

}
