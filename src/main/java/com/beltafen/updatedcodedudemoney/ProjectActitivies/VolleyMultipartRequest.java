/*
 * getBody builds the whole body in memory: first each getParams() entry as a text part, then each
 * getByteData() entry as a file part, then the closing delimiter. getBodyContentType reports the
 * same boundary, so the two must stay in step. Subclasses supply the parts by overriding those two
 * methods. parseNetworkResponse passes the response through unchanged and deliverResponse hands it
 * to the listener.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request sending multipart/form-data: getParams() as text parts and getByteData() as
 * file parts. The raw response is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed once per request from the clock at construction, so getBodyContentType and getBody
     * always use the same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Request's default getParams returns null, which gives no text parts. A null value is
        // concatenated as the text "null". Example with boundary B and {name=Asha}: "--B", then
        // the line Content-Disposition: form-data; name="name", a blank line, then "Asha", each
        // ending in CRLF.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(bos, "--" + boundary + "\r\n");
                write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                write(bos, entry.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                DataPart part = entry.getValue();
                write(bos, "--" + boundary + "\r\n");
                write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"\r\n");
                // The Content-Type line is written only when a type was given; a part built with
                // the two-argument constructor has none.
                if (part.type != null) {
                    write(bos, "Content-Type: " + part.type + "\r\n");
                }
                write(bos, "\r\n");
                // A null content sends an empty part rather than failing; the CRLF after it still
                // closes the part.
                if (part.content != null) {
                    bos.write(part.content, 0, part.content.length);
                }
                write(bos, "\r\n");
            }
        }
        // The final delimiter ends in two dashes and is written even with no parts, leaving a body
        // of that line alone.
        write(bos, "--" + boundary + "--\r\n");
        return bos.toByteArray();
    }

    /**
     * The file parts to send, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse, status, headers and raw bytes, is passed on; decoding the
        // body is left to the listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * Headers, names and text values all go out as UTF-8 bytes.
     */
    private static void write(ByteArrayOutputStream bos, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    /**
     * One file part: its file name, its bytes and, when given, its MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content) {
            this(fileName, content, null);
        }

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
