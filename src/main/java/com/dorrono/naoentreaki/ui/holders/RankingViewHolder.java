/*
 * Shows one entry of a user ranking list: its 1-based position, avatar, nick, how long the user
 * has been a member, total score and the day, week and month scores. Tapping the avatar or the
 * nick opens that user's profile. populate fills the views from a Ranking, and clear resets them
 * to zero placeholders.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Ranking;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.ui.activities.UsersInfoActivity;
import com.dorrono.naoentreaki.util.DateUtils;

import java.text.NumberFormat;
import java.util.Date;

public class RankingViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.user_position) TextView mPosition;
    @BindView(R.id.user_avatar) SimpleDraweeView mAvatar;
    @BindView(R.id.user_nick) TextView mNick;
    @BindView(R.id.user_age) TextView mAge;
    @BindView(R.id.scoreView) TextView mScore;
    @BindView(R.id.todayView) TextView mToday;
    @BindView(R.id.weekView) TextView mWeek;
    @BindView(R.id.monthView) TextView mMonth;

    public RankingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * The adapter position is zero-based and the number shown is that position plus one, so
     * position 0 reads "1".
     */
    public void populate(final Ranking ranking, int position) {
    	// Uses the default locale's number format, so large scores get that locale's grouping
    	// separators.
    	final NumberFormat nFormat = NumberFormat.getNumberInstance();
        // One listener serves both the avatar and the nick. It rebuilds a User from the ranking's
        // id, nick, avatar and post and reply totals, serializes it to JSON with Gson, and passes
        // it to UsersInfoActivity under User's canonical class name as the extra key.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
            	mNick.getContext().startActivity(
            			new Intent(mNick.getContext(), UsersInfoActivity.class)
                            .putExtra(User.class.getCanonicalName(), new Gson().toJson(
                                    new User(ranking.getId(), ranking.getNick(), ranking.getAvatar(), ranking.getTotalPosts(), ranking.getTotalReplies())))
				);
            }
        };

        mPosition.setText(String.valueOf(position + 1));
        mAvatar.setImageURI(Uri.parse(ranking.getAvatar()));
        mAvatar.setOnClickListener(listener);
        mNick.setText(ranking.getNick());
        mNick.setOnClickListener(listener);
        // The member-for string resource holds a literal "$1", which is replaced by the period
        // from the account's UTC creation date to now.
        mAge.setText(NaoEntreAkiApplication.getContext().getString(R.string.card_ranking_member_for).replace("$1", DateUtils.formattedPeriod("", DateUtils.dateFromUTC(ranking.getCreatedUtc()), new Date(System.currentTimeMillis()))));
        // The score is formatted with nFormat before it goes into the "$1" placeholder.
        mScore.setText(NaoEntreAkiApplication.getContext().getString(R.string.card_ranking_member_points).replace("$1", nFormat.format(ranking.getScore())));
        mToday.setText(nFormat.format(ranking.getScoreDay()));
        mWeek.setText(nFormat.format(ranking.getScoreWeek()));
        mMonth.setText(nFormat.format(ranking.getScoreMonth()));
    }

    /**
     * Resets every field to a neutral placeholder and detaches both click listeners, so a recycled
     * row cannot open the previous user's profile.
     */
    public void clear() {
        mPosition.setText(String.valueOf(0));
        mAvatar.setImageURI(Uri.EMPTY);
        mAvatar.setOnClickListener(null);
        mNick.setText("-");
        mNick.setOnClickListener(null);
        // The same "$1" placeholders as in populate are filled with "0" here.
        mAge.setText(NaoEntreAkiApplication.getContext().getString(R.string.card_ranking_member_for).replace("$1", String.valueOf(0)));
        mScore.setText(NaoEntreAkiApplication.getContext().getString(R.string.card_ranking_member_points).replace("$1", String.valueOf(0)));
        mToday.setText("0");
        mWeek.setText("0");
        mMonth.setText("0");
    }
}
