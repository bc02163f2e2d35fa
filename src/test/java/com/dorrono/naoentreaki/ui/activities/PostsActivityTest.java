/*
 * Starts PostsActivity and checks its four tabs by position and title, then waits for the topics
 * to reach the application.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.support.design.widget.TabLayout;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class PostsActivityTest extends AppTestCase {

    @Test
    public void startShowsTabsAndLoadsTopics() {
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();

        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Destaques", tabs.getTabAt(0).getText());
        assertEquals("Novos", tabs.getTabAt(1).getText());
        assertEquals("Top", tabs.getTabAt(2).getText());
        assertEquals("Atividade", tabs.getTabAt(3).getText());

        // The topics load after setup, so the test polls until the application's list of topics is
        // no longer empty.
        waitUntil("topics", () -> !NaoEntreAkiApplication.getTopics().isEmpty());
        controller.pause().stop().destroy();
    }
}
