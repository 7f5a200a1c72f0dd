/*
 * Builds a vertical list of poll choice rows, one PollSlideOption per choice with divider views
 * between them, and keys each row by its choice id so later results can be applied to it. bind
 * creates the rows and sizes each bar against the top choice and each percentage against the
 * total. A touch-down marks a row as selected. selectOption, reached through the OptionController
 * interface, disables all rows, sends the vote and logs an event. The outcome arrives through
 * updatePoll, which applies fresh counts and the chosen ids, or through processFail, which resets
 * the selection and re-enables the rows.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.android.newsabu.model.content.PollChoice;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PollSlideView extends LinearLayout implements PollSlideOption.OptionController, PollSlideViewBase {
	private static final String TAG = PollSlideView.class.getSimpleName();
	
	public HomerunAccountManager homerunAccountManager;

	private Activity activity;
	/**
	 * Rows keyed by choice id turned into a string (getId() + ""). bind fills it, and updatePoll,
	 * selectOption and processFail all read it.
	 */
	private HashMap<String, PollSlideOption> map = new HashMap<String, PollSlideOption>();
	/**
	 * The row chosen by the latest touch-down. processFail clears it.
	 */
	private PollSlideOption selectedItem;
	
	private Poll poll;
	private AnimFinishListener mListener;
	
	/**
	 * Space id and category are used only for the vote event in selectOption. bind stores them
	 * only when the poll has choices.
	 */
	private long mSpaceId;
	private String mCategory;

	public PollSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PollSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PollSlideView(Context context) {
		super(context);
	}
	
	@Override
	public void addAnimFinishListener(AnimFinishListener listener) {
		mListener = listener;
	}
	
	/**
	 * Each call creates a new full-width divider whose height comes from a dimension resource and
	 * whose colour comes from a colour resource.
	 */
	private View getDivider() {
		View divider = new View(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.poll_vote_list_divider_height));
		divider.setLayoutParams(params);
		divider.setBackgroundColor(getResources().getColor(R.color.poll_vote_list_item_divider));
		return divider;
	}
	
	/**
	 * Removing the old views and clearing the map lets a recycled view be bound again without
	 * duplicate rows. Example: votes 30 and 10, total 40, so the bar scales are 1.0 and 0.33 and
	 * the percentages are 0.75 and 0.25. A zero max or zero total gives 0 instead of a division by
	 * zero.
	 */
	@Override
	public void bind(Activity activity, HomerunAccountManager homerunAccountManager, Poll poll, long space_id, String category) {
		this.activity = activity;
		this.homerunAccountManager = homerunAccountManager;
		this.poll = poll;
		List<PollChoice> choices = this.poll.getChoices();
		boolean isExpired = poll.isExpired();
		
		this.removeAllViews();
		map.clear();
		if (choices != null) {
			float sumVote = poll.getVotes();
			getMaxVote(choices);
			float maxVote = getMaxVote(choices);
			
			// Each row is numbered from 1 in list order.
			int index = 1;
			// A divider goes before the first row and after every row, so n choices give n + 1
			// dividers.
			addView(getDivider());
			for (PollChoice choice : choices) {
				PollSlideOption option = (PollSlideOption) View.inflate(getContext(), R.layout.view_poll_slide_option, null);
				addView(option);
				addView(getDivider());
				option.bind(choice.getImage(), index, choice.getText());
				
				float curVote = choice.getVotes();
				option.setBackgroundScale(maxVote > 0 ? curVote / maxVote : 0);
				option.setPercentageText(sumVote > 0 ? curVote / sumVote : 0);
				
				if (isExpired) {
					option.setEnabled(false);
					option.setSelected(false);
				} else {
					option.setEnabled(true);
				}

				index++;
				
				// Returning false leaves the event free for the row's own handling. On touch-down
				// the previous row is deselected, and this row becomes selected only if it isn't
				// animating.
				option.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PollSlideOption option = (PollSlideOption) v;
							if (selectedItem != v) {
								if (selectedItem != null) {
									selectedItem.setSelected(false);
								}
								if (!option.isAnimating()) {
									option.setSelected(true);
									selectedItem = option;
								}
							}
						}
						return false;
					}
				});
				// Same key format that updatePoll builds from select[i] + "".
				String choiceId = choice.getId() + "";
				option.setOptionController(PollSlideView.this, choiceId);
				map.put(choiceId, option);
			}
			
			mSpaceId = space_id;
			mCategory = category;
		}
	}
	
	/**
	 * Returns the largest vote count, or 0 for an empty list, which turns every bar scale into 0.
	 */
	private int getMaxVote(List<PollChoice> choices) {
		int Votes = 0;
		Iterator<PollChoice> it = choices.iterator();
		while (it.hasNext()) {
			PollChoice choice = it.next();
			Votes = Math.max(Votes, choice.getVotes());
		}
		return Votes;
	}
	
	@Override
	public void updatePoll(Poll poll, int[] select) {
		this.poll = poll;
		List<PollChoice> choices = this.poll.getChoices();
		
		float sumVote = this.poll.getVotes();
		float maxVote = getMaxVote(choices);

		boolean isVoted = true;
		// A null or empty select means the user hasn't voted. Rows stay enabled only while the
		// poll is unvoted and not expired.
		if (select == null || select.length <= 0) {
			isVoted = false;
		}
		
		for (PollSlideOption option : map.values()) {
			option.setEnabled(isVoted != true && !poll.isExpired());
			option.setSelected(false);
		}
		
		if (isVoted) {
			// Every id in select must match a bound choice; map.get gives null for an unknown id.
			for (int i = 0; i < select.length; i++) {
				map.get(select[i] + "").setSelected(true);
			}
		}
		
		for (PollChoice choice : choices) {
			String choiceId = choice.getId() + "";
			PollSlideOption option = map.get(choiceId);
			// Choices that arrived after bind have no row and are skipped.
			if (option != null) {
				option.setBackgroundScale(maxVote > 0 ? choice.getVotes() / maxVote : 0);
				option.setPercentageText(sumVote > 0 ? choice.getVotes() / sumVote : 0);
			}
		}
		
		// mListener must have been set through addAnimFinishListener before a voted or expired
		// result arrives.
		if (poll.isExpired() || isVoted) {
			mListener.onAnimFinished();
		}
	}

	@Override
	public boolean isLogin() {
		return this.homerunAccountManager.isUserLoggedIn();
	}
	
	/**
	 * check selected option triggered animation
	 * @return true: is animating, false: stop
	 */
	public boolean isWatingVoteResult() {
		return selectedItem != null && selectedItem.isTriggered();
	}

	@Override
	public void requestLogin() {
		// Sign-in goes through the shared HomerunAccountManager instance, not the field set in
		// bind.
		HomerunAccountManager.getInstance().openSignInScreen();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		activity = null;
	}

	@Override
	public void selectOption(String choice) {
		for (PollSlideOption option : map.values()) {
			option.setLoading(true);
			option.setEnabled(false);
		}
		
		int cpos = new Integer(choice);
		StreamControllerFactory.getStreamController().votePollChoice(poll.getUuid(), cpos);
		
		Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
	    params.addToStore("poll_cat", mCategory);
	    params.addToStore("pollid", poll.getUuid());
	    // The event's title is the question text from getQuestionTextByLen(20).
	    params.addToStore("title", poll.getQuestionTextByLen(20));
	    params.addToStore("cpos", cpos);
	    params.addToStore("sn", Yi13nUtils.getScreenName());
	    Yi13nUtils.logEvent("Click_Poll_Vote", mSpaceId, true, params);
	}
	
	@Override
	public void processFail() {
		if (selectedItem != null) {
			selectedItem.processFail();
			selectedItem.setSelected(false);
			selectedItem = null;
		}
		
		for (PollSlideOption option : map.values()) {
			option.setEnabled(true);
			option.setLoading(false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming the down event takes the whole gesture away from the rows while a vote is
			// pending.
			if (isWatingVoteResult()) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
