/*
 * Contract for a poll view used by its host: binding, result updates, failure reset and a finish
 * listener. The contract also repeats the View methods post, setMotionEventSplittingEnabled and
 * setVisibility, so callers can use an implementation through this type alone.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.app.Activity;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;

public interface PollSlideViewBase {
	
	public void bind(Activity activity, HomerunAccountManager homerunAccountManager, Poll poll, long space_id, String category);
	public void updatePoll(Poll poll, int[] select);
	public void addAnimFinishListener(AnimFinishListener listener);
	public boolean isWatingVoteResult();
	
	public boolean post(Runnable runnable);
	public void setMotionEventSplittingEnabled(boolean split);
	public void setVisibility(int visibility);
	public void processFail();
	
}
