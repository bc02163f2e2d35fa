package com.dorrono.naoentreaki;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrono.naoentreaki.businesses.ImageBusiness;
import com.dorrono.naoentreaki.businesses.PostBusiness;
import com.dorrono.naoentreaki.businesses.VoteBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.MediaUpload;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.fragments.CalientesFragment;
import com.dorrono.naoentreaki.ui.fragments.LatestFragment;
import com.dorrono.naoentreaki.ui.fragments.TopFragment;
import com.dorrono.naoentreaki.ui.holders.PostViewHolder;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import retrofit.mime.TypedFile;

import static com.dorrono.naoentreaki.AppTestCase.waitUntil;

/**
 * Posts as the server has them, and the first row of the home list (Destaques) as it shows them.
 */
public final class Feed {

    private Feed() {
    }

    public static Post post(String saveAs) {
        AppTestCase.Answer<Post> post = new AppTestCase.Answer<>();
        PostBusiness.getInstance().getPost(null, saveAs, post);
        return post.await();
    }

    /** Votes on a post as the vote buttons do. */
    public static void vote(Authorized who, String postId, int vote) {
        AppTestCase.Answer<String> voted = new AppTestCase.Answer<>();
        VoteBusiness.getInstance().vote(who.getAuth(), new Vote(postId, vote), voted);
        voted.await();
    }

    /** Saves the changes of one's own post, as the edit screen does. */
    public static void save(Authorized session, Post post) {
        AppTestCase.Answer<String> saved = new AppTestCase.Answer<>();
        PostBusiness.getInstance().newPost(session.getAuth(), post, saved);
        saved.await();
    }

    /** Uploads a GIF of two frames to the video host as the new-post screen does, and returns its .gifv link. */
    public static String gifv() throws IOException {
        File gif = File.createTempFile("anim", ".gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), null, null), null);
            writer.writeToSequence(new IIOImage(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), null, null), null);
            writer.endWriteSequence();
        }
        AppTestCase.Answer<MediaUpload> upload = new AppTestCase.Answer<>();
        ImageBusiness.getInstance().uploadGifV(new TypedFile("video/gif", gif), "anim", "video_anim", upload);
        String id = upload.await().getGifvId();
        MediaUpload state;
        do {
            AppTestCase.Answer<MediaUpload> poll = new AppTestCase.Answer<>();
            ImageBusiness.getInstance().getGifV(id, poll);
            state = poll.await();
        } while (!"thumbready".equals(state.getState()));
        return state.getGifvUrl();
    }

    /**
     * The first row of the Destaques tab when it shows a post; rebound rows change holders, so it
     * is looked up each time.
     */
    public static View firstPost() {
        RecyclerView list = CalientesFragment.getInstance().getView().findViewById(R.id.actions);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder instanceof PostViewHolder ? holder.itemView : null;
    }

    /** Waits until the first post of the list shows the title and, in the view id, the text. */
    public static View waitForPost(String title, int id, String text) {
        waitUntil(title + ": " + text, () -> firstPost() != null && text(firstPost(), R.id.title).equals(title)
                && text(firstPost(), id).equals(text));
        return firstPost();
    }

    /**
     * Closes the home screen once its lists have their answers: the list fragments live on from
     * screen to screen, and one whose answer came after its screen closed would wait for it forever.
     */
    public static void close(ActivityController<PostsActivity> controller) {
        waitUntil("the lists' answers", () -> {
            for (Object list : new Object[]{CalientesFragment.getInstance(), LatestFragment.getInstance(), TopFragment.getInstance()}) {
                if (ReflectionHelpers.<Boolean>getField(list, "isFetching")) return false;
            }
            return true;
        });
        controller.pause().stop().destroy();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
