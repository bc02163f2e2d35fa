/*
 * Turns a permission result into a boolean. For the four request codes defined here, the result
 * counts as granted when the grant array is non-empty and its first entry is PERMISSION_GRANTED.
 * Any other code returns false, so requests must use these codes for their results to count.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.app.Activity;
import android.content.pm.PackageManager;

public class RequestPermissionActivity {
    /**
     * Request codes 231 to 234, one per permission kind; requests and results must use the same
     * code.
     */
    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 231;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 232;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 233;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 234;

    public static boolean onRequestPermissionsResult(Activity activity,
                                                  int requestCode, String permissions[],
                                                  int[] grantResults) {
        boolean granted;
        // All four cases apply the same check and differ only in the code they match.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {
                // An empty grant array gives false, and only the first entry is read.
                granted = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            }
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                granted = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                granted = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                granted = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            }
            default:
                // Unknown codes return false even when the grant array says granted.
                granted = false;
        }
        return granted;
    }

}
