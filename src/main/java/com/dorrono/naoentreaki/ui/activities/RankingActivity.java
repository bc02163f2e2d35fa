/*
 * Shows a ranking list in one RankingFragment with a period filter. onCreate builds the three
 * period labels and reuses the fragment restored after a recreation, or makes a new one. It also
 * builds a single-choice dialog: picking a label shows it, clears the fragment and fetches
 * rankings for the lowercased label. Tapping the sort icon stops the list's scrolling and opens
 * the dialog. The fragment is added only when none was restored, and the dialog is dismissed in
 * onDestroy.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.ui.fragments.RankingFragment;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;

public class RankingActivity extends ToolbarActivity {
    /**
     * Built once in onCreate and reused for every tap on the sort icon; onDestroy dismisses it so
     * it does not outlive the window.
     */
    private android.support.v7.app.AlertDialog dialog;

    /**
     * Called when the context of this activity is about to be created
     *
     * @param savedInstance The saved Bundle of a Activity
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_ranking);

        // The choice index maps into this array, so the dialog's "which" picks both the shown
        // label and the fetch argument.
        final String[] choices = new String[] {
                getString(R.string.card_ranking_today),
                getString(R.string.card_ranking_week),
                getString(R.string.card_ranking_always)
        };

        // After a recreation the restored fragment is reused instead of adding a second one.
        final RankingFragment restored = (RankingFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        final RankingFragment rankingFragment = restored != null ? restored : new RankingFragment();

        final TextView sortTextView = findViewById(R.id.sort_textview);
        dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.FilterAlertDialogTheme)
                .setTitle("Escolha o per\u00edodo")
                .setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortTextView.setText(choices[which]);
                        rankingFragment.clear();
                        // The period is sent as the lowercased display label, so these strings
                        // must match what fetchRankings expects.
                        rankingFragment.fetchRankings(true, choices[which].toLowerCase(), null);
                        dialog.dismiss();
                    }
                })
                .create();

        findViewById(R.id.sort_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling stops before the dialog opens so the list is still when the new fetch
                // clears it.
                rankingFragment.stopScrolling();
                dialog.show();
            }
        });

        // Adding only when nothing was restored avoids two ranking fragments in the same
        // container.
        if (restored == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frame_container, rankingFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Called when the contextual window will be shown
     */
    public void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ab_logo);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        GoogleTrackerUtil.trackEvent(this, "resume", "rankings");
    }

    /**
     * Executed when an option from the options menu is selected
     *
     * @param item The MenuItem selected
     * @return true if it could handle the selection, falsy if not
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasHandledAction;
        switch (item.getItemId()) {
            default:
                hasHandledAction = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                finish();
                hasHandledAction = true;
                break;
        }
        return hasHandledAction;
    }
}
