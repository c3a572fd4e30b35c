// Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer has and no served package
// offers: the two static helpers the monitoring agent uses to gzip a request body and to read a
// possibly gzipped response.
package android.net.http;

import android.content.ContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class AndroidHttpClient {

    /** Bodies shorter than this are sent as they are. */
    private static final int MIN_GZIP_SIZE = 256;

    private AndroidHttpClient() {
    }

    public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver) throws IOException {
        if (data.length < MIN_GZIP_SIZE) {
            return new ByteArrayEntity(data);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        }
        ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
        entity.setContentEncoding("gzip");
        return entity;
    }

    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        Header encoding = entity.getContentEncoding();
        if (content != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            content = new GZIPInputStream(content);
        }
        return content;
    }
}
