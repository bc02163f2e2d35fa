// Stand-in for Google Play services' ResultCallback: receives the result of an API call.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
