/*
 * Turns Retrofit errors into readable strings. getErrorLog joins the HTTP reason, the error
 * message and the text from getErrorString. getErrorString parses the response body as JSON
 * through getBodyString, which copies a streamed body into a byte array and decodes it with the
 * charset named in its MIME type. When reading or parsing fails, the code falls back to an empty
 * body or the error_abnormal resource string.
 */
package com.dorrono.naoentreaki.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ResponseUtil {
    public static String getErrorLog(RetrofitError error) {
        if (error == null) {
            return NaoEntreAkiApplication.getContext().getString(R.string.error_abnormal);
        }
        StringBuilder errors = new StringBuilder();
        // The reason and message parts are added only when non-empty, so a result can be as short
        // as error[...], or, for example, reason[Unauthorized] error[Invalid token].
        if (error.getResponse() != null && !TextUtils.isEmpty(error.getResponse().getReason())) {
            errors.append("reason[").append(error.getResponse().getReason()).append("] ");
        }
        if (!TextUtils.isEmpty(error.getMessage())) {
            errors.append("message[").append(error.getMessage()).append("] ");
        }
        errors.append("error[").append(ResponseUtil.getErrorString(error)).append("]");
        return errors.toString();
    }

    public static String getErrorString(RetrofitError error) {
        String errMsg;
        try {
            // For a body of {"errors":["Invalid token"]}, the first array entry, Invalid token, is
            // returned, and a bare JSON string is returned as it is. A missing errors array, an
            // empty array or a non-string entry throws here and ends in the catch.
            JsonElement errorsJson = new JsonParser().parse(ResponseUtil.getBodyString(error.getResponse()));
            if (errorsJson.isJsonObject()) {
                JsonArray arr = errorsJson.getAsJsonObject().getAsJsonArray("errors");
                errMsg = arr.get(0).getAsString();
            } else {
                errMsg = errorsJson.getAsString();
            }
        } catch (Exception e) {
            errMsg = NaoEntreAkiApplication.getContext().getString(R.string.error_abnormal);
        }
        return errMsg;
    }

    private static String getBodyString(Response response) {
        if (response == null) {
            return "";
        }
        TypedInput body = response.getBody();
        if (body == null) {
            return "";
        }
        try {
            if (!(body instanceof TypedByteArray)) {
                // Read the entire stream and replace with one backed by a byte[]
                response = ResponseUtil.readBodyToBytesIfNecessary(response);
                body = response.getBody();
            }
            byte[] bodyBytes = ((TypedByteArray) body).getBytes();
            String mime = body.mimeType();
            // When the MIME type names no charset, the name of the platform default charset is
            // used.
            String charset = MimeUtil.parseCharset(mime, Charset.defaultCharset().displayName());

            return new String(bodyBytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the body of a response into a byte array and returns a response with a
     * <code>TypedByteArray</code> as the body. Responses without a body or already backed
     * by a <code>TypedByteArray</code> are returned unchanged.
     */
    private static Response readBodyToBytesIfNecessary(Response r) throws IOException {
        TypedInput body = r.getBody();
        if (body == null || body instanceof TypedByteArray) {
            return r;
        }
        String bodyMime = body.mimeType();
        byte[] bodyBytes;
        // try-with-resources closes the body stream even when reading fails.
        try (InputStream in = body.in()) {
            bodyBytes = ResponseUtil.streamToBytes(in);
        }
        body = new TypedByteArray(bodyMime, bodyBytes);
        return ResponseUtil.replaceResponseBody(r, body);
    }

    private static Response replaceResponseBody(Response response, TypedInput body) {
        // The copy keeps the status, reason, headers and new body, but its URL is an empty string.
        return new Response(
                "",
                response.getStatus(),
                response.getReason(),
                response.getHeaders(),
                body
        );
    }

    /**
     * A null stream yields an empty array. Otherwise the stream is read in 4096-byte chunks until
     * read returns -1, and only count bytes are written each time, so a short final read adds no
     * leftover buffer data.
     */
    private static byte[] streamToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return out.toByteArray();
    }
}
