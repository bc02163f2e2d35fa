/*
 * Robolectric tests of the rating prompt that PostsActivity shows as a RaitingDialogFragment. Each
 * check starts the home screen, finds the prompt by its tag, answers it with a button and tears
 * the screen down. The start count is set through PreferencesUtils, and the last-shown time is
 * pushed back directly in shared preferences to let a week pass.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RaitingDialogFragmentTest extends AppTestCase {

    @Test
    public void promptComesOnTheThirdStartAndAgainAWeekAfterLater() {
        // A first start shows no prompt.
        assertNull(startAndFindPrompt(null));
        // With two starts stored, the next start is the third; the prompt shows and is answered
        // with the neutral button.
        PreferencesUtils.setRaitingAccessApp(RuntimeEnvironment.getApplication(), 2);
        assertNotNull(startAndFindPrompt(AlertDialog.BUTTON_NEUTRAL));
        // Right after a neutral answer another start shows nothing. A week later it shows again,
        // and after the negative button it stays away even past a further week.
        assertNull(startAndFindPrompt(null));
        aWeekPasses();
        assertNotNull(startAndFindPrompt(AlertDialog.BUTTON_NEGATIVE));
        aWeekPasses();
        assertNull(startAndFindPrompt(null));
    }

    @Test
    public void rateOpensTheStoreAndEndsThePrompt() {
        PreferencesUtils.setRaitingAccessApp(RuntimeEnvironment.getApplication(), 2);
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        ((AlertDialog) prompt(controller).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settleCalls();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.dorrono.naoentreaki", store.getDataString());
        controller.pause().stop().destroy();
        aWeekPasses();
        assertNull(startAndFindPrompt(null));
    }

    /** Moves the time the prompt was last shown a week and a day back. */
    private static void aWeekPasses() {
        String key = "pref_raiting_whenshow";
        SharedPreferences shown = RuntimeEnvironment.getApplication().getSharedPreferences("com.dorrono.naoentreaki." + key, Context.MODE_PRIVATE);
        // Eight days, one more than a week, are taken off the stored time; with no stored value
        // the default 0 goes negative.
        shown.edit().putLong(key, shown.getLong(key, 0) - Duration.ofDays(8).toMillis()).commit();
    }

    /** Starts the home screen, answers its rating prompt with the button if one shows, and returns the prompt. */
    private DialogFragment startAndFindPrompt(Integer button) {
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        DialogFragment prompt = prompt(controller);
        // Callers pass null only where no prompt is expected; with a prompt showing, a null button
        // would throw on unboxing.
        if (prompt != null) ((AlertDialog) prompt.getDialog()).getButton(button).performClick();
        settleCalls();
        controller.pause().stop().destroy();
        return prompt;
    }

    private static DialogFragment prompt(ActivityController<PostsActivity> controller) {
        // The prompt is looked up by a tag equal to RaitingDialogFragment's simple class name; the
        // result is null when it was not shown.
        return (DialogFragment) controller.get().getFragmentManager().findFragmentByTag(RaitingDialogFragment.class.getSimpleName());
    }
}
