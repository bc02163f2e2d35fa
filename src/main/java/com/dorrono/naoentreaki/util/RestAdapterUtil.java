/*
 * Builds Retrofit RestAdapter instances for one of three hosts chosen by ConnectionType. Each
 * adapter has an interceptor that sets the JSON, compression and user-agent headers on every
 * request. Requests go through an OkHttpClient that uses the application's shared cache, wrapped
 * in OkClient and then in GzippedClient. addAndroidObligatoryFilters tags a query-filter map with
 * the platform.
 */
package com.dorrono.naoentreaki.util;

import android.text.TextUtils;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.util.clients.GzippedClient;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestAdapterUtil {

    final static RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

    public static RestAdapter newInstance(
            final RestAdapterUtil.ConnectionType type,
            final String... token
    ) {

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept-Encoding","gzip, deflate");
                request.addHeader("Accept", "application/json");
                request.addHeader("User-Agent", "n_e_a_app v1.3.8");
                // A non-empty first token is always used. Otherwise only Video requests get the
                // application's video token, and Api or Image requests are sent without an
                // Authorization header. Calling with no token gives an empty array, and an
                // explicit null is also handled.
                if (token != null && token.length > 0 && !TextUtils.isEmpty(token[0])) {
                    request.addHeader("Authorization", "Token " + token[0]);
                } else if (type.equals(ConnectionType.Video)){
                    request.addHeader("Authorization", "Token " + NaoEntreAkiApplication.getVideoToken());
                }
            }
        };

        Cache cache = NaoEntreAkiApplication.getCache();

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setCache(cache);

        return new RestAdapter.Builder()
                .setLogLevel(RestAdapterUtil.logLevel)
                .setClient(new GzippedClient(new OkClient(okHttpClient)))
                .setEndpoint(type.getHost())
                .setRequestInterceptor(requestInterceptor)
                .build();
    }

    public static Map<String, String> addAndroidObligatoryFilters(
            Map<String, String> filters
    ) {

        // A null map is replaced by a new HashMap. Otherwise the caller's map is changed in place
        // and returned, and any existing os entry is overwritten.
        if (filters == null) {
            filters = new HashMap<>();
        }
        filters.put("os", "android");
        return filters;
    }

    /**
     * Each constant gets its host from the application class, and because getHost is abstract, any
     * new constant must override it.
     */
    public enum ConnectionType {
        Api {
            @Override
            String getHost() {
                return NaoEntreAkiApplication.getApiHost();
            }
        },
        Image {
            @Override
            String getHost() {
                return NaoEntreAkiApplication.getImageHost();
            }
        },
        Video {
            @Override
            String getHost() {
                return NaoEntreAkiApplication.getVideoHostApi();
            }
        };
        abstract String getHost();
    }
}
