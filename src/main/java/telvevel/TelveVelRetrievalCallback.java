package telvevel;

import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVel;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

/**
 * This callback is called when disk cache has been read. It will contain either the information
 * available from disk cache, or empty information if cache missed.
 */
public class TelveVelRetrievalCallback implements InternalCallback.DiskCacheTelveVelStuffRetrivalCallback {
    public final TelveVel cookie;
    public final TelveVel provider;
    public final ResultWrapper result;
    public final Runnable onDone;
    public final InternalCallback.TelveVelForceRefreshCallback refreshCallback;

    public TelveVelRetrievalCallback(final TelveVel instance,
                                    final TelveVel provider,
                                    final ResultWrapper result,
                                    final Runnable onDone,
                                    final InternalCallback.TelveVelForceRefreshCallback refreshCallback) {

        this.cookie = instance;
        this.provider = provider;
        this.result = result;
        this.onDone = onDone;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onCompleted(final int statusCode,
                            final String telvevel,
                            final int source,
                            final String deviceIdHash,
                            final String deviceIdSource,
                            final String adid,
                            final String amazonAdId) {
        // set the retrieved value to the result wrapper
        provider.runAsync(() -> {
            // statusCode is not checked; on a cache miss these fields take the empty values passed
            // in. The next task reads them, so it depends on runAsync keeping submission order.
            result.mAdId = adid;
            result.mTelveVelValue = telvevel;
            result.mDI = deviceIdHash;
            result.mDeviceIdSource = deviceIdSource;
            result.mTelveVelSource = source;
            result.mAmazonAdId = amazonAdId;
        });

        // Update the internal object based on the retrieved values.
        provider.runAsync(() -> {

            // Fill in the device information if it has not been set yet
            if (cookie.accountGuid == null || cookie.deviceIdHash == null) {
                // Device fields are filled only while accountGuid or deviceIdHash is still null;
                // once both are set, cached values are not read again.
                cookie.accountGuid = TelveVel.getAndroidID(cookie.context);
                // An empty Android id gives an empty esid rather than a hash of an empty string.
                if (Utils.isEmpty(cookie.accountGuid)) {
                    cookie.accountEsid = "";
                } else {
                    cookie.accountEsid = Utils.toSHA1(cookie.accountGuid);
                }
                String di = result.mDI;
                String diSource = result.mDeviceIdSource;
                int diId = result.mTelveVelSource;
                // The cached source is used only when both hash and source name are present;
                // otherwise it is derived again.
                if (Utils.isEmpty(di) || Utils.isEmpty(diSource)) {
                    TelveVel.initDeviceSource(cookie);
                } else {
                    cookie.deviceIdHash = di;
                    cookie.deviceIdSourceCode = diId;
                    cookie.deviceIdSource = diSource;
                }
            }
            // onDone runs after the device fields are settled and before the refresh callback.
            onDone.run();
            if (refreshCallback != null) {
                // When mTelveVelEOL is set, the callback gets a fixed source code and a fixed
                // telvevel string instead of the cached ones.
                int deviceSourceCode = result.mTelveVelEOL
                            ? 7
                            : cookie.deviceIdSourceCode;
                String emptyTelveVel = result.mTelveVelEOL
                        ? "7eb1i0f3dl5i6"
                        : cookie.telvevel;
                // Status passed on is always 0, whatever the disk read reported.
                refreshCallback.onCompleted(0, emptyTelveVel,
                        cookie.deviceIdHash,
                        cookie.deviceIdSource,
                        cookie.accountGuid,
                        cookie.extraData,
                        deviceSourceCode);
                }
        });
    }
}
