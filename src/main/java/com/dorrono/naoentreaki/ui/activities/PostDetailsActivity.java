/*
 * Shows one post with its paged replies, a box for writing, editing or nesting a reply, and menu
 * actions that depend on whether the user owns the post. The post arrives as Gson JSON in the
 * launching intent. When it has no id, only saveAs is known, so the full post is fetched before
 * any replies. Replies load one page at a time through fetchReplies. When the adapter asks for
 * more, fetchNextReplies turns the server's next link into filters for the following page. Sending
 * goes through sendReply, which reads the fields mEditedReply and mParentReply, set by the
 * adapter's ReplyInterface callbacks, to choose between an edit, a nested reply and a new
 * top-level reply.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.PostBusiness;
import com.dorrono.naoentreaki.businesses.ReplyBusiness;
import com.dorrono.naoentreaki.interfaces.ReplyInterface;
import com.dorrono.naoentreaki.model.ListReply;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Reply;
import com.dorrono.naoentreaki.ui.CircleTransformation;
import com.dorrono.naoentreaki.ui.adapters.RepliesAdapter;
import com.dorrono.naoentreaki.ui.fragments.ReportDialogFragment;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;
import com.dorrono.naoentreaki.ui.listeners.OnPostSharedListener;
import com.dorrono.naoentreaki.ui.listeners.OnRightDrawableClickListener;
import com.dorrono.naoentreaki.ui.widget.NestedLinearLayoutManager;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements ReplyInterface so the adapter can switch this screen into edit or nested-reply mode,
 * and IGoogleTracker to supply the screen name used by tracking.
 */
public class PostDetailsActivity extends ToolbarActivity implements ReplyInterface, IGoogleTracker {

    private RepliesAdapter mRepliesAdapter;
    private RecyclerView mRepliesView;
    /**
     * Reply chosen for editing. While set, sendReply sends this same object with a new body, and
     * on success updates it in place. It is cleared after a successful send or when a nested reply
     * starts.
     */
    private Reply mEditedReply;
    /**
     * Sending dialog. While it shows, sendReply returns without doing anything, which blocks a
     * second send during a request.
     */
    protected ProgressDialog mDialog;
    private EditText mNewComment;
    /**
     * Last page of replies received; its next link is what fetchNextReplies reads to build the
     * following request.
     */
    private ListReply mListReply;
    /**
     * Id of the reply being answered. It is set as parent on the next send and cleared only after
     * a successful nested send.
     */
    private String mParentReply;
    private Post mPost;
    /**
     * Blocking dialog used only while a post is being deleted, separate from the sending dialog.
     */
    protected ProgressDialog progressDialog;
    // Picasso keeps its target only weakly, so the avatar's target is held here for the screen's life.
    private Target mAvatarTarget;
    // Failed reply pages requested again so far; see fetchReplies.
    private int mReplyRetries;

    /**
     * Serializes the post to JSON under the Post class's canonical name, the same key onCreate and
     * the edit action use. FLAG_ACTIVITY_NEW_TASK allows the call from a context that is not an
     * activity.
     */
    public static Intent newInstanceIntent(Context c, Post p) {
        return new Intent(c, PostDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Post.class.getCanonicalName(), new Gson().toJson(p));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);

        // Post
        mPost = new Gson().fromJson(getIntent().getStringExtra(Post.class.getCanonicalName()),
                Post.class);

        // Replies
        mRepliesView = findViewById(R.id.comments);
        // Replies are shown through a NestedLinearLayoutManager with predictive item animations
        // reported as unsupported.
        mRepliesView.setLayoutManager(new NestedLinearLayoutManager(PostDetailsActivity.this,
                RecyclerView.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        // New Comment
        mNewComment = findViewById(R.id.new_comment);
        // A tap on the box's send action either sends or opens login; see sendCommentListener.
        mNewComment.setOnTouchListener(sendCommentListener());

        /*
         * Without an id only saveAs is known, so the complete Post is fetched first
         */
        if (mPost != null && TextUtils.isEmpty(mPost.getId())) {

            // Adapter
            mRepliesAdapter = new RepliesAdapter(mRepliesView, PostDetailsActivity.this,
                    mNewComment);

            // Post
            PostBusiness.getInstance().getPost(NaoEntreAkiApplication.isLogged()
                            ? NaoEntreAkiApplication.getAuthorized().getAuth()
                            : null,
                    mPost.getSaveAs(), new Callback<Post>() {
                        @Override
                        public void success(Post post, Response response) {
                            // Stores the fetched post in mPost and gives it to the adapter in one
                            // step. The replies request needs the post's id, so it starts only
                            // after this point.
                            mRepliesAdapter.setPost(PostDetailsActivity.this.mPost = post);
                            fetchReplies(new HashMap<String, String>());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                            // If the post itself fails to load, no replies are requested.
                            // setLoaded only clears the adapter's loading state.
                            mRepliesAdapter.setLoaded();
                            GoogleTrackerUtil.trackEvent(PostDetailsActivity.this, "fetch",
                                    "details", ResponseUtil.getErrorLog(error));
                        }
                    });
        } else {
            // The post already has an id, so the adapter gets it at once and the first reply page
            // is requested immediately with empty filters.
            mRepliesAdapter = new RepliesAdapter(mRepliesView, mPost, PostDetailsActivity.this,
                    mNewComment);
            fetchReplies(new HashMap<String, String>());
        }

        // Finally, set up the adapter listener
        mRepliesView.setAdapter(mRepliesAdapter);
        mRepliesAdapter.notifyDataSetChanged();
        // The adapter calls this when the list needs another page; fetchNextReplies decides
        // whether one exists.
        mRepliesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNextReplies();
            }
        });

        // Avatar
        if (NaoEntreAkiApplication.isLogged()) {
            // Only a logged user has an avatar to read, because loadAvatar goes through the
            // authorized user.
            loadAvatar();
        }
    }

    @Override
    public void onResume() {
        // Each resume sets the action bar again to a logo with an empty title and up navigation.
        // It also logs a screen view, and sets the Firebase screen name to the class name followed
        // by the post's saveAs.
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ab_logo);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Tracks
        GoogleTrackerUtil.trackView(PostDetailsActivity.this, "resume", "details",
                mPost.getSaveAs());

        // Firebase Analytics
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getTrackViewName()
                + mPost.getSaveAs(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
            @NonNull int[] grantResults) {
        // Only the image-write request is handled here. An empty grantResults array, as when the
        // request is cancelled, or a denial sends nothing. A grant is announced by broadcast.
        // Every other code goes to super.
        switch (requestCode) {
            case OnPostSharedListener.REQUEST_IMAGE_WRITE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendBroadcast(new Intent("com.dorrono.ACTION_PERMISSION_RECEIVER"));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void loadAvatar() {
        // Loads the logged user's avatar through CircleTransformation into a target kept in
        // mAvatarTarget, so the target outlives the asynchronous load.
        Picasso.with(PostDetailsActivity.this)
                .load(NaoEntreAkiApplication.getAuthorized().getUser().getAvatar())
                .transform(new CircleTransformation()).into(mAvatarTarget = avatarLoadedTarget());
    }

    private Target avatarLoadedTarget() {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The loaded circle bitmap becomes the box's left drawable beside the send icon.
                setNewCommentDrawables(bitmap);
            }

            // A failed load leaves the box's drawables as the layout set them.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    private OnRightDrawableClickListener sendCommentListener() {
        return new OnRightDrawableClickListener(mNewComment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs the user's auth token, so a user who is not logged in is sent to
                // login instead.
                if (NaoEntreAkiApplication.isLogged()) {
                    sendReply();
                } else {
                    showLoginActivity();
                }

            }
        });
    }

    private void setNewCommentDrawables(Bitmap b) {
        // The avatar is scaled to 120x120 pixels and placed left of the text, with the send icon
        // on the right. Intrinsic bounds means each drawable's own size decides its space.
        Drawable avatar = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, 120, 120,
                true));
        Drawable send = getResources().getDrawable(R.drawable.ic_send_red);

        mNewComment.setCompoundDrawablesWithIntrinsicBounds(avatar, null, send, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_details, menu);

        // Visibility changes only when the user is logged in and the post has a user. Otherwise
        // every item keeps its menu resource default. Ownership is decided by equals between the
        // post's user and the authorized user.
        if (NaoEntreAkiApplication.isLogged() && mPost.getUser() != null) {
            boolean isOwner = NaoEntreAkiApplication.isLogged()
                    && mPost.getUser().equals(NaoEntreAkiApplication.getAuthorized().getUser());
            menu.findItem(R.id.action_report_post).setVisible(!isOwner);
            menu.findItem(R.id.action_delete_post).setVisible(isOwner);
            menu.findItem(R.id.action_edit_post).setVisible(isOwner);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // With an empty back stack, up opens PostsActivity with FLAG_ACTIVITY_CLEAR_TOP
                // before finishing. Otherwise it only finishes.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    startActivity(new Intent(PostDetailsActivity.this, PostsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.action_report_post:
                if (NaoEntreAkiApplication.isLogged()) {
                    // The report dialog receives its target through arguments: the type "post" and
                    // the post's id.
                    ReportDialogFragment report = new ReportDialogFragment();
                    Bundle b = new Bundle();
                    b.putString("report.type", "post");
                    b.putString("report.id", mPost.getId());
                    report.setArguments(b);
                    report.show(getFragmentManager(), "ReportDialogFragment");
                    GoogleTrackerUtil.trackEvent(PostDetailsActivity.this, "report", "post",
                            mPost.getSaveAs());
                } else {
                    showLoginActivity();
                }
                break;
            case R.id.action_edit_post:
                if (NaoEntreAkiApplication.isLogged()) {
                    // Edit hands the post, as JSON under the same key, to NewPhotoActivity and
                    // closes this screen.
                    startActivity(new Intent(PostDetailsActivity.this, NewPhotoActivity.class)
                            .putExtra(Post.class.getCanonicalName(), new Gson().toJson(mPost)));
                    finish();
                }
                // The result comes from super here even when the edit screen was started.
                result = super.onOptionsItemSelected(menuItem);
                break;
            case R.id.action_delete_post:
                if (NaoEntreAkiApplication.isLogged()) {
                    // Deletion asks for confirmation first. Yes shows a non-cancelable progress
                    // dialog and calls the delete service with the post's id.
                    new AlertDialog.Builder(PostDetailsActivity.this)
                            .setMessage(R.string.delete_confirmation)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog = ProgressDialog.show(PostDetailsActivity.this,
                                            getString(R.string.clear),
                                            getString(R.string.delete_progress), true);
                                    PostBusiness.getInstance()
                                            .delete(NaoEntreAkiApplication.getAuthorized()
                                                            .getAuth(), mPost.getId(),
                                                    new Callback<String>() {
                                                        @Override
                                                        public void success(String success,
                                                                Response response) {
                                                            // On success the user is told, then two broadcasts
                                                            // go out: one lowers the post count by one, the
                                                            // other carries the deleted post's id for a refresh.
                                                            // After tracking, the dialog is dismissed and the
                                                            // screen closes.
                                                            Toast.makeText(PostDetailsActivity.this,
                                                                    getString(R.string.deleted_post),
                                                                    Toast.LENGTH_LONG).show();
                                                            sendBroadcast(new Intent("com.dorrono.naoentreaki.ACTION_USER_INFO")
                                                                    .putExtra("com.dorrono.naoentreaki.POST_COUNT",
                                                                            -1));
                                                            sendBroadcast(new Intent(
                                                                    "com.dorrono.naoentreaki.RRBR.ACTION_REFRESH")
                                                                    .putExtra(
                                                                            "com.dorrono.naoentreaki.POST_ID",
                                                                            mPost.getId()));
                                                            GoogleTrackerUtil.trackEvent(
                                                                    PostDetailsActivity.this,
                                                                    "delete",
                                                                    mPost.getSaveAs());
                                                            progressDialog.dismiss();
                                                            finish();
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                            // On failure the server's error text is shown and
                                                            // the screen stays open, so the user can try again.
                                                            Toast.makeText(PostDetailsActivity.this,
                                                                    ResponseUtil.getErrorString(error),
                                                                    Toast.LENGTH_LONG).show();
                                                            GoogleTrackerUtil.trackEvent(
                                                                    PostDetailsActivity.this,
                                                                    "delete",
                                                                    "failure",
                                                                    ResponseUtil.getErrorLog(
                                                                            error));
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    private void fetchReplies(Map<String, String> filters) {
        // The filters become the request's query. An empty map asks for the first page. Each
        // success replaces mListReply with the newest page, even when that page is empty, so its
        // next link governs the following request.
        ReplyBusiness.getInstance().list(NaoEntreAkiApplication.isLogged()
                        ? NaoEntreAkiApplication.getAuthorized().getAuth()
                        : null,
                mPost.getId(), filters, new Callback<ListReply>() {
                    @Override
                    public void success(ListReply listReply, Response response) {
                        mListReply = listReply;
                        mRepliesAdapter.setLoaded();
                        // Only a non-empty page is tagged with the post id, clears the recycled
                        // view pool, passes its voted items to the adapter and is appended after
                        // the replies already shown.
                        if (mListReply.getData().size() > 0) {
                            mListReply.setPost(mPost.getId());
                            mRepliesView.getRecycledViewPool().clear();
                            mRepliesAdapter.setVotedItems(mListReply.getVotedItems());
                            mRepliesAdapter.addAll(mListReply.getData());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mRepliesAdapter.setLoaded();
                        GoogleTrackerUtil.trackEvent(PostDetailsActivity.this, "fetch", "details",
                                ResponseUtil.getErrorLog(error));
                        // A failed page is requested again right away with the same filters, at
                        // most three times in the screen's life. The loading state is cleared
                        // first, so the adapter is not left showing a spinner.
                        if (mReplyRetries++ < 3) fetchReplies(filters);
                    }
                });
    }

    private void fetchNextReplies() {
        // Does nothing before the first page arrives or when the last page had no next link, so
        // loading stops at the end of the list.
        if (mListReply != null && !TextUtils.isEmpty(mListReply.getNext())) {
            mRepliesAdapter.setLoading();

            Map<String, String> filters = new HashMap<>();
            // Takes the query string after the first question mark and splits it into key/value
            // pairs. For example, a next link ending in "?page=2&limit=10" gives the filters
            // page=2 and limit=10. A repeated key keeps its last value, because of HashMap.put.
            String[] parts = mListReply.getNext().split("\\?")[1].split("&");
            for (String part : parts) {
                String[] keyValue = part.split("=");
                filters.put(keyValue[0], keyValue[1]);
            }

            // The next page goes through the same path as the first, including the retries.
            fetchReplies(filters);
        }
    }

    @Override
    public void setEditing(Reply r) {
        // Called by the adapter to mark a reply for editing; the next send changes that reply
        // instead of creating one.
        mEditedReply = r;
    }

    @Override
    public void onNestedReplyClicked(View view, String parentId, String mention) {
        // Answering a reply leaves edit mode. The mention is put in the box with the cursor at
        // the end, and parentId is kept so the next send is attached under it.
        mEditedReply = null;
        mNewComment.setText(mention);
        mNewComment.setSelection(mNewComment.getText().length());
        mNewComment.requestFocus();
        mParentReply = parentId;
    }

    private void showLoginActivity() {
        // Opens login on top of this screen. The details stay in the back stack, so the user
        // returns here afterwards.
        Intent loginIntent = new Intent(PostDetailsActivity.this, LoginActivity.class);
        startActivity(loginIntent);
    }

    private void sendReply() {
        // A send is ignored while the sending dialog is showing.
        if ((mDialog == null) || !mDialog.isShowing()) {
            if (!TextUtils.isEmpty(mNewComment.getText().toString())) {

                // An edit reuses the existing reply object, so its id travels with the request. A
                // new reply starts without one.
                Reply r = mEditedReply != null ? mEditedReply : new Reply();
                r.setPost(mPost.getId());
                r.setBody(mNewComment.getText().toString());

                // The parent is set only while the user is answering a reply; a top-level send
                // leaves it unset.
                if (mParentReply != null) {
                    r.setParent(mParentReply);
                }

                showSendingDialog();

                ReplyBusiness.getInstance()
                        .reply(NaoEntreAkiApplication.getAuthorized()
                                .getAuth(), r, new Callback<Reply>() {
                            @Override
                            public void success(Reply reply, Response response) {
                                // A newly created reply is given one up and the post id locally
                                // before the adapter shows it.
                                if (mEditedReply == null) {
                                    reply.setUps(1);
                                    reply.setPost(mPost.getId());
                                }

                                // The order matters. An edit refreshes in place. A nested reply is
                                // put under its parent, and the parent id is then cleared.
                                // Anything else is appended as a top-level reply.
                                if (mEditedReply != null) {
                                    mEditedReply.update(reply);
                                    mRepliesAdapter.notifyDataSetChanged();
                                } else if (mParentReply != null) {
                                    mRepliesAdapter.addChildReply(mParentReply, reply);
                                    mRepliesAdapter.notifyDataSetChanged();
                                    mParentReply = null;
                                } else if (mRepliesAdapter != null) {
                                    mRepliesAdapter.addReply(reply);
                                    // Scrolls to the last item so the appended reply is visible.
                                    mRepliesView.scrollToPosition(mRepliesAdapter.getItemCount() - 1);
                                }

                                // Hides the keyboard after a successful send; the box is then
                                // emptied and edit mode ends.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(mNewComment.getWindowToken(), 0);
                                }
                                mNewComment.setText("");
                                mEditedReply = null;
                                // Only a new reply, sent without an id, raises the user's reply
                                // count. An edit sends the edited reply with its id.
                                if (TextUtils.isEmpty(r.getId())) sendBroadcast(new Intent("com.dorrono.naoentreaki.ACTION_USER_INFO")
                                        .putExtra("com.dorrono.naoentreaki.REPLY_COUNT", 1));
                                hideSendingDialog();
                                GoogleTrackerUtil.trackEvent(PostDetailsActivity.this, "reply",
                                        mPost.getSaveAs());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure the text, the edited reply and the parent id all stay
                                // as they were, so the same send can simply be repeated.
                                hideSendingDialog();
                                error.printStackTrace();
                                Toast.makeText(PostDetailsActivity.this,
                                        getString(R.string.reply_error), Toast.LENGTH_SHORT)
                                        .show();
                                GoogleTrackerUtil.trackEvent(PostDetailsActivity.this, "reply",
                                        "failure", ResponseUtil.getErrorLog(error));
                            }
                        });

            } else {
                // Empty text sends no request. The box loses focus and the user is told the
                // comment is empty.
                mNewComment.clearFocus();
                Toast.makeText(PostDetailsActivity.this, getString(R.string.empty_comment),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void showSendingDialog() {
        // The dialog is indeterminate and is stored in mDialog, which sendReply checks to block
        // repeated sends.
        mDialog = ProgressDialog.show(PostDetailsActivity.this,
                getString(R.string.sending_comment_title), getString(R.string.sending_comment),
                true);
    }

    protected void hideSendingDialog() {
        // Any exception thrown while dismissing is caught and ignored, so a failed dismiss does
        // not interrupt the reply callbacks.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public String getTrackViewName() {
        // The class's simple name is the screen name given to trackers. onResume also uses it,
        // with saveAs added, as the Firebase screen name.
        return this.getClass().getSimpleName();
    }
}
