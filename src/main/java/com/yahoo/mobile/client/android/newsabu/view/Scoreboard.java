/*
 * Holds a game scoreboard's views, found once under a root view, and fills them from a
 * SportsWidgetItem.Game. setGame writes team names cut to four characters, scores, status text and
 * logos. It then colours the scores and status by status type: in progress, final (winner
 * highlighted, a tie highlights both), pregame, or any other. The four colour fields are public
 * and not set here, so callers assign them before setGame. updateStatusLayout pads the status area
 * from the logos' measured positions and fades it in, so it has to run after layout.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.SportsWidgetItem;
import com.yahoo.mobile.common.util.ImageFetcher;

import org.apache.commons.lang3.StringUtils;

public class Scoreboard {
    /**
     * These colours stay 0 until a caller assigns them.
     */
    public @ColorInt int colorNormal;
    public @ColorInt int colorInProgress;
    public @ColorInt int colorFinalWinning;
    public @ColorInt int colorStatusPregame;
    public View root;
    public View awayTeam;
    public TextView awayTeamName;
    public TextView awayTeamScore;
    public View homeTeam;
    public TextView homeTeamName;
    public TextView homeTeamScore;
    public View statusWrapper;
    public TextView status;
    public ImageView awayTeamLogo;
    public ImageView homeTeamLogo;

    /**
     * root must contain every id looked up below. The status wrapper only appears once
     * updateStatusLayout fades it in.
     */
    public Scoreboard(View root) {
        this.root = root;
        awayTeam = root.findViewById(R.id.awayTeam);
        awayTeamName = (TextView) root.findViewById(R.id.awayTeamName);
        awayTeamScore = (TextView) root.findViewById(R.id.awayTeamScore);
        homeTeam = root.findViewById(R.id.homeTeam);
        homeTeamName = (TextView) root.findViewById(R.id.homeTeamName);
        homeTeamScore = (TextView) root.findViewById(R.id.homeTeamScore);
        statusWrapper = root.findViewById(R.id.statusWrapper);
        status = (TextView) root.findViewById(R.id.status);

        awayTeamLogo = (ImageView) root.findViewById(R.id.awayTeamLogo);
        homeTeamLogo = (ImageView) root.findViewById(R.id.homeTeamLogo);

        // hide status wrapper initially
        statusWrapper.setAlpha(0f);
    }

    /**
     * A null or empty URL clears the logo and uses INVISIBLE rather than GONE, so the logo keeps
     * its space.
     */
    private void setImage(String url, ImageView imageView) {
        if (!StringUtils.isEmpty(url)) {
            ImageFetcher.getInstance().displayImage(url, imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Example: "Patriots" becomes "Patr...", a four-character name such as "Jets" is unchanged,
     * and null is returned as null.
     */
    public static String teamNamePreprocess(String teamName) {
        // truncate long team names
        return teamName != null && teamName.length() > 4 ? teamName.substring(0, 4) + "..." : teamName;
    }

    /**
     * True once updateStatusLayout has set a positive top padding. It stays false if the away
     * logo's top is 0.
     */
    public boolean isStatusWrapperLayoutUpdated() {
        return statusWrapper.getPaddingTop() > 0;
    }

    public void setGame(SportsWidgetItem.Game game) {
        awayTeamName.setText(teamNamePreprocess(game.getAwayTeam()));
        awayTeamScore.setText(game.getTotalAwayPoints());
        homeTeamName.setText(teamNamePreprocess(game.getHomeTeam()));
        homeTeamScore.setText(game.getTotalHomePoints());
        status.setText(game.getStatusDisplayName());

        setImage(game.getAwayTeamLogo(), awayTeamLogo);
        setImage(game.getHomeTeamLogo(), homeTeamLogo);

        // Status codes handled: 0 pregame, 1 in progress, 2 final. Any other value takes the
        // default branch.
        switch (game.getStatusType()) {
            case 1: {
                // game in progress: status text & scores
                awayTeamScore.setTextColor(colorInProgress);
                homeTeamScore.setTextColor(colorInProgress);
                status.setTextColor(colorInProgress);
                break;
            }
            case 2: {
                // game completed
                status.setTextColor(colorNormal);

                // Scores start at 0, so a score string that won't parse counts as 0. For example,
                // "21" against a non-numeric home score colours the away score as the winner.
                int awayScore = 0;
                int homeScore = 0;

                try {
                    awayScore = Integer.valueOf(game.getTotalAwayPoints());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    homeScore = Integer.valueOf(game.getTotalHomePoints());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // final scores
                //  winning team --> winning color
                //  losing team --> normal color
                if (awayScore> homeScore) {
                    awayTeamScore.setTextColor(colorFinalWinning);
                    homeTeamScore.setTextColor(colorNormal);
                } else if (awayScore < homeScore) {
                    awayTeamScore.setTextColor(colorNormal);
                    homeTeamScore.setTextColor(colorFinalWinning);
                } else {
                    // a tie --> both winning color
                    awayTeamScore.setTextColor(colorFinalWinning);
                    homeTeamScore.setTextColor(colorFinalWinning);
                }
                break;
            }
            case 0: {
                // pregame status
                status.setTextColor(colorStatusPregame);

                // scores
                awayTeamScore.setTextColor(colorNormal);
                homeTeamScore.setTextColor(colorNormal);
                break;
            }
            // Any other status type colours both scores as winners and the status as normal.
            default: {
                awayTeamScore.setTextColor(colorFinalWinning);
                homeTeamScore.setTextColor(colorFinalWinning);
                status.setTextColor(colorNormal);
                break;
            }
        }
    }

    public void updateStatusLayout() {
        // Example: home team view 120 px wide with a 40 px logo gives a right padding of 40 + (120
        // - 40) / 2 = 80. The left padding ends at the away logo's right edge.
        int newLeft = awayTeamLogo.getRight();
        int newTop = awayTeamLogo.getTop();
        int newRight = homeTeamLogo.getWidth() + (homeTeam.getWidth() - homeTeamLogo.getWidth()) / 2;
        int newBottom = 0;

        // Cancelling a running fade before resetting alpha makes every call restart the 50 ms fade
        // from transparent.
        statusWrapper.animate().cancel();
        statusWrapper.setAlpha(0f);
        statusWrapper.setPadding(newLeft, newTop, newRight, newBottom);
        statusWrapper.animate().alpha(1f).setDuration(50).start();
    }
}
