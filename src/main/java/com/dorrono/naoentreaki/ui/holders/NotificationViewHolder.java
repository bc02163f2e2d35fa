/*
 * Fills one row of a notification list: who acted, what they did, on which post, and how long ago.
 * populate reads the Notification and hands each piece to a setter that also handles null. It then
 * makes the row clickable. A click fetches the full post through PostBusiness and opens
 * PostDetailsActivity on success; on failure it shows a toast and logs a tracker event. The views
 * are bound once in the constructor, so populate can run again each time the row is reused.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.PostBusiness;
import com.dorrono.naoentreaki.model.Notification;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.util.DateUtils;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.activity_holder) LinearLayout mActivityHolder;
    @BindView(R.id.avatar) SimpleDraweeView mAvatar;
    @BindView(R.id.action_icon) SimpleDraweeView mActionIcon;
    @BindView(R.id.nickname) TextView mNickname;
    @BindView(R.id.action_taken) TextView mActionTaken;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.elapsed_time) TextView mElapsedTime;

    public NotificationViewHolder(View view) {
        super(view);
        // Fills the @BindView fields through the matching _ViewBinding class. It must run before
        // any setter, because every setter writes to those views.
        ButterKnife.bind(this, view);
    }

    /**
     * getWho() and getPost() are dereferenced directly; only the strings read from them are
     * null-checked by the setters.
     */
    public void populate(final Notification notification) {
        setNickname(notification.getWho().getNick());
        setActionTaken(notification.getWhat());
        setTitle(notification.getPost().getTitle());
        setElapsedTime(notification.getCreatedUtc());
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth token is sent only when a user is logged in. The post is fetched again
                // by its getSaveAs() value rather than taken from the notification.
                PostBusiness.getInstance().getPost(
                        NaoEntreAkiApplication.isLogged() ? NaoEntreAkiApplication.getAuthorized().getAuth() : null,
                        notification.getPost().getSaveAs(),
                        new Callback<Post>() {
                            @Override
                            public void success(Post post, Response response) {
                                // The activity is started from the context held by
                                // NaoEntreAkiApplication, not from the row's view.
                                Context context = NaoEntreAkiApplication.getContext();
                                context.startActivity(PostDetailsActivity.newInstanceIntent(context, post));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The toast and the tracker both take their context from the root
                                // of the row's view.
                                Toast.makeText(mActivityHolder.getRootView().getContext(), ResponseUtil.getErrorString(error), Toast.LENGTH_SHORT).show();
                                GoogleTrackerUtil.trackEvent(mActivityHolder.getRootView().getContext(),
                                        "fetch", "details", ResponseUtil.getErrorLog(error));
                            }
                        });
            }
        });
    }

    public void setNickname(String nickname) {
        // The avatar is handled first. With a null nickname, setAvatar leaves the image view
        // untouched while the text is cleared.
        setAvatar(nickname);
        mNickname.setText(nickname == null ? "" : nickname);
    }

    private void setAvatar(String nickname) {
        if (nickname != null) {
            // The avatar URL is built from the API host and the nickname; for example, the
            // nickname nick gives host + /users/nick/avatar/.
            mAvatar.setImageURI(Uri.parse(NaoEntreAkiApplication.getApiHost() + "/users/" + nickname + "/avatar/"));
        }
    }

    private void setActionIcon(String actionTaken) {
        if (actionTaken != null) {
            // Any action containing "reply", including "reply-response" and "mention-reply", gets
            // the comment icon. Every other action, "report" included, gets the like icon.
            mActionIcon.setImageResource(actionTaken.contains("reply") ? R.drawable.ic_default_avatar_small_comment : R.drawable.ic_default_avatar_small_like);
        }
    }
    
    private void setActionTaken(String actionTaken) {
        setActionIcon(actionTaken);
        if (actionTaken != null) {
            // For example, "mention-reply" fails the first two tests and matches the third, so it
            // shows R.string.mentioned. An action matching none of the tests falls through to
            // liked_post.
            String what;

            // More specific actions are checked before the generic "reply"
            if (actionTaken.contains("reply-response")) {
                what = mActionTaken.getContext().getString(R.string.responded_to);
            } else if (actionTaken.contains("report")) {
                what = mActionTaken.getContext().getString(R.string.post_reported);
            } else if (actionTaken.contains("mention-reply")) {
                what = mActionTaken.getContext().getString(R.string.mentioned);
            } else if (actionTaken.contains("reply")) {
                what = mActionTaken.getContext().getString(R.string.commented_on);
            } else {
                what = mActionTaken.getContext().getString(R.string.liked_post);
            }

            mActionTaken.setText(what);
        } else {
            mActionTaken.setText("");
        }
    }

    private void setTitle(String title) {
        mTitle.setText(title != null ? Html.fromHtml(title) : "");
    }

    private void setElapsedTime(String lastUpdated) {
        if (lastUpdated != null) {
            // The UTC string is parsed, then shifted through DateUtils.decreaseTimeZone, before
            // being compared with the current time.
            Date utcDate = DateUtils.dateFromUTC(lastUpdated);
            utcDate = DateUtils.decreaseTimeZone(utcDate, 3);
            Date now = new Date(System.currentTimeMillis());
            int daysPassed = DateUtils.countDays(utcDate, now);
            // Shows the largest whole unit that applies: days if countDays is at least 1, else
            // hours, else minutes. For example, countDays 0 and countHours 5 give "5 h", countDays
            // 1 gives "1 dia", and countDays 3 gives "3 dias".
            if (daysPassed < 1) {
                int hoursPassed = DateUtils.countHours(utcDate, now);
                if (hoursPassed < 1) {
                    int minutesPassed = DateUtils.countMinutes(utcDate, now);
                    mElapsedTime.setText(minutesPassed + " min");
                } else {
                    mElapsedTime.setText(hoursPassed + " h");
                }
            } else {
                mElapsedTime.setText(daysPassed + (daysPassed == 1 ? " dia" : " dias"));
            }
        } else {
            mElapsedTime.setText("");
        }
    }

    private void setClickListener(View.OnClickListener listener) {
        // Set on mActivityHolder, it replaces any listener left from a previous bind of this
        // reused row.
        mActivityHolder.setOnClickListener(listener);
    }
}
