/*
 * Creates each of the four annotation handler states, bound to the AnnotationPublisherImpl passed
 * in. Every call returns a new instance, so state held in fields, such as the action and data of
 * AnnotationClickableState, is not carried over between creations.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state

class AnnotationHandlerStateFactory {
    fun createAnnotationClickableState(annotationPublisherImpl: AnnotationPublisherImpl):AnnotationClickableState{
        return AnnotationClickableState(annotationPublisherImpl)
    }
    fun createAnnotationIllegalState(annotationPublisherImpl: AnnotationPublisherImpl):AnnotationIllegalState{
        return AnnotationIllegalState(annotationPublisherImpl)
    }
    fun createAnnotationInitState(annotationPublisherImpl: AnnotationPublisherImpl):AnnotationInitState{
        return AnnotationInitState(annotationPublisherImpl)
    }
    fun createAnnotationReadyState(annotationPublisherImpl: AnnotationPublisherImpl):AnnotationReadyState{
        return AnnotationReadyState(annotationPublisherImpl)
    }
}
