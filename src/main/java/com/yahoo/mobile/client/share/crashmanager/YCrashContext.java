/*
 * Keeps app and device state in one fixed-layout byte region, and decodes a copy of that region
 * read back from a dump file. Static offsets are laid out in order through nextOffset, ending with
 * ten tag slots and the total bufferSize. The live constructor allocates a direct buffer, writes
 * the magic and default values, then gives YCrashContextHelper callbacks that overwrite single
 * fields while holding this instance's monitor; the username, release name and tag setters hold
 * the same monitor. The file constructor accepts only a file of exactly bufferSize bytes with the
 * right magic, and otherwise leaves buffer null so snapshot returns null. snapshot turns the
 * stored ints back into readable names inside a ContextInfo.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;
import android.content.res.Configuration;
import android.net.NetworkInfo;

import com.yahoo.mobile.client.crashmanager.collectors.GooglePlayServicesCollector;
import com.yahoo.mobile.client.crashmanager.collectors.PackageManagerCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ProcFileCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * YCrashContext holds the app and device context in a {@link ByteBuffer} region.
 *
 * A live instance is kept up to date through the callbacks of a {@link YCrashContextHelper}.
 * An instance read from a dump file is read-only and can be reported via {@link #snapshot()}.
 *
 * Each text field is stored as an int32_t length followed by the UTF-16 characters; numeric
 * fields are stored at fixed offsets computed below.
 */
class YCrashContext {
    /**
     * Stored as four UTF-16 chars in the first 8 bytes; the file constructor compares them to
     * magic before it accepts a dump.
     */
    public static final char[] magicChars = {'Y', 'C', 'T', 'X'};
    public static final String magic = new String(magicChars);

    /**
     * Static initializers run in textual order, so each offset is the previous one plus that
     * field's size, and the static block and bufferSize read nextOffset only after usernameOffset
     * is set. Worked through: installer name 8, instant flag 212, pid 216, release name 220, start
     * time 424, state 432, version code 436, carrier 440, locale 644, orientation 848, then eight
     * longs from 852, net state 908, net type 912, username 916.
     */
    public static int nextOffset;
    public static final int installerNameOffset = nextOffset = magicChars.length * 2; // using UTF-16 characters
    /**
     * A text field reserves 200 bytes, which is 100 UTF-16 chars, plus the 4-byte length; every
     * writeString call for these fields passes 100, so the text stays inside its slot.
     */
    public static final int appInstantOffset = nextOffset = installerNameOffset + 200 + 4; // +4 for the size
    public static final int appProcessIdOffset = nextOffset = appInstantOffset + 4;
    public static final int releaseNameOffset = nextOffset = appProcessIdOffset + 4;
    public static final int appStartTimeOffset = nextOffset = releaseNameOffset + 200 + 4; // +4 for the size
    public static final int appStateOffset = nextOffset = appStartTimeOffset + 8;
    public static final int appVersionCodeOffset = nextOffset = appStateOffset + 4;
    public static final int carrierNameOffset = nextOffset = appVersionCodeOffset + 4;
    public static final int localeNameOffset = nextOffset = carrierNameOffset + 200 + 4; // +4 for the size
    public static final int orientationOffset = nextOffset = localeNameOffset + 200 + 4; // +4 for the size
    public static final int diskBytesFreeOffset = nextOffset = orientationOffset + 4;
    public static final int diskBytesTotalOffset = nextOffset = diskBytesFreeOffset + 8;
    public static final int memoryBytesTotalOffset = nextOffset = diskBytesTotalOffset + 8;
    public static final int memoryBytesUsedOffset = nextOffset = memoryBytesTotalOffset + 8;
    public static final int memoryBytesVmPeakOffset = nextOffset = memoryBytesUsedOffset + 8;
    public static final int memoryBytesVmRSSOffset = nextOffset = memoryBytesVmPeakOffset + 8;
    public static final int memoryBytesVmSizeOffset = nextOffset = memoryBytesVmRSSOffset + 8;
    public static final int netStateOffset = nextOffset = memoryBytesVmSizeOffset + 8;
    public static final int netTypeOffset = nextOffset = netStateOffset + 4;
    public static final int usernameOffset = nextOffset = netTypeOffset + 4;

    public static final class Tag {
        public String key;
        public String value;

        public Tag(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    // Maximum size for a tag key string, in wchar_t 16-bit UTF-16 characters
    static final int tagKeyMax = 20;
    // Maximum size for a tag value string, in wchar_t 16-bit UTF-16 characters
    static final int tagValueMax = 100;
    /**
     * Each slot is a 44-byte key field (20 chars plus length) followed by a 204-byte value field,
     * 248 bytes in all; starting at 916 + 204 = 1120, the ten slots end at 3600, which becomes
     * bufferSize.
     */
    public static final int[] tagSlots = new int[10];
    static {
        // tag slots follow the username text, +4 for the size
        nextOffset = usernameOffset + 200 + 4;
        // Use 1 char (16-bit wchar_t) per letter, add 4 bytes for a length prefix (size)
        int tagKeyBufLength = (tagKeyMax * 2) + 4;
        int tagValueBufLength = (tagValueMax * 2 ) + 4;
        // pack entries in the region
        for (int i = 0; i < tagSlots.length; ++i) {
            tagSlots[i] = nextOffset;
            nextOffset += tagKeyBufLength + tagValueBufLength;
        }
    }

    // Size of the whole context region
    public static final int bufferSize = nextOffset;

    /**
     * The value field starts 44 bytes after the key field; passing null for both stores two zero
     * lengths, which getTags treats as an empty slot.
     */
    public final void writeTag(int offset, String key, String value) {
        writeString(offset, key, tagKeyMax);
        writeString(offset + ((tagKeyMax * 2) + 4), value, tagValueMax);
    }

    /**
     * Only the ordinal is stored in the buffer and ContextInfo maps it back with values(), so
     * reordering these constants changes what stored numbers mean; UNKNOWN reads back as a null
     * state string.
     */
    public enum AppState {
        BACKGROUND ("background"),
        INACTIVE ("inactive"),
        ACTIVE ("active"),
        UNKNOWN (null);

        private final String value;

        AppState(String value) {
            this.value = value;
        }
    }

    /**
     * Direct in a live instance and heap-backed in one read from a file; null only when the file
     * constructor rejects its input.
     */
    public final ByteBuffer buffer;

    /**
     * Net counts of started and resumed activities; the lifecycle callback derives appState from
     * them.
     */
    public int startedCount = 0;
    public int resumedCount = 0;

    /**
     * Copied from the config in the constructor; when false, the matching callback leaves that
     * text at its empty initial value.
     */
    public boolean carrierEnabled = true;
    public boolean localeEnabled = true;

    public YCrashContext(Application application, YCrashManagerConfig.FrozenConfig config, final long appStartTime, final int appInstallTime) {
        Log.debug("YCrashContext BUFFER_SIZE=%d", bufferSize);
        buffer = ByteBuffer.allocateDirect(bufferSize);
        buffer.asCharBuffer().put(magicChars);

        // Static data
        final String installerPackageName = PackageManagerCollector.getInstallerPackageName(application);
        writeString(installerNameOffset, installerPackageName, 100);
        final int isInstant = GooglePlayServicesCollector.collectInstantAppStatus(application);
        buffer.putInt(appInstantOffset, isInstant);
        final int myPid = android.os.Process.myPid();
        buffer.putInt(appProcessIdOffset, myPid);
        // Starts with zero length until setReleaseName writes a name.
        writeString(releaseNameOffset, null, 100);
        buffer.putLong(appStartTimeOffset, appStartTime);

        // App Lifecycle
        AppState initState = AppState.BACKGROUND;
        // The region starts out as BACKGROUND until the first lifecycle callback recomputes the
        // state.
        buffer.putInt(appStateOffset, initState.ordinal());
        buffer.putInt(appVersionCodeOffset, appInstallTime);

        // Initial values for variable content
        // device carrier name and locale are updated by YCrashContextHelper
        writeString(carrierNameOffset, null, 100);
        writeString(localeNameOffset, null, 100);
        buffer.putInt(orientationOffset, 0);
        buffer.putLong(diskBytesFreeOffset, 0);
        buffer.putLong(diskBytesTotalOffset, 0);
        buffer.putLong(memoryBytesTotalOffset, 0);
        buffer.putLong(memoryBytesUsedOffset, 0);
        buffer.putLong(memoryBytesVmPeakOffset, 0);
        buffer.putLong(memoryBytesVmRSSOffset, 0);
        buffer.putLong(memoryBytesVmSizeOffset, 0);
        // -2 is decoded as "unknown" in ContextInfo and stays until the first connectivity
        // callback stores real values or -1.
        buffer.putInt(netStateOffset, -2);
        buffer.putInt(netTypeOffset, -2);

        writeString(usernameOffset, null, 100);

        // Clear all tag slots
        for (int i = 0; i < tagSlots.length; ++i)  {
            // Every slot starts with zero-length key and value, so getTags returns an empty map
            // until setTags is called.
            writeTag(tagSlots[i], null, null);
        }

        carrierEnabled = config.includeCarrierName;
        localeEnabled = config.includeLocaleName;

        final YCrashContextHelper.Callback cb = new YCrashContextHelper.Callback() {

            @Override
            public void operatorNameUpdated(String operatorName) {
                // Every callback locks the same monitor as snapshot and the setters, because each
                // write moves the buffer's shared position.
                synchronized (YCrashContext.this) {
                    if (carrierEnabled) {
                        writeString(carrierNameOffset, operatorName, 100);
                    }
                }
            }

            @Override
            public void memoryUsageUpdated(long used, long total) {
                synchronized (YCrashContext.this) {
                    buffer.putLong(memoryBytesUsedOffset, used);
                    buffer.putLong(memoryBytesTotalOffset, total);
                }
            }

            @Override
            public void diskUsageUpdated(long bytesFree, long bytesTotal) {
                synchronized (YCrashContext.this) {
                    buffer.putLong(diskBytesFreeOffset, bytesFree);
                    buffer.putLong(diskBytesTotalOffset, bytesTotal);
                }
            }

            @Override
            public void activityLifecycleUpdated(YCrashContextHelper.LifecycleEvent evt) {
                synchronized (YCrashContext.this) {
                    // Example: STARTED then RESUMED gives 1 and 1, so ACTIVE; PAUSED drops resumed
                    // to 0, so INACTIVE; STOPPED drops started to 0, so BACKGROUND. Counts never
                    // go below zero, and any other event value leaves them as they are but still
                    // rewrites the state.
                    switch (evt) {
                        case STARTED:
                            ++startedCount;
                            break;
                        case RESUMED:
                            ++resumedCount;
                            break;
                        case PAUSED:
                            if (resumedCount > 0) {
                                --resumedCount;
                            } else {
                                Log.warn("YCrashContext.updateAppState PAUSED not expected");
                            }
                            break;
                        case STOPPED:
                            if (startedCount > 0) {
                                --startedCount;
                            } else {
                                Log.warn("YCrashContext.updateAppState STOPPED not expected");
                            }
                            break;
                    }
                    final AppState newState;
                    if (resumedCount > 0) {
                        newState = AppState.ACTIVE;
                    } else if (startedCount > 0) {
                        newState = AppState.INACTIVE;
                    } else {
                        newState = AppState.BACKGROUND;
                    }
                    buffer.putInt(appStateOffset, newState.ordinal());
                }
            }

            @Override
            public void connectivityUpdated(NetworkInfo networkInfo) {
                synchronized (YCrashContext.this) {
                    final int state;
                    final int type;
                    // A null NetworkInfo is stored as -1, which ContextInfo shows as "offline";
                    // otherwise the State ordinal and the raw type number are kept.
                    if (null != networkInfo) {
                        state = networkInfo.getState().ordinal();
                        type = networkInfo.getType();
                    } else {
                        state = -1;
                        type = -1;
                    }
                    buffer.putInt(netStateOffset, state);
                    buffer.putInt(netTypeOffset, type);
                }
            }

            @Override
            public void configurationUpdated(Configuration cfg) {
                synchronized (YCrashContext.this) {
                    if (localeEnabled) {
                        // The locale is written only when localeEnabled is true, but the
                        // orientation is updated on every configuration change.
                        String locale = cfg.locale.toString();
                        writeString(localeNameOffset, locale, 100);
                    }
                    final int orientation = cfg.orientation;
                    buffer.putInt(orientationOffset, orientation);
                }
            }

            @Override
            public void vmStatusUpdated(ProcFileCollector.VmStatus vmStatus) {
                synchronized (YCrashContext.this) {
                    buffer.putLong(memoryBytesVmPeakOffset, vmStatus.bytesVmPeak);
                    buffer.putLong(memoryBytesVmRSSOffset, vmStatus.bytesVmRSS);
                    buffer.putLong(memoryBytesVmSizeOffset, vmStatus.bytesVmSize);
                }
            }
        };
        // The helper gets the callback object and the carrier flag; from then on its calls update
        // this region.
        new YCrashContextHelper(application, cb, carrierEnabled);
    }

    public synchronized ContextInfo snapshot() {
        // A null buffer marks a dump that failed validation, so there is nothing to decode.
        return (null != buffer) ? new ContextInfo(this) : null;
    }

    public static final class ContextInfo {
        public final String appInstallerName;
        public final int appIsInstant;
        public final int appProcessId;
        public final String appReleaseName;
        public final long appStartTime;
        public final String appState;
        public final int appVersionCode;
        public final String devCarrierName;
        public final String devLocaleName;
        public final String devOrientation;
        public final long diskBytesFree;
        public final long diskBytesTotal;
        public final long memoryBytesTotal;
        public final long memoryBytesUsed;
        public final long memoryBytesVmPeak;
        public final long memoryBytesVmRSS;
        public final long memoryBytesVmSize;
        public final String netState;
        public final String netType;
        public final String username;
        public final Map<String,String> tags;

        /**
         * Fields are read in the same order they were laid out; readString moves the buffer
         * position, so this runs under the lock taken by snapshot.
         */
        ContextInfo(YCrashContext yCrashContext) {
            appInstallerName = yCrashContext.readString(installerNameOffset);
            appIsInstant = yCrashContext.buffer.getInt(appInstantOffset);
            appProcessId = yCrashContext.buffer.getInt(appProcessIdOffset);
            appReleaseName = yCrashContext.readString(releaseNameOffset);
            appStartTime = yCrashContext.buffer.getLong(appStartTimeOffset);
            appState = AppState.values()[yCrashContext.buffer.getInt(appStateOffset)].value;
            appVersionCode = yCrashContext.buffer.getInt(appVersionCodeOffset);
            devCarrierName = yCrashContext.readString(carrierNameOffset);
            devLocaleName = yCrashContext.readString(localeNameOffset);
            // mapping between orientation ints and strings
            final int orientation = yCrashContext.buffer.getInt(orientationOffset);
            final String orientationName;
            switch (orientation) {
                // 0 is the value the live constructor writes before any configuration callback, so
                // it decodes as an empty name; numbers not listed here are kept as decimal text.
                case 0:
                    orientationName = "";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientationName = "landscape";
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    orientationName = "portrait";
                    break;
                case Configuration.ORIENTATION_SQUARE:
                    orientationName = "square";
                    break;
                default:
                    orientationName = Integer.toString(orientation);
            }
            devOrientation = orientationName;
            diskBytesFree = yCrashContext.buffer.getLong(diskBytesFreeOffset);
            diskBytesTotal = yCrashContext.buffer.getLong(diskBytesTotalOffset);
            memoryBytesTotal = yCrashContext.buffer.getLong(memoryBytesTotalOffset);
            memoryBytesUsed = yCrashContext.buffer.getLong(memoryBytesUsedOffset);
            memoryBytesVmPeak = yCrashContext.buffer.getLong(memoryBytesVmPeakOffset);
            memoryBytesVmRSS = yCrashContext.buffer.getLong(memoryBytesVmRSSOffset);
            memoryBytesVmSize = yCrashContext.buffer.getLong(memoryBytesVmSizeOffset);
            final int state = yCrashContext.buffer.getInt(netStateOffset);
            // mapping between state ints and NetworkInfo.State names
            final String stateName;
            switch (state) {
                case -2:
                    stateName = "unknown";
                    break;
                case -1:
                    stateName = "offline";
                    break;
                default:
                    // Values from 0 upward are NetworkInfo.State ordinals; anything outside that
                    // range, such as a number from a different platform enum, is kept as decimal
                    // text.
                    if (state >= 0 && state < NetworkInfo.State.values().length) {
                        stateName = NetworkInfo.State.values()[state].name();
                    } else {
                        stateName = Integer.toString(state);
                    }
            }
            netState = stateName;
            final int type = yCrashContext.buffer.getInt(netTypeOffset);
            // mapping between type ints and strings is defined by android.net.ConnectivityManager
            final String typeName;
            switch (type) {
                case -2:
                    typeName = "unknown";
                    break;
                case -1:
                    typeName = "offline";
                    break;
                default:
                    String knownName = YCrashContextHelper.NetworkTypesHolder.typeNames.get(type); // returns null if key is unmappable
                    typeName = null != knownName ? knownName : Integer.toString(type);
            }
            netType = typeName;
            // The monitor is reentrant, so when this runs inside snapshot the extra lock on the
            // same object does not block.
            synchronized (yCrashContext) {
                username = yCrashContext.readString(usernameOffset);
            }
            tags = yCrashContext.getTags();
        }
    }

    /**
     * The char view starts at the buffer's current position, which is why the position is set to
     * the field before the length is read. Chars past the stored length can be left over from
     * longer earlier values and are never read.
     */
    public final String readString(int offset) {
        buffer.position(offset);
        final int length = buffer.getInt();
        // note asCharBuffer() takes only the remaining elements, and so the buffer position should be at the expected offset
        return (length == 0) ? "" :buffer.asCharBuffer().limit(length).toString();
    }

    /**
     * A slot counts only if both key and value are non-empty; if two slots hold an equal key, the
     * later slot replaces the earlier one in the map.
     */
    public synchronized Map<String,String> getTags() {
        HashMap<String,String> tagPairs = new HashMap<>(tagSlots.length);
        // read from slots
        for (int i = 0; i < tagSlots.length; ++i) {
            Tag tag = new Tag(readString(tagSlots[i]), readString(tagSlots[i] + ((tagKeyMax * 2) + 4)));
            if (!Util.isEmpty(tag.key) && !Util.isEmpty(tag.value)) {
                tagPairs.put(tag.key, tag.value);
            }
        }
        return tagPairs;
    }

    /**
     * Set all tag cache slots with the given map; unused slots are cleared.
     *
     * @param _tags    Map containing up to {@link #tagSlots} key-value pairs,
     *                further pairs are ignored.
     */
    public synchronized void setTags(Map<String,String> _tags) {
        // Only a dump instance rejected by the file constructor has a null buffer, so the check
        // guards against writing into that.
        if (buffer == null)
            throw new IllegalStateException("setTags called on read-only context");

        // tagCount counts slots filled so far; pairs with an empty key or value are skipped and do
        // not use a slot.
        int tagCount = 0;
        if (null != _tags) {
            for (Map.Entry<String,String> entry : _tags.entrySet()) {
                if (!Util.isEmpty(entry.getKey()) && !Util.isEmpty(entry.getValue())) {
                    // Safely trim each string to the previously-configured max length
                    writeTag(tagSlots[tagCount++], entry.getKey(), entry.getValue());
                    // Stops after the tenth written pair, so for a larger map the entrySet
                    // iteration order decides which pairs are kept.
                    if (tagCount >= tagSlots.length) break;
                }
            }
        }
        // Clears the slots that were not filled, so tags from an earlier call do not stay behind;
        // a null or empty map clears all ten.
        for (int i = tagCount; i < tagSlots.length; ++i) {
            writeTag(tagSlots[i], null, null);
        }
    }

    /**
     * The length is capped at maxLength even if trimString returns a longer string, so the text
     * never spills into the next field; null gives length 0 and writes no chars.
     */
    public final void writeString(int offset, String what, int maxLength) {
        final String value = Util.trimString(what, maxLength);
        buffer.position(offset);
        // Example: a 130-char username with maxLength 100 stores length 100 and 100 chars, which
        // exactly fills the 200-byte text area after the 4-byte length.
        final int length = Math.min((value == null) ? 0 : value.length(), maxLength);
        buffer.putInt(length);
        if (length > 0) {
            buffer.asCharBuffer().put(value, 0, length);
        }
    }

    public synchronized void setUsername(String username) {
        if (buffer == null)
            throw new IllegalStateException("setUsername called on read-only context");
        // 100 matches the 200 bytes of text reserved at usernameOffset.
        writeString(usernameOffset, username, 100);
    }

    public synchronized void setReleaseName(String releaseName) {
        if (buffer == null)
            throw new IllegalStateException("setReleaseName called on read-only context");
        writeString(releaseNameOffset, releaseName, 100);
    }

    /**
     * Reads a saved region back; FileNotFoundException comes from opening the stream, while any
     * length, read or magic problem leaves buffer null instead of throwing.
     */
    public YCrashContext(File dumpFile) throws FileNotFoundException {
        Log.debug("YCrashContext from %s", dumpFile);

        int bytesRead = 0;
        ByteBuffer buf = ByteBuffer.allocate(bufferSize);
        // Checking the length first rejects files of the wrong size before anything is read.
        if (dumpFile.length() != buf.capacity()) {
            Log.error("YCrashContext invalid file length %s != %s", dumpFile.length(), buf.capacity());
            buffer = null;
            return;
        }

        FileInputStream fis = new FileInputStream(dumpFile);
        final FileChannel fc = fis.getChannel();
        try {
            // A single read call; if it returns fewer bytes than bufferSize, or fails and leaves
            // bytesRead at 0, the size check below rejects the file.
            bytesRead = fc.read(buf);
        } catch (IOException e) {
            Log.exception(e, "while reading context");
        }
        Util.safeClose(fc);
        Util.safeClose(fis);

        if (bytesRead != buf.capacity()) {
            Log.error("YCrashContext unexpected read size %s != %s", bytesRead, bufferSize);
            buffer = null;
            return;
        }

        // After the read the position is at the end, and asCharBuffer uses the current position,
        // so it must go back to 0 before the magic check.
        buf.position(0); // begin to parse from 0

        final String dump = buf.asCharBuffer().limit(magicChars.length).toString();
        if (! dump.equals(magic)) {
            Log.error("YCrashContext invalid magic: '%s'", dump);
            buffer = null;
            return;
        }

        // buffer is final, so every return path above assigns it exactly once; the checked region
        // is published only after the magic matches.
        buffer = buf;
    }
}
