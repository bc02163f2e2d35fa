/*
 * Runs each request through the wrapped client, then scans the response headers. If a
 * Content-Encoding header says gzip, it is dropped and the body is wrapped so it decompresses as
 * it is read. A response without gzip is returned unchanged.
 */
package com.dorrono.naoentreaki.util.clients;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Wraps a client whose requests ask for gzip by hand: a response sent with Content-Encoding gzip
 * is handed on unzipped, without that header; any other response passes through as it came.
 */
public class GzippedClient implements Client {

    private final Client wrappedClient;

    public GzippedClient(Client wrappedClient) {
        this.wrappedClient = wrappedClient;
    }

    @Override
    public Response execute(Request request) throws IOException {
        Response response = wrappedClient.execute(request);

        boolean gzipped = false;
        List<Header> headers = new ArrayList<>();
        for (Header header : response.getHeaders()) {
            if ("Content-Encoding".equalsIgnoreCase(header.getName()) && "gzip".equalsIgnoreCase(header.getValue())) {
                gzipped = true;
            } else {
                headers.add(header);
            }
        }

        // A gzip header on a response with no body still returns the original response, headers
        // included.
        if (!gzipped || response.getBody() == null) {
            return response;
        }

        final TypedInput body = response.getBody();
        TypedInput unzipped = new TypedInput() {
            @Override
            public String mimeType() {
                return body.mimeType();
            }

            @Override
            public long length() {
                // The unzipped size is not known in advance, so length reports -1 rather than the
                // compressed length.
                return -1;
            }

            @Override
            public InputStream in() throws IOException {
                // Each call to in opens a new decompressing stream over the body's own stream.
                return new GZIPInputStream(body.in());
            }
        };
        return new Response(response.getUrl(), response.getStatus(), response.getReason(), headers, unzipped);
    }
}
