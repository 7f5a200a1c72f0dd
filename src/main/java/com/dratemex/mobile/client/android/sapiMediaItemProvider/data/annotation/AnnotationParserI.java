package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotation;

import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;

import java.util.List;

/**
 * Reads the cues of one annotation type from a video's annotation data.
 */
public interface AnnotationParserI {
    List<Cue> parseAnnotationDataWithAssociatedType(String annotationData);
}
