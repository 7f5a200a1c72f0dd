package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state;

import com.dratemex.mobile.client.android.analytics.util.ScreenModeE;

import java.util.Map;

/** One state of the annotation publisher: what each player or page event does in it. */
public interface AnnotationHandlerState {
    void onInit();

    void onStartAnnotation(int annotationIndex);

    void onEndAnnotation(int annotationIndex);

    void onUpdateScreenMode(ScreenModeE screenModeE);

    void onAnnotationContextChange(Map<String, Object> annotationContext);

    void onPostMessage(String json);

    void onUiUpdated(String json);

    void onDoneClick();

    void onFullScreenIconClick();

    void onOpenUrlClick();
}
