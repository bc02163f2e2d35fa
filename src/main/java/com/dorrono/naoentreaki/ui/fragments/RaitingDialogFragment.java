/*
 * Builds an alert dialog with three buttons. Rate and never both set the rating-clicked preference
 * to true. Rate then opens the app's store page, trying the market scheme first and the web page
 * when no app handles it. Later has no listener, so it only closes the dialog and stores nothing.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.util.PreferencesUtils;

/**
 * Asks the user to rate the app. Rating or refusing ends the prompt for good; "later" leaves it
 * to come back a week after it was shown.
 */
public class RaitingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.raiting_title)
                .setMessage(R.string.raiting_message)
                .setPositiveButton(R.string.raiting_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is written before either store intent is started, so it
                        // stays set even if neither page can be opened.
                        PreferencesUtils.setRaitingClicked(getActivity(), true);
                        Uri store = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, store));
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed app handles market URIs; the https address
                            // of the same package opens in a browser instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        }
                    }
                })
                .setNeutralButton(R.string.raiting_later, null)
                .setNegativeButton(R.string.raiting_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesUtils.setRaitingClicked(getActivity(), true);
                    }
                })
                .create();
    }
}
