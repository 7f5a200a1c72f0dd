/*
 * Writes a video spec into a Bundle, flattens the Bundle into a Parcel and reads it back. The
 * restored spec is expected to equal the original and to keep the same sync config and annotation
 * details.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.spec;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.dratemex.mobile.client.android.mediaitemprovider.data.SyncConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotations.VideoAnnotationDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A video spec passed through an Intent or Bundle comes back whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SapiMediaItemSpecTest {

    @Test
    public void specKeepsItsSyncConfigAndAnnotationThroughAParcel() {
        SyncConfig sync = new SyncConfig();
        sync.setSyncEnabled(true);
        sync.setBehindLiveEdgeMs(4_000L);
        VideoAnnotationDetails annotation = new VideoAnnotationDetails("quiz", "{\"q\":1}");
        // Only the fields under test carry values; the nulls and empty maps are positional
        // arguments left unset.
        SapiMediaItemSpec spec = new SapiMediaItemSpec(null, 1.5f, Collections.singletonMap("a", "b"), "feed",
                null, new UUIDSpec("uuid-1"), null, Collections.emptyMap(), null, null, "mpd", annotation, sync);

        Bundle bundle = new Bundle();
        bundle.putParcelable("spec", spec);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first byte written.
        parcel.setDataPosition(0);
        // The test's class loader lets the Bundle find the spec's Parcelable class when it
        // unparcels.
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        SapiMediaItemSpec restored = read.getParcelable("spec");

        // The spec is checked whole and then by part, so a failure in the sync config or the
        // annotation shows up on its own.
        assertEquals(spec, restored);
        assertEquals(sync, restored.getSyncConfig());
        assertEquals(annotation, restored.getVideoAnnotationDetails());
    }
}
