/*
 * A topic row that the user taps to add its topic to a post or remove it, shown by switching the
 * background between the primary color and the unmarked color. setTopic fills in the title,
 * description and an optional icon, and setPost gives the post to edit; setMarked only acts once
 * both are set. Tapping a topic whose slug contains "nsfw" also flips the post's nsfw flag.
 */
package com.dorrono.naoentreaki.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Topic;
import com.dorrono.naoentreaki.util.KeyBoardUtil;

public class ClickableTopicLayout extends RelativeLayout {

    private Topic mTopic;
    private Post mPost;
    private boolean mMarked = false;
    /**
     * Holds a color resource id, resolved with getColor when the row is drawn unmarked.
     */
    private int unmarkedColor = R.color.placeholder_gray;

    /**
     * The context must be an Activity, because the click handler casts it to hide the keyboard.
     */
    public ClickableTopicLayout(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tag_item_expanded, this);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no topic has been set, getSlug throws and the catch shows the choose_tags
                // message instead.
                try {
                    setMarked(!mMarked);
                    if (mTopic.getSlug().contains("nsfw")) {
                        mPost.setNsfw(!mPost.isNsfw());
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.choose_tags, Toast.LENGTH_SHORT).show();
                }
                KeyBoardUtil.hide((Activity) context);
            }
        });
    }

    public ClickableTopicLayout setTopic(Topic topic) {
        mTopic = topic;

        ((TextView) findViewById(R.id.tag_name)).setText(topic.getTitle());
        ((TextView) findViewById(R.id.tag_description)).setText(topic.getDescription());

        // The icon is a drawable resource name. getIdentifier returns 0 when no such resource
        // exists, and the icon view is then left unchanged.
        if(!TextUtils.isEmpty(topic.getIcon())) {
            Resources resources = getContext().getResources();
            int resId = resources.getIdentifier(topic.getIcon(), "drawable", getContext().getPackageName());
            if(resId > 0) {
                SimpleDraweeView draweeView = findViewById(R.id.tag_icon);
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(draweeView.getController())
                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(resId)
                                .build()).build();
                draweeView.setController(controller);
            }
        }

        return this;
    }

    public ClickableTopicLayout setPost(Post post) {
        mPost = post;
        return this;
    }

    public ClickableTopicLayout setUnmarkedColor(int colorRes) {
        unmarkedColor = colorRes;
        return this;
    }

    public void setMarked(boolean marked) {
        if(mPost != null && mTopic != null) {
            if(marked) {
                // Adds the topic only when it is absent, so marking it again leaves a single
                // entry.
                if(mPost.getTopics() == null || !mPost.getTopics().contains(mTopic)) {
                    mPost.addTopic(mTopic);
                }
            } else {
                mPost.removeTopic(mTopic);
            }

            // Set only inside the check, so without both a post and a topic the toggle state stays
            // unchanged.
            mMarked = marked;
            setBackgroundColor(getResources().getColor(marked ? R.color.primary : unmarkedColor));
        }
    }
}
