/*
 * A factory tied to one annotation type that builds a new AnnotationParser for that type on each
 * call.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotation

class AnnotationParserFactory (val annotationType: String): AnnotationParserFactoryI {
    override fun getType(): String = annotationType

    override fun createParser(): AnnotationParserI {
        return AnnotationParser(type)
    }
}
