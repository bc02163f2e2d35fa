/*
 * Renders one reply of a thread: its author, age, HTML body with clickable detected links, vote
 * count, and its nested replies. Nested replies are inflated into mHolder as further
 * ReplyViewHolder instances, so the same code draws both levels. populate stores the reply, the
 * ReplyInterface and the vote flag in fields that its click listeners read later, so each listener
 * acts on the reply last given to populate. Voting and deleting go through VoteBusiness and
 * ReplyBusiness callbacks. Editing goes through the shared EditableListener and comment box, which
 * nested holders receive from their parent along with the ListReply as their RemoveFrom.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.ReplyBusiness;
import com.dorrono.naoentreaki.businesses.VoteBusiness;
import com.dorrono.naoentreaki.interfaces.ReplyInterface;
import com.dorrono.naoentreaki.model.ListReply;
import com.dorrono.naoentreaki.model.Reply;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.activities.LoginActivity;
import com.dorrono.naoentreaki.ui.activities.UsersInfoActivity;
import com.dorrono.naoentreaki.ui.listeners.EditableListener;
import com.dorrono.naoentreaki.util.DateUtils;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.RemoveFrom;
import com.linkedin.urls.Url;
import com.linkedin.urls.detection.UrlDetector;
import com.linkedin.urls.detection.UrlDetectorOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReplyViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.profile_avatar) SimpleDraweeView mAvatar;
    @BindView(R.id.profile_username) TextView mNickname;
    @BindView(R.id.moderator) ImageView mModerator;
    @BindView(R.id.developer) ImageView mDeveloper;
    @BindView(R.id.created_utc) TextView mCreatedUtc;
    @BindView(R.id.reply_body) TextView mBody;
    @BindView(R.id.up_count) TextView mUpCount;
    @BindView(R.id.edit_reply) TextView mEdit;
    @BindView(R.id.exclude_reply) TextView mExclude;
    @BindView(R.id.nested_reply) TextView mNestedReply;
    @BindView(R.id.holder) LinearLayout mHolder;

    private View mView;
    /**
     * This is the reply last passed to populate. Every listener reads this field when clicked, not
     * the value at the time the listener was set.
     */
    private Reply mReply;
    /**
     * mVoted records whether the current user has voted on mReply. The vote callbacks flip it only
     * when the server accepts the vote.
     */
    private boolean mVoted = false;
    /**
     * setReplies sets this only on nested holders, to the list that holds their reply. Top-level
     * holders leave it null.
     */
    private RemoveFrom iRemoveFrom;
    private ReplyInterface mReplyInterface;
    private EditableListener mEditableListener;
    /**
     * mCommentBox is an input box outside this row, shared by every holder, which the edit button
     * fills with the reply's text.
     */
    private EditText mCommentBox;

    public ReplyViewHolder(View itemView, EditableListener listener, EditText commentBox) {
        super(itemView);

        mView = itemView;
        mCommentBox = commentBox;
        mEditableListener = listener;

        ButterKnife.bind(this, mView);
    }

    public View getView() {
        return mView;
    }

    public Reply getReply() {
        return mReply;
    }

    /**
     * Resets the displayed content, the nested views and the edit label, and detaches the user and
     * nested-reply listeners. The vote, edit and delete listeners stay until populate replaces
     * them.
     */
    public void clear() {
        mAvatar.setImageURI(Uri.EMPTY);
        mNickname.setText("");
        mModerator.setVisibility(View.GONE);
        mDeveloper.setVisibility(View.GONE);
        mCreatedUtc.setText("");
        mBody.setText("");
        mUpCount.setText("0");
        mHolder.removeAllViews();
        mEdit.setText(R.string.reply_edit);

        setUserClickListener(null);
        setNestedReplyClickListener(null);
    }

    public void setRemoveFrom(RemoveFrom iRemoveFrom) {
        this.iRemoveFrom = iRemoveFrom;
    }

    public void populate(Reply reply, ReplyInterface rInterface, boolean voted) {
        mReplyInterface = rInterface;
        mReply = reply;
        mVoted = voted;
        // setAvatar ignores null, so a reply with no user keeps whatever image the avatar view
        // already has.
        setAvatar(mReply.getUser() != null ? mReply.getUser().getPublicAvatarUrl() : null);
        setNickname(mReply.getUser() != null ? mReply.getUser().getNick() : null);
        setCreatedUtc(mReply.getCreatedUtc());
        setBody(mReply.getBody());
        setUpCount(mReply.getUps(), mVoted);
        mModerator.setVisibility(mReply.getUser() != null && mReply.getUser().isModerator() ? View.VISIBLE : View.GONE);
        mDeveloper.setVisibility(mReply.getUser() != null && mReply.getUser().isDev() ? View.VISIBLE : View.GONE);

        mUpCount.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!NaoEntreAkiApplication.isLogged()) {
                    mView.getContext().startActivity(new Intent(mView.getContext(), LoginActivity.class));
                } else {
                    // Show the new count right away; the callbacks settle the final state
                    setUpCount(mReply.getUps() + (mVoted ? -1 : 1), !mVoted);
                    // Sends +1 when not yet voted and -1 to undo. For example, with 5 ups and no
                    // vote, 6 shows at once and +1 is sent. On success mVoted becomes true and
                    // mReply holds 6 ups.
                    VoteBusiness.getInstance().vote(NaoEntreAkiApplication.getAuthorized().getAuth(), new Vote(mReply.getId(), (!mVoted) ? 1 : -1, "reply"), new Callback<String>() {
                        @Override public void success(String okay, Response response) {
                            mVoted = !mVoted;
                            // Only here does the model change. The early count shown before the
                            // request never touches mReply.
                            mReply.setUps(mVoted ? mReply.getUps() + 1 : mReply.getUps() - 1);

                            setUpCount(mReply.getUps(), mVoted);
                        }

                        @Override public void failure(RetrofitError error) {
                            // The count is redrawn from the unchanged model and flag, which undoes
                            // the early count shown before the request.
                            setUpCount(mReply.getUps(), mVoted);
                            String errorMsg = ResponseUtil.getErrorString(error);
                            // If the server's error text contains "votou", the localized
                            // already-voted string is shown instead of the raw message.
                            Toast.makeText(mView.getContext(),  errorMsg.contains("votou") ? mView.getContext().getString(R.string.already_voted) : errorMsg, Toast.LENGTH_SHORT).show();
                            GoogleTrackerUtil.trackEvent(mView.getContext(), "error", "vote", ResponseUtil.getErrorLog(error));
                        }
                    });
                }
            }
        });

        // The edit and delete buttons appear only when a user is logged in and that user equals
        // the reply's author by User.equals.
        boolean ownReply = (NaoEntreAkiApplication.isLogged() && NaoEntreAkiApplication.getAuthorized().getUser().equals(mReply.getUser()));
        mEdit.setVisibility(ownReply ? View.VISIBLE : View.GONE);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The button's own label serves as the toggle state. If it reads the edit label
                // (ignoring case), edit mode starts; otherwise the tap cancels editing and clears
                // the box.
                if(String.valueOf(mEdit.getText()).equalsIgnoreCase(mView.getContext().getResources().getString(R.string.reply_edit))) {
                    mEdit.setText(R.string.reply_cancel);
                    mEditableListener.setEditing(mReply);
                    // The body is stored as HTML, so it is converted to styled text for editing.
                    // The cursor then moves to the end before the keyboard is requested.
                    mCommentBox.setText(Html.fromHtml(mReply.getBody()));
                    mCommentBox.setSelection(mCommentBox.getText().length());
                    mCommentBox.requestFocus();

                    InputMethodManager imm = (InputMethodManager) mCommentBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mCommentBox, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    mEdit.setText(R.string.reply_edit);
                    mEditableListener.setEditing(null);
                    mCommentBox.setText("");
                }
            }
        });

        mExclude.setVisibility(ownReply ? View.VISIBLE : View.GONE);
        mExclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts a deletion. The negative button matches
                        // no case and just lets the dialog close.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ReplyBusiness.getInstance().delete(NaoEntreAkiApplication.getAuthorized().getAuth(), mReply.getId(), mReply.getPost(), new Callback<String>() {
                                    @Override
                                    public void success(String ok, Response response) {
                                        // An empty parent marks a top-level reply, which is
                                        // removed through EditableListener. A nested reply is
                                        // removed from its parent list through iRemoveFrom, its
                                        // view is taken out of the parent's layout, and the new
                                        // last child's separator is hidden.
                                        if (TextUtils.isEmpty(mReply.getParent())) {
                                            mEditableListener.remove(ReplyViewHolder.this);
                                        } else {
                                            if (iRemoveFrom != null) {
                                                iRemoveFrom.removeChild(mReply);
                                                // Exceptions from this view cleanup are dropped. For
                                                // example, if the removed view was the only child,
                                                // getChildAt(-1) returns null and the findViewById
                                                // call on it fails.
                                                try {
                                                    LinearLayout holder = (LinearLayout) mView.getParent();
                                                    holder.removeView(mView);
                                                    holder.getChildAt(holder.getChildCount() - 1).findViewById(R.id.separator).setVisibility(View.GONE);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                        Toast.makeText(mView.getContext(), mView.getContext().getResources().getString(R.string.reply_excluded), Toast.LENGTH_LONG).show();
                                        GoogleTrackerUtil.trackEvent(mView.getContext(), "reply", "delete_success");
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        error.printStackTrace();
                                        Toast.makeText(mView.getContext(), mView.getContext().getResources().getString(R.string.reply_exclude_error), Toast.LENGTH_LONG).show();
                                        GoogleTrackerUtil.trackEvent(mView.getContext(), "reply", "delete_failure", ResponseUtil.getErrorLog(error));
                                    }
                                });
                                break;
                        }
                    }
                };

                AlertDialog.Builder alert = new AlertDialog.Builder(mView.getContext());
                alert.setMessage(R.string.reply_exclude_confirm)
                        .setPositiveButton(R.string.yes, clickListener)
                        .setNegativeButton(R.string.no, clickListener).show();
            }
        });

        setUserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = ReplyViewHolder.this.getView().getContext();
                ctx.startActivity(UsersInfoActivity.newInstanceIntent(ctx, mReply.getUser()));
            }
        });

        // Replies to a nested reply go to its top-level parent, so threads stay two levels deep.
        // The text passed is an "@nick " mention, with "Muchacho" as the name when the reply has
        // no user.
        setNestedReplyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplyInterface.onNestedReplyClicked(
                        view,
                        TextUtils.isEmpty(mReply.getParent()) ?
                                mReply.getId() :
                                mReply.getParent(),
                        ("@" + (mReply.getUser() != null ? mReply.getUser().getNick() : "Muchacho") + " "));
            }
        });
        // Nested replies are drawn last, after this reply's own fields and listeners are set.
        setReplies(mReply.getReplies());
    }

    /**
     * A null url leaves the current image in place; only clear resets it to empty.
     */
    public void setAvatar(String url) {
        if (url != null) {
            mAvatar.setImageURI(Uri.parse(url));
        }
    }

    public void setNickname(String nickname) {
        if (nickname != null) {
            mNickname.setText(nickname);
        } else {
            mNickname.setText("");
        }
    }

    public void setCreatedUtc(String createdUtc) {
        if (createdUtc != null) {
            Date createdDate = DateUtils.dateFromUTC(createdUtc);
            Date now = new Date();
            // The parsed UTC date goes through DateUtils.decreaseTimeZone with 3 before the period
            // up to now is formatted.
            mCreatedUtc.setText(DateUtils.formattedPeriod(DateUtils.decreaseTimeZone(createdDate, 3), now));
        } else {
            mCreatedUtc.setText("");
        }
    }

    public void setBody(String body) {
        if (body != null) {
            UrlDetector parser = new UrlDetector(body, UrlDetectorOptions.Default);
            List<Url> found = parser.detect();
            if (found != null && found.size() > 0) {
                for (Url url : found) {
                    String link = url.getFullUrl();
                    if (link.endsWith("/")) {
                        link = link.substring(0, link.length() - 1);
                    }
                    // A link found again was already wrapped, with all its occurrences.
                    if (body.contains("<a href=\"" + link + "\">")) continue;
                    // String.replace wraps every occurrence of the link at once, which is why the
                    // check above can skip repeats.
                    body = body.replace(link, "<a href=\"" + link + "\">" + link + "</a>");
                }
                mBody.setText(Html.fromHtml(body));
                // LinkMovementMethod, which makes the anchors tappable, is set only when at least
                // one link was found.
                mBody.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mBody.setText(Html.fromHtml(body));
            }
        } else {
            mBody.setText("");
        }
    }

    /**
     * Only the display changes here. Callers keep mVoted and the reply's ups in step themselves.
     */
    public void setUpCount(int count, boolean voted) {
        mUpCount.setText(String.valueOf(count));
        if (voted) {
            mUpCount.setTextColor(mUpCount.getContext().getResources().getColor(R.color.white));
            mUpCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_reply_white, 0, 0, 0);
            mUpCount.setBackgroundDrawable(mView.getContext().getResources().getDrawable(R.drawable.reply_voted));
        } else {
            mUpCount.setTextColor(mUpCount.getContext().getResources().getColor(R.color.dark_tint));
            mUpCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_reply, 0, 0, 0);
            mUpCount.setBackgroundDrawable(mView.getContext().getResources().getDrawable(R.drawable.reply_unvoted));
        }
    }

    /**
     * With a non-empty list, rebuilds mHolder with one child holder per reply. The separator shows
     * on every child but the last, and a load-more row is appended when a next-page URL exists.
     * With null or empty data, mHolder is simply emptied.
     */
    public void setReplies(final ListReply replies) {
        if (replies != null && replies.getData() != null && replies.getData().size() > 0) {
            mHolder.removeAllViews();
            for (int i = 0; i < replies.getData().size(); i++) {
                // The view is inflated with mHolder as its parent for layout parameters but not
                // attached; addView attaches it below.
                ReplyViewHolder vHolder = new ReplyViewHolder(LayoutInflater.from(mView.getContext()).inflate(R.layout.reply_item, mHolder, false), mEditableListener, mCommentBox);
                Reply reply = replies.getData().get(i);
                // Setting the parent is what makes a child's delete take the nested branch and its
                // nested-reply click target this reply's id.
                reply.setParent(mReply.getId());
                reply.setPost(mReply.getPost());
                // The ListReply itself is handed over as the RemoveFrom, so a deleted child is
                // removed from the very list used to draw it.
                vHolder.setRemoveFrom(replies);
                vHolder.populate(reply, mReplyInterface, replies.getVotedItems().contains(reply.getId()));
                vHolder.setSeparatorVisible(i != replies.getData().size() - 1);
                mHolder.addView(vHolder.getView());
            }

            if (!TextUtils.isEmpty(replies.getNext())) {
                final View loadMore = LayoutInflater.from(mView.getContext()).inflate(R.layout.include_load_more_answers, mHolder, false);
                loadMore.setOnClickListener(new View.OnClickListener() {
                    // The flag belongs to this load-more view and blocks repeat requests while one
                    // is pending. Only a failure clears it again; on success the view is removed.
                    boolean clickable = true;

                    @Override public void onClick(View v) {
                        if (clickable) {
                            clickable = false;
                            final ProgressBar progressBar = loadMore.findViewById(R.id.progress_bar);
                            progressBar.getIndeterminateDrawable().setColorFilter(loadMore.getContext().getResources().getColor(R.color.toolbar_orange), PorterDuff.Mode.SRC_IN);
                            loadMore.findViewById(R.id.clickable_view).setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);

                            // Query parameters of the next page URL
                            Map<String, String> filters = new HashMap<>();
                            // The filters come from the next URL's query. For example,
                            // "x?page=2&limit=10" yields page=2 and limit=10.
                            if(!(replies.getNext() == null || TextUtils.isEmpty(replies.getNext()))) {
                                for(String param : replies.getNext().split("\\?")[1].split("&")) {
                                    String[] keyValue = param.split("=");
                                    filters.put(keyValue[0], keyValue[1]);
                                }
                            }

                            // The auth token is sent only when logged in, and null is passed
                            // otherwise.
                            ReplyBusiness.getInstance().list(NaoEntreAkiApplication.isLogged() ? NaoEntreAkiApplication.getAuthorized().getAuth() : null, mReply.getId(), filters, new Callback<ListReply>() {
                                @Override
                                public void success(ListReply listReply, Response response) {
                                    listReply.setPost(mReply.getPost());

                                    try {
                                        mHolder.removeView(loadMore);
                                        mHolder.getChildAt(mHolder.getChildCount() - 1).findViewById(R.id.separator).setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        Log.e(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : "");
                                    }
                                    // The fetched page is merged into the same ListReply, then
                                    // setReplies redraws every nested view from the merged list.
                                    replies.concatenate(listReply);
                                    setReplies(replies);

                                    GoogleTrackerUtil.trackEvent(mView.getContext(), "fetch", "replies_more", "success");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // A failure puts back the clickable label and hides the
                                    // spinner, so the user can retry.
                                    clickable = true;
                                    progressBar.setVisibility(View.GONE);
                                    loadMore.findViewById(R.id.clickable_view).setVisibility(View.VISIBLE);
                                    GoogleTrackerUtil.trackEvent(mView.getContext(), "fetch", "replies_more", ResponseUtil.getErrorLog(error));
                                }
                            });
                        }
                    }
                });
                mHolder.addView(loadMore);
            }
        } else {
            mHolder.removeAllViews();
        }
    }

    /**
     * Passing null detaches the listener, as clear does.
     */
    public void setNestedReplyClickListener(View.OnClickListener listener) {
        mNestedReply.setOnClickListener(listener);
    }

    /**
     * The avatar and the nickname share one listener, and null removes it from both.
     */
    public void setUserClickListener(View.OnClickListener listener) {
        mAvatar.setOnClickListener(listener);
        mNickname.setOnClickListener(listener);
    }

    public void setSeparatorVisible(boolean visible) {
        // The separator is looked up inside this item's own view, not in the parent layout.
        mView.findViewById(R.id.separator).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
