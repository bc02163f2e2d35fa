/*
 * Shows a single-choice dialog of the application's report reasons and sends a report for the item
 * whose type and id come from the fragment arguments. Tapping a reason stores its id, and OK
 * builds a Report from type, id and that reason and sends it with the logged-in user's auth. The
 * outcome is tracked and shown as a toast through the application context.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.ReportBusiness;
import com.dorrono.naoentreaki.model.Reason;
import com.dorrono.naoentreaki.model.Report;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportDialogFragment extends DialogFragment implements IGoogleTracker {

    /**
     * Values for the TYPE argument, sent unchanged as the report type.
     */
    public static final String POST  = "post";
    public static final String REPLY = "reply";
    public static final String USER  = "user";

    /**
     * Argument keys, both read when the dialog is created, so the arguments must be set before it
     * is shown.
     */
    public static final String TYPE  = "report.type";
    public static final String ID    = "report.id";

    private String mType;
    private String mId;
    /**
     * Stays null until a reason is tapped; OK sends whatever it holds.
     */
    private String mReasonId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mType = getArguments().getString(TYPE);
        mId = getArguments().getString(ID);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_report_title);
        // Set up the reason choices
        List<String> listItems = new ArrayList<String>();
        // Labels keep the order of getReportReasons, so the clicked index maps back to the same
        // reason.
        for (Reason item : NaoEntreAkiApplication.getReportReasons()) listItems.add(item.getMessage());
        // -1 leaves no reason pre-checked.
        builder.setSingleChoiceItems(listItems.toArray(new CharSequence[listItems.size()]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mReasonId = NaoEntreAkiApplication.getReportReasons().get(which).getId();
            }
        });
        // Set up the buttons
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Report report = new Report();
                report.setReferenceId(mId);
                report.setReasonId(mReasonId);
                report.setType(mType);
                // Reads the authorized user's auth without checking isLogged, so a signed-in user
                // is expected.
                ReportBusiness.getInstance().report(NaoEntreAkiApplication.getAuthorized().getAuth(),
                        report,
                        new Callback<String>() {
                            @Override
                            public void failure(RetrofitError rfe) {
                                // The application context does not depend on the dialog, which the
                                // button press has already closed.
                                GoogleTrackerUtil.trackEvent(NaoEntreAkiApplication.getContext(), "report", "error", ResponseUtil.getErrorLog(rfe));
                                Toast.makeText(NaoEntreAkiApplication.getContext(), ResponseUtil.getErrorString(rfe), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void success(String s, Response response) {
                                // Success is tracked with the chosen reason id as its label.
                                GoogleTrackerUtil.trackEvent(NaoEntreAkiApplication.getContext(), "report", "success", mReasonId);
                                Toast.makeText(NaoEntreAkiApplication.getContext(), R.string.report_sent, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        // The empty listener means cancel only closes the dialog.
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    @Override
    public String getTrackViewName() {
        return "ReportDialog";
    }
}
