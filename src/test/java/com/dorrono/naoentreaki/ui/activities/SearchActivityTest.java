/*
 * Tests SearchActivity, whose container shows a list of topics, the posts of a topic or query, or
 * an empty or offline message. The tests click a topic, submit and clear queries, wait for the
 * second page of results and retry after the network comes back. The helpers read the screen's
 * state: topics returns the topic ListView only while it is the container's first child, emptyText
 * returns the empty-state text only while it is visible, and titles lists the post titles shown.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.ui.Rows;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestCase {

    @Test
    public void topicListsOnlyItsPostsAndAnEmptyTopicSaysSo() throws Exception {
        Authorized ana = signIn("ana");
        newPost(ana, "Gato pulando a cerca", "animais");
        newPost(ana, "Golaço no fim do jogo", "esportes");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();

        // Two posts in different topics show that the topic list holds only the post from its own
        // topic.
        clickTopic(activity, "Animais");
        waitUntil("the topic's posts", () -> titles(activity).size() > 0);
        assertEquals(List.of("Gato pulando a cerca"), titles(activity));

        // Going back returns to the topics before the next topic is clicked.
        activity.onBackPressed();
        // No post is in "Games", so its empty text is shown.
        clickTopic(activity, "Games");
        waitUntil("the empty topic text", () -> emptyText(activity) != null);
        assertEquals("Nenhum post neste tópico", emptyText(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void queryFindsItsPostsAndClearingItReturnsToTopics() throws Exception {
        Authorized ana = signIn("ana");
        newPost(ana, "Gato pulando a cerca", "animais");
        newPost(ana, "Golaço no fim do jogo", "esportes");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        SearchView search = activity.findViewById(R.id.search_bar);

        search.setQuery("gato", true);
        waitUntil("the results", () -> titles(activity).size() > 0);
        assertEquals(List.of("Gato pulando a cerca"), titles(activity));

        // The query is cleared without submitting before the next search is submitted.
        search.setQuery("", false);
        search.setQuery("xyzzy", true);
        waitUntil("the no-results text", () -> emptyText(activity) != null);
        assertEquals("Nenhum resultado", emptyText(activity));

        // Clearing the query without submitting it brings back the topic list.
        search.setQuery("", false);
        waitUntil("the topics", () -> topics(activity) != null);
        controller.pause().stop().destroy();
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        Authorized ana = signIn("ana");
        // Twelve posts match "meme", two more than the first page of 10 holds.
        for (int i = 1; i <= 12; i++) newPost(ana, "Meme numero " + i, "humor");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        ((SearchView) activity.findViewById(R.id.search_bar)).setQuery("meme", true);
        waitUntil("the first page", () -> titles(activity).size() == 10);

        waitUntil("the second page", () -> titles(activity).size() != 10);
        // The post created last heads the list, and all 12 are shown once the second page is
        // added.
        assertEquals("Meme numero 12", titles(activity).get(0));
        assertEquals(12, titles(activity).size());
        controller.pause().stop().destroy();
    }

    @Test
    public void offlineRetryShowsTopicsOnlyOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The online NetworkInfo is kept for later, and null makes the screen start offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        TextView message = activity.findViewById(R.id.info_message);
        assertEquals("Você está sem conexão. Tente de novo.", message.getText().toString());

        ((View) message.getParent()).performClick();
        // The condition is already true, so this wait ends at its first check.
        waitUntil("the click", () -> true);
        // A retry while still offline does not bring the topics back.
        assertTrue(topics(activity) == null);

        shadowOf(cm).setActiveNetworkInfo(online);
        ((View) message.getParent()).performClick();
        // The retry after the network is back loads the topics.
        waitUntil("the topics", () -> topics(activity) != null && topics(activity).getCount() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void retryAfterGoingOfflineMidSearchReturnsToTopics() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        waitUntil("the topics", () -> topics(activity) != null && topics(activity).getCount() > 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline after the topics have loaded, so it is the search that meets the missing
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);

        ((SearchView) activity.findViewById(R.id.search_bar)).setQuery("gato", true);
        waitUntil("the offline message", () -> activity.findViewById(R.id.info_message) != null);
        shadowOf(cm).setActiveNetworkInfo(online);
        ((View) activity.findViewById(R.id.info_message).getParent()).performClick();
        // After the retry the container holds exactly one child, and it is the topic list.
        waitUntil("the topics alone", () -> ((ViewGroup) activity.findViewById(R.id.fragments_container)).getChildCount() == 1
                && topics(activity) != null);
        controller.pause().stop().destroy();
    }

    private static ListView topics(SearchActivity activity) {
        // Only the container's first child is looked at; null means something other than topics is
        // shown.
        View shown = ((ViewGroup) activity.findViewById(R.id.fragments_container)).getChildAt(0);
        return shown instanceof ListView ? (ListView) shown : null;
    }

    private static void clickTopic(SearchActivity activity, String title) {
        // Waits for the topics, then clicks every item equal to the title, matched exactly and by
        // case.
        waitUntil("the topics", () -> topics(activity) != null && topics(activity).getCount() > 0);
        ListView topics = topics(activity);
        for (int i = 0; i < topics.getCount(); i++) {
            if (title.equals(topics.getItemAtPosition(i))) topics.performItemClick(null, i, i);
        }
    }

    private static String emptyText(SearchActivity activity) {
        View empty = activity.findViewById(R.id.no_search);
        // null while the empty view is missing or not visible, which is what the tests poll on.
        return empty != null && empty.getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.no_search_text)).getText().toString() : null;
    }

    private static List<String> titles(SearchActivity activity) {
        // Titles of the result rows, in list order.
        return Rows.texts(activity.findViewById(R.id.actions), R.id.title);
    }
}
