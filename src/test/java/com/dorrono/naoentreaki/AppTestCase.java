package com.dorrono.naoentreaki;

import android.os.Looper;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrono.naoentreaki.businesses.ImageBusiness;
import com.dorrono.naoentreaki.businesses.PostBusiness;
import com.dorrono.naoentreaki.businesses.ReplyBusiness;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.model.Authorization;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Reply;
import com.dorrono.naoentreaki.model.Thumbnail;
import com.dorrono.naoentreaki.model.Topic;
import com.dorrono.naoentreaki.model.UploadImage;
import com.dorrono.naoentreaki.model.User;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric against the stub server. The server runs
 * at the port of the app's own api_host setting, is started before the app is created, and
 * forgets everything after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Fresco loads its native code through SoLoader, which the JVM host has none of.
        SoLoader.setInTestMode();
        String hosts = new String(Files.readAllBytes(new File("src/main/res/values/hosts.xml").toPath()), "UTF-8");
        Matcher apiHost = Pattern.compile("name=\"api_host\">([^<]+)<").matcher(hosts);
        if (!apiHost.find()) throw new IllegalStateException("no api_host in hosts.xml");
        server = StubServer.ensureRunning(URI.create(apiHost.group(1)).getPort());
        if (server == null) throw new IllegalStateException("the api_host port is taken by another program");
    }

    @After
    public void resetServer() {
        settleCalls();
        server.reset();
    }

    /**
     * Waits for the app's Retrofit calls in flight and runs their callbacks, so none is lost when
     * the main looper is reset for the next test (the app's singleton fragments wait for them).
     */
    protected static void settleCalls() {
        waitUntil("the app's calls in flight", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs a new account in as the app does after a Google sign-in, registers it with the nick,
     * and stores the session in the app. Returns the session.
     */
    protected static Authorized signIn(String nick) {
        Authorization authorization = new Authorization();
        authorization.setProvider("googleplus");
        authorization.setAccessToken("google:" + nick + "@gmail.com");
        Answer<Authorized> authorized = new Answer<>();
        UserBusiness.getInstance().authorize(authorization, authorized);
        Authorized session = authorized.await();
        session.getUser().setNick(nick);
        Answer<Object> created = new Answer<>();
        UserBusiness.getInstance().create(session.getUser(), session.getAuth(), created);
        created.await();
        Answer<User> user = new Answer<>();
        UserBusiness.getInstance().getLoggedUserInfo(session.getAuth(), user);
        session.setUser(user.await());
        NaoEntreAkiApplication.setAuthorized(session);
        return session;
    }

    /**
     * Posts an image post by the session's user through the app's PostBusiness and returns its
     * saveAs.
     */
    protected static String newPost(Authorized session, String title, String topicSlug) throws IOException {
        File png = File.createTempFile("post", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MultipartTypedOutput files = new MultipartTypedOutput();
        files.addPart("file", new TypedFile("image/png", png));
        Answer<List<UploadImage>> uploaded = new Answer<>();
        ImageBusiness.getInstance().upload(session.getAuth(), files, uploaded);
        UploadImage image = uploaded.await().get(0);

        Post post = new Post();
        post.setTitle(title);
        post.setSection("geral");
        post.setType(1);
        post.addImage(image.toImage());
        post.setThumbnail(new Thumbnail(image.getUrl(), image.getWidth(), image.getHeight()));
        waitUntil("topics", () -> !NaoEntreAkiApplication.getTopics().isEmpty());
        for (Topic topic : NaoEntreAkiApplication.getTopics()) {
            if (topic.getSlug().equals(topicSlug)) post.addTopic(topic);
        }
        Answer<String> saveAs = new Answer<>();
        PostBusiness.getInstance().newPost(session.getAuth(), post, saveAs);
        return saveAs.await();
    }

    /** Replies to the post, or to the reply parent when it is not null, through the app's ReplyBusiness. */
    protected static Reply reply(Authorized session, String postId, String parent, String body) {
        Reply r = new Reply();
        r.setPost(postId);
        r.setParent(parent);
        r.setBody(body);
        Answer<Reply> sent = new Answer<Reply>();
        ReplyBusiness.getInstance().reply(session.getAuth(), r, sent);
        return sent.await();
    }

    /** The row at position of the list, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A Retrofit callback whose answer a test waits for on the main looper.
     */
    public static class Answer<T> implements Callback<T> {
        private T value;
        private RetrofitError error;
        private boolean done;

        @Override
        public void success(T t, Response response) {
            value = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
            done = true;
        }

        public T await() {
            waitUntil("an answer from the stub server", () -> done);
            if (error != null) throw new AssertionError("the stub server refused: " + error.getMessage(), error);
            return value;
        }
    }

    /**
     * Runs the main looper, where Retrofit hands its answers, until the condition holds.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
