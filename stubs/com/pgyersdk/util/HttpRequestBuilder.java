// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Builds an HttpURLConnection; setMultipartBody writes the fields and files as multipart/form-data. */
public class HttpRequestBuilder {
    private static final String BOUNDARY = "----PgyerFormBoundary7MA4YWxk";
    private final String url;
    private String method = "GET";
    private byte[] body;

    public HttpRequestBuilder(String url) {
        this.url = url;
    }

    public HttpRequestBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    /** fields as text parts; attachment as part "attachment"; each image as part "image<n>". */
    public HttpRequestBuilder setMultipartBody(Map<String, String> fields, Context context, File attachment, List<Uri> images) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + field.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        if (attachment != null) {
            writeFile(out, "attachment", attachment.getName(), new FileInputStream(attachment));
        }
        for (int i = 0; images != null && i < images.size(); i++) {
            Uri image = images.get(i);
            writeFile(out, "image" + i, image.getLastPathSegment(), context.getContentResolver().openInputStream(image));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        body = out.toByteArray();
        return this;
    }

    private static void writeFile(ByteArrayOutputStream out, String name, String fileName, InputStream in) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.write("\r\n".getBytes("UTF-8"));
    }

    /** Opens the connection and writes the body, if any; connect() and the response are the caller's. */
    public HttpURLConnection build() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setFixedLengthStreamingMode(body.length);
            connection.getOutputStream().write(body);
        }
        return connection;
    }
}
