/*
 * Base screen for writing a post: it binds a title field, an NSFW checkbox and a sheet of topic
 * tags to a shared Post, validates it and sends it to the server. onResume builds or reloads mPost
 * and wires the views, getTopics fills the tag sheet, and the send menu item runs isValid and then
 * createPost. isValid shows the sending dialog before any check, so each later path must hide it;
 * showErrors, the send handler's catch and both createPost callbacks do. Subclasses override
 * createPost to upload media first and then call this version. After a successful send the screen
 * closes, a notification links to the saved post and broadcasts announce the change.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.PostBusiness;
import com.dorrono.naoentreaki.interfaces.TopicInterface;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Topic;
import com.dorrono.naoentreaki.ui.widget.ClickableTopicLayout;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.NetworkUtils;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.adapters.ObservableChangeCallbackAdapter;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import java.util.Observable;
import java.util.Observer;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewPostActivity extends ToolbarActivity implements IGoogleTracker, TopicInterface {

    /**
     * Created on first use on Android O and later, and reused by each notification after that.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "nao_entre_aki_notification_channel_new_post";
    private static final int NOTIFICATION_ID = 1982;
    /**
     * Shared with subclasses, whose back handling checks whether it is showing. It stays null
     * until isValid first shows it.
     */
    protected ProgressDialog mDialog;
    /**
     * The post being created or edited. It is shared with subclasses and handed to every tag view
     * built in fillTopics.
     */
    protected Post mPost;
    protected LinearLayout mTagsHolder;
    protected boolean isEdit = false;
    /**
     * Set by subclasses in onCreate. isValid opens the sheet when no topic is chosen and skips
     * that step while this is null.
     */
    protected BottomSheetBehavior mBehavior;
    private EditText mTitle;
    private CheckBox mNsfwCheck;
    /**
     * Tag view for a topic whose slug contains nsfw; null until fillTopics finds one.
     */
    private ClickableTopicLayout mNsfwTagView;

    @Override
    public void onResume() {
        super.onResume();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // mPost is built only once, from a JSON extra keyed by Post's canonical class name. An
        // empty or missing string, or no extras at all, starts a new post.
        if (mPost == null) {
            String json = getIntent().getStringExtra(Post.class.getCanonicalName());
            mPost = TextUtils.isEmpty(json) ? new Post() : new Gson().fromJson(json, Post.class);
        }

        // A non-empty id means an edit: the form is prefilled, and the notification title and
        // broadcasts differ.
        isEdit = !TextUtils.isEmpty(mPost.getId());

        // These defaults are applied on every resume, so any earlier type is reset to 1 here.
        // Subclasses set the final type during their upload.
        mPost.setInactive(false);
        mPost.setSection("geral");
        mPost.setType(1);

        mTitle = findViewById(R.id.title);
        mNsfwCheck = findViewById(R.id.check_nsfw);

        // Keeps the checkbox and the NSFW tag in step with the post's flag whenever the Post
        // notifies its observers.
        mPost.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (mPost != null && mPost == o) {
                    mNsfwCheck.setChecked(mPost.isNsfw());
                    // mNsfwTagView is null until the topics are shown, so this call can throw; the
                    // catch asks the user to choose tags instead.
                    try {
                        mNsfwTagView.setMarked(mPost.isNsfw());
                    } catch (Exception e) {
                        Toast.makeText(NewPostActivity.this, R.string.choose_tags, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        if (isEdit) {
            // The stored title is HTML, so it is converted to styled text before it is shown.
            mTitle.setText(Html.fromHtml(mPost.getTitle()));
            mNsfwCheck.setChecked(mPost.isNsfw());
        }

        mTagsHolder = findViewById(R.id.tags_holder);

        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The post always holds the trimmed title.
                mPost.setTitle(editable.toString().trim());
            }
        });

        mNsfwCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPost != null) {
                    // Flips the post's flag rather than reading the checkbox state.
                    mPost.setNsfw(!mPost.isNsfw());
                }
            }
        });

        getTopics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send:
                // isValid shows the sending dialog and throws when the title is too short. The
                // catch hides the dialog and shows that exception's message.
                try {
                    if (isValid()) {
                        createPost();
                    } else {
                        showErrors();
                    }
                } catch (Exception e) {
                    hideSendingDialog();
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }

        // Send also falls through to here, so every item reaches the parent handler.
        return super.onOptionsItemSelected(item);
    }

    public void showErrors() {
        hideSendingDialog();
        // Together these flag a title shorter than 5 characters or made only of spaces; for
        // example, six spaces have length 6 but trim to empty.
        if (mTitle.length() == 0 || "".equals(mTitle.getText().toString().trim()) || mTitle.length() < 5) {
            mTitle.setError(getString(R.string.title_error));
        }
    }

    protected void createPost() {
        PostBusiness.getInstance().newPost(NaoEntreAkiApplication.getAuthorized().getAuth(), mPost, new retrofit.Callback<String>() {
            @Override
            public void success(String saveAs, Response response) {
                GoogleTrackerUtil.trackEvent(NewPostActivity.this, "new_post", saveAs);
                hideSendingDialog();
                // The screen closes first, but the notification and broadcasts below still run
                // with this activity as their context.
                finish();

                // Everything below, the broadcasts included, runs only when the
                // NotificationManager is available. The tap target and the action button are built
                // identically with request code 0 and FLAG_UPDATE_CURRENT, so both open the
                // details of this saved post.
                NotificationManager nm = (NotificationManager) NewPostActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm == null) {
                    Log.e(getClass().getCanonicalName(), "NOTIFICATIONMANAGER IS NULL");
                } else {
                    // Notification channels exist only from Android O; the channel is created the
                    // first time and then found by its id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = nm.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
                        if (notificationChannel == null) {
                            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notificações NEA", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setDescription("Canal de notificações do NEA");
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.enableVibration(true);
                            nm.createNotificationChannel(notificationChannel);
                        }
                    }
                    // The fixed id means each new post replaces the previous notification.
                    // DEFAULT_ALL enables default sound, vibration and lights.
                    nm.notify(NOTIFICATION_ID,
                            new NotificationCompat.Builder(NewPostActivity.this, NOTIFICATION_CHANNEL_ID)
                                    .setAutoCancel(true)
                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                    .setSmallIcon(R.drawable.ic_like_white)
                                    .setColor(getResources().getColor(R.color.primary))
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                                    .setContentTitle(getString(isEdit ? R.string.notification_title_edit : R.string.notification_title_new))
                                    .setContentText(getString(R.string.notification_body))
                                    .setContentIntent(PendingIntent.getActivity(
                                            NewPostActivity.this,
                                            0,
                                            PostDetailsActivity.newInstanceIntent(
                                                    NewPostActivity.this,
                                                    new Post(saveAs)
                                            ),
                                            PendingIntent.FLAG_UPDATE_CURRENT))
                                    .addAction(R.drawable.ic_send, "Ver o post",
                                            PendingIntent.getActivity(
                                                    NewPostActivity.this,
                                                    0,
                                                    PostDetailsActivity.newInstanceIntent(
                                                            NewPostActivity.this,
                                                            new Post(saveAs)
                                                    ),
                                                    PendingIntent.FLAG_UPDATE_CURRENT))
                                    .build()
                    );

                    // Tells receivers the user has one more post. An edit also sends the updated
                    // post as JSON under Post's canonical class name.
                    sendBroadcast(new Intent("com.dorrono.naoentreaki.ACTION_USER_INFO").putExtra("com.dorrono.naoentreaki.POST_COUNT", 1));

                    if (isEdit) {
                        sendBroadcast(new Intent("com.dorrono.naoentreaki.PIBR.ACTION_REFRESH").putExtra(Post.class.getCanonicalName(), new Gson().toJson(mPost)));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                GoogleTrackerUtil.trackEvent(NewPostActivity.this, "new_post", "failure", ResponseUtil.getErrorLog(error));
                Toast.makeText(NewPostActivity.this, ResponseUtil.getErrorString(error), Toast.LENGTH_SHORT).show();
                hideSendingDialog();
            }
        });
    }

    public Post getPost() {
        return mPost;
    }

    protected void fillTopics(ObservableArrayList<Topic> mTopics) {
        // Clearing first keeps a refill from duplicating tags.
        mTagsHolder.removeAllViews();

        for (Topic topic : mTopics) {
            ClickableTopicLayout clickLayout = new ClickableTopicLayout(this)
                .setTopic(topic)
                .setPost(mPost)
                .setUnmarkedColor(R.color.white);
            // If several slugs contain nsfw, the last one becomes the NSFW tag view.
            if (topic.getSlug().contains("nsfw")) {
                mNsfwTagView = clickLayout;
            }
            // When editing, topics already on the post start marked.
            if (isEdit && mPost.getTopics().contains(topic)) {
                clickLayout.setMarked(true);
            }
            mTagsHolder.addView(clickLayout);
        }
    }

    private void getTopics() {
        // Without a network the screen closes at once.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, R.string.network_problem, Toast.LENGTH_LONG).show();
            finish();
        } else if (mTagsHolder.getChildCount() <= 0) {
            if (NaoEntreAkiApplication.getTopics().size() > 0) {
                fillTopics(NaoEntreAkiApplication.getTopics());
            } else {
                // When no topics are loaded yet, the tags are built once the application's list
                // receives items.
                NaoEntreAkiApplication.registerTopicsObserver(new ObservableChangeCallbackAdapter<ObservableArrayList<Topic>>() {
                    @Override
                    public void onItemRangeInserted(ObservableArrayList<Topic> sender, int positionStart, int itemCount) {
                        fillTopics(sender);
                    }
                });
            }
        }
    }

    public boolean isValid() {
        boolean result = true;

        // The dialog appears before any check, so each caller must hide it after a false result or
        // an exception.
        showSendingDialog();

        // onResume always sets the section to geral, so this branch catches a missing or empty
        // topic list.
        if (mPost.getTopics() == null || mPost.getTopics().size() <= 0 || mPost.getSection() == null) {
            if (mBehavior != null) {
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            Toast.makeText(this, R.string.choose_a_topic, Toast.LENGTH_LONG).show();
            result = false;
        } else if (mTitle != null && mTitle.getText().toString().trim().length() >= 5) {
            // Only types 1 and 2, the values the upload paths set, pass.
            if (mPost == null || (mPost.getType() != 2 && mPost.getType() != 1)) {
                result = false;
            }
        } else {
            throw new IllegalArgumentException(getResources().getString(R.string.title_too_small));
        }

        return result;
    }

    protected void showSendingDialog() {
        // Shows an indeterminate spinner. Each call replaces mDialog, so only the latest dialog
        // can be hidden.
        mDialog = ProgressDialog.show(NewPostActivity.this, getString(R.string.sending), getString(R.string.sending_post), true);
    }

    protected void hideSendingDialog() {
        try {
            // Any exception, including mDialog still being null, is ignored, so this can be called
            // whatever state the dialog is in.
            mDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getTrackViewName() {
        // Subclasses report their own simple name, for example NewPhotoActivity.
        return getClass().getSimpleName();
    }

    @Override
    public void onTopicClicked(View v, String slug) {

    }
}
