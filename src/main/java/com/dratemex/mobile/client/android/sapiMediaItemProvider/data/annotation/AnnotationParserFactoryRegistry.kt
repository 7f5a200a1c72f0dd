/*
 * A process-wide registry that maps annotation types to parser factories. Callers register
 * factories, then ask for a parser by type and get null when no factory was registered for it.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotation

import android.util.Log
import java.util.LinkedHashMap

class AnnotationParserFactoryRegistry {
    companion object {
        private val Instance: AnnotationParserFactoryRegistry = AnnotationParserFactoryRegistry()
        private const val TAG = "AnnotationRegistry"

        public val instance: AnnotationParserFactoryRegistry
            get() = Instance
    }

    /**
     * LinkedHashMap keeps the factories in the order they were registered.
     */
    var annotationTypeToAnnotationParserFactory: MutableMap<String, AnnotationParserFactoryI> = LinkedHashMap()

    fun registerAnnotationParserFactory(annotationParserFactory: AnnotationParserFactoryI) {
        // The first factory registered for a type wins. Later factories with the same type are
        // logged and dropped.
        if (annotationTypeToAnnotationParserFactory.containsKey(annotationParserFactory.type)) {
            Log.w(TAG, "Annotation parser factory already exists with the given annotation type: ${annotationParserFactory.type}")
            return
        }
        annotationTypeToAnnotationParserFactory[annotationParserFactory.type] = annotationParserFactory
    }

    fun createParser(annotationType: String): AnnotationParserI? {
        return annotationTypeToAnnotationParserFactory[annotationType]?.createParser()
    }

}
