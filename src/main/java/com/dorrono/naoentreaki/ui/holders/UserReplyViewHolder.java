/*
 * Fills one RecyclerView row with a user's reply and makes the row open the replied-to post. The
 * constructor binds the @BindView fields, then populate reads avatar, nickname, post time and
 * title from the reply's post, and body and reply time from the reply itself. Each setter writes
 * an empty value when given null, so a recycled row never keeps text from its earlier item.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.UserReply;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.util.DateUtils;

import java.util.Date;

public class UserReplyViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.profile_avatar) SimpleDraweeView mAvatar;
    @BindView(R.id.profile_username) TextView mNickname;
    @BindView(R.id.created_utc) TextView mCreatedUtc;
    @BindView(R.id.reply_body) TextView mBody;
    @BindView(R.id.post_title) TextView mPostTitle;
    @BindView(R.id.elapsed_time) TextView mElapsedTime;
    @BindView(R.id.user_reply_holder) LinearLayout mReplyHolder;

    public UserReplyViewHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields through the matching _ViewBinding class; every setter depends
        // on this having run.
        ButterKnife.bind(this, itemView);
    }

    public void populate(final UserReply reply) {
        // reply.getPost() and its getUser() are dereferenced without checks, so both must be
        // non-null.
        setAvatar(reply.getPost().getUser().getPublicAvatarUrl());
        setNickname(reply.getPost().getUser().getNick());
        setCreatedUtc(reply.getPost().getCreatedUtc());
        setTitle(reply.getPost().getTitle());
        setBody(reply.getBody());
        setElapsedTime(reply.getCreatedUtc());
        // Each populate replaces the row's earlier listener, so a recycled row opens the post of
        // the reply it now shows.
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = NaoEntreAkiApplication.getContext();
                context.startActivity(PostDetailsActivity.newInstanceIntent(context, reply.getPost()));
            }
        });
    }

    /**
     * A null url clears the image, as the other setters clear their text, so a recycled row shows
     * no earlier avatar.
     */
    public void setAvatar(String url) {
        mAvatar.setImageURI(url != null ? Uri.parse(url) : null);
    }

    public void setNickname(String text) {
        if (text != null) {
            mNickname.setText(text);
        } else {
            mNickname.setText("");
        }
    }

    public void setCreatedUtc(String date) {
        if (date != null) {
            // Shows the period from the parsed UTC post time to now, as DateUtils.formattedPeriod
            // formats it.
            mCreatedUtc.setText(DateUtils.formattedPeriod(DateUtils.dateFromUTC(date), new Date()));
        } else {
            mCreatedUtc.setText("");
        }
    }

    public void setTitle(String text) {
        // fromHtml renders any markup in the title rather than showing raw tags.
        mPostTitle.setText(text != null ? Html.fromHtml(text) : "");
    }

    public void setBody(String text) {
        mBody.setText(text != null ? Html.fromHtml(text) : "");
    }

    public void setElapsedTime(String date) {
        if (date != null) {
            // Unlike setCreatedUtc, the reply time goes through DateUtils.decreaseTimeZone with 3
            // before the period to now is measured.
            mElapsedTime.setText(DateUtils.formattedPeriod(DateUtils.decreaseTimeZone(DateUtils.dateFromUTC(date), 3), new Date()));
        } else {
            mElapsedTime.setText("");
        }
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        // The whole reply holder layout is the click target, not just the text.
        mReplyHolder.setOnClickListener(onClickListener);
    }
}
