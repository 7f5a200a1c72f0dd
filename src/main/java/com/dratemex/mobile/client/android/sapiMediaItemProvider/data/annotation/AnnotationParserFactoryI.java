package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotation;

/**
 * Makes the parser of one annotation type.
 */
public interface AnnotationParserFactoryI {
    String getType();

    AnnotationParserI createParser();
}
