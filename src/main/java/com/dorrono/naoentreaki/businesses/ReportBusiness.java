/*
 * Eagerly created singleton that posts reports and fetches report reasons through ReportService.
 * Each call runs on a new Api adapter carrying the given authorization.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.Reason;
import com.dorrono.naoentreaki.model.Report;
import com.dorrono.naoentreaki.services.ReportService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import java.util.List;

import retrofit.Callback;

public class ReportBusiness {

    private static final ReportBusiness INSTANCE = new ReportBusiness();

    private ReportBusiness() {
    }

    public static ReportBusiness getInstance() {
        return INSTANCE;
    }

    public void report(String authorization, Report report, Callback<String> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, authorization)
                .create(ReportService.class).report(report, callback);
    }

    /**
     * The application class calls this to fill its shared reason list at startup or after login.
     */
    public void listReasons(String authorization, Callback<List<Reason>> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, authorization)
                .create(ReportService.class).listReasons(callback);
    }

}
