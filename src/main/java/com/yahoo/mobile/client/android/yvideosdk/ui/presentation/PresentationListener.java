package com.yahoo.mobile.client.android.yvideosdk.ui.presentation;

/**
 * Told of the moves of a player between presentations (push over, pop back) and of content state
 * changes. The first argument is the presentation the event is about, the second the other side.
 */
public interface PresentationListener {

    void onPushing(VideoPresentation videoPresentation, VideoPresentation top);

    void onPushed(VideoPresentation videoPresentation, VideoPresentation top);

    void onPopping(VideoPresentation videoPresentation, VideoPresentation top);

    void onPopped(VideoPresentation videoPresentation, VideoPresentation top);

    void onPushingFrom(VideoPresentation videoPresentation, VideoPresentation from);

    void onPoppedTo(VideoPresentation videoPresentation, VideoPresentation to);

    void onTransitioningTo(VideoPresentation videoPresentation, VideoPresentation from);

    void onTransitioningFrom(VideoPresentation videoPresentation, VideoPresentation to);

    void onTransitionedTo(VideoPresentation videoPresentation, VideoPresentation from);

    void onTransitionedFrom(VideoPresentation videoPresentation, VideoPresentation to);

    void onContentStateChanged(VideoPresentation videoPresentation, int newState, int oldState);
}
