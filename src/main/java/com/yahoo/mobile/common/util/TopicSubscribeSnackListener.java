/*
 * Snack bar listener that turns an action click into a topic subscription. A click on the
 * content_read action logs the target topic's name and subscribes to that single topic through the
 * message subscribe manager. The show and dismiss-start callbacks do nothing. On dismissal the
 * listener unregisters itself from the main activity controller, so it gets no further events
 * after that snack bar.
 */
package com.yahoo.mobile.common.util;

import android.view.animation.Interpolator;

import com.seven.news.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.common.views.SnackBar;

import java.util.Collections;

public class TopicSubscribeSnackListener implements SnackBar.Listener {
	public final ContentReadRecordor.SubscriptionTarget recordor;
	public final MainActivityController controller;

	public TopicSubscribeSnackListener(ContentReadRecordor.SubscriptionTarget recordor, MainActivityController controller) {
		this.recordor = recordor;
		this.controller = controller;
	}

	@Override
	public void onSnackBarShow(int height, Interpolator interpolator, long inDuration, long outDelay, Interpolator outInterpolator, long outDuration) {}

	@Override
	public void onSnackBarDismissStart(int height, Interpolator inter, long duration) {}

	@Override
	public void onSnackBarDismissed() {
		// Removing itself here keeps the controller from holding and calling this listener once
		// its snack bar is gone.
		controller.removeSnackBarListener(this);
	}

	@Override
	public void onSnackBarActionClicked(int id) {
		// Only the content_read action id subscribes; any other id is ignored.
		if (id == R.id.content_read) {
			NewsLog.d(ContentReadRecordor.TAG, new StringBuilder("topic ").append(recordor.action.getName(recordor.outer.context)).append(" is subscribed").toString());
			// The topic is wrapped in a one-element set, because the subscribe call takes a
			// collection of topics.
			MessageSubscribeManager.getInstance().subscribeTopic(Collections.singleton(recordor.action), true, null);
		}
	}
}
