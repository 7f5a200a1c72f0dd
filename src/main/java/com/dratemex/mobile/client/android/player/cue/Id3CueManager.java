/*
 * Turns timed metadata from the player into cues and hands them to the inherited cue listener. The
 * constructor registers an inner receiver on the player and destroy removes it, so metadata
 * arrives only between those two calls. Each metadata batch is scanned entry by entry: ID3 text
 * information frames, ID3 private frames and event messages each become a cue of type "metadata"
 * with its own underlying type and a JSON content object. The cues from one batch are delivered in
 * a single call, stamped with the player's current position.
 */
package com.dratemex.mobile.client.android.player.cue;

import android.util.Log;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.gson.JsonObject;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Id3MessageCue;
import com.dratemex.mobile.client.android.player.extensions.VDMSExoPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Cue manager that watches for timed ID3 and event metadata during playback.
 */
public class Id3CueManager extends AbstractCueManager {
    /**
     * Kept so destroy can unregister the receiver and the receiver can read the playback position.
     */
    public final VDMSExoPlayer player;
    /**
     * The same instance is passed to add and remove, so the player can match the receiver when
     * destroy detaches it.
     */
    public final MetadataOutput metadataOutput;

    public Id3CueManager(final VDMSExoPlayer player) {
        this.player = player;
        this.metadataOutput = new MetadataReceiver();
        // Registration happens in the constructor, so cues can flow as soon as the manager exists;
        // destroy must be called to stop them.
        player.addMetadataOutput(metadataOutput);
    }

    @Override
    public void destroy() {
        // Detaches the receiver before the superclass teardown runs.
        player.removeMetadataOutput(metadataOutput);
        super.destroy();
    }

    /**
     * Non-static so it can reach the enclosing manager's player and cue listener.
     */
    public class MetadataReceiver implements MetadataOutput {
        @Override
        public void onMetadata(final Metadata metadata) {
            // A null or empty batch returns at once and the listener is not called.
            if (metadata == null || metadata.length() == 0)
                return;

            // Collects every recognized entry so a batch yields one listener call, not one per
            // entry.
            ArrayList<Cue> messages = new ArrayList<>();

            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);

                if (entry instanceof TextInformationFrame) {
                    final TextInformationFrame frame = (TextInformationFrame) entry;
                    Log.d("Id3CueManager", String.format("%s: value=%s", frame.id, frame.value));

                    // Text frames carry no raw bytes; id, value and description are all the cue
                    // gets.
                    final JsonObject content = new JsonObject();
                    content.addProperty("id", frame.id);
                    content.addProperty("value", frame.value);
                    content.addProperty("description", frame.description);

                    messages.add(Id3MessageCue.builder()
                            .type("metadata")
                            .underlyingType("textInformationMessage")
                            .parsedContent(content)
                            .build());
                }
                else if (entry instanceof PrivFrame) {
                    final PrivFrame frame = (PrivFrame) entry;
                    // The private bytes are decoded as UTF-8 only for this log line; the cue keeps
                    // the raw bytes.
                    Log.d("Id3CueManager", String.format("%s: owner=%s %s", frame.id, frame.owner,
                                new String(frame.privateData, StandardCharsets.UTF_8)));

                    final JsonObject content = new JsonObject();
                    content.addProperty("id", frame.id);
                    // Only id and owner go into the JSON; the payload travels as raw data.
                    content.addProperty("owner", frame.owner);

                    messages.add(Id3MessageCue.builder()
                            .type("metadata")
                            .underlyingType("privMessage")
                            .parsedContent(content)
                            .rawData(frame.privateData)
                            .build());
                }
                else if (entry instanceof EventMessage) {
                    final EventMessage event = (EventMessage) entry;
                    Log.d("Id3CueManager", String.format("EMSG: scheme=%s, id=%d, value=%s message=%s",
                            event.schemeIdUri, event.id, event.value,
                            new String(event.messageData, StandardCharsets.UTF_8)));
                    final JsonObject content = new JsonObject();
                    // The event id is logged but not stored; the cue gets value, scheme and the
                    // message bytes as raw data.
                    content.addProperty("value", event.value);
                    content.addProperty("schemeIdUri", event.schemeIdUri);

                    messages.add(Id3MessageCue.builder()
                            .type("metadata")
                            .underlyingType("eventMessage")
                            .parsedContent(content)
                            .rawData(event.messageData)
                            .build());
                }
            }

            // A batch holding only other entry types yields an empty list and no callback.
            if (!messages.isEmpty())
                cueListener.onCueEnter(messages, player.getCurrentPosition());
        }
    }
}
