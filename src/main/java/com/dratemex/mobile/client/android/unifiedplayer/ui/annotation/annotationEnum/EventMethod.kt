package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum

/** Method names of the messages exchanged with the annotation page. */
enum class EventMethod(val attributeName: String) {
    INIT("init"),
    UPDATE_ANNOTATION_CONTEXT("updateAnnotationContext"),
    UPDATE_SCREEN("updateScreen"),
    ENTER_ANNOTATION("enterAnnotation"),
    EXIT_ANNOTATION("exitAnnotation"),
    UI_UPDATED("uiUpdated")
}
