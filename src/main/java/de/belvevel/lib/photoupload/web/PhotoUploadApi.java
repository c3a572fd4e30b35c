/*
 * Client that uploads one JPEG photo as a multipart form. The endpoint is built from the base URL,
 * the fixed segment pictureupload and a product path. The constructor builds a Retrofit
 * RestAdapter on the shared OkHttp client and creates the PhotoUploadService proxy. upload wraps
 * its arguments as form parts and returns at once; the outcome arrives through the callback.
 */
package de.belvevel.lib.photoupload.web;

import de.belvevel.lib.api.HttpClientHelper;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.util.web.WebUtil;

import java.io.File;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class PhotoUploadApi {

    private final static String TAG = PhotoUploadApi.class.getName();
    /**
     * Sent as the uploadAgreement part with every upload.
     */
    private static final String ACCEPTS_TERMS = "on";

    private final PhotoUploadService service;

    public PhotoUploadApi(final String productPath) {

        final String restUrl = WebUtil.buildUrl(UrlUtil.getBaseUrl(),
                "pictureupload", productPath);

        // At NONE the log sink below receives nothing; a higher level routes Retrofit's request
        // logs to Logcat under TAG.
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

        final RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(restUrl)
                .setClient(new OkClient(HttpClientHelper.getOkHttpClient()))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        android.util.Log.i(TAG, message);
                    }
                })
                .setLogLevel(logLevel)
                .build();

        this.service = adapter.create(PhotoUploadService.class);
    }

    public void upload(final File photo, final String nickName, final String title,
                       final Callback<Response> callback) {
        // The file is sent as the file part with type image/jpeg, whatever its actual contents
        // are.
        TypedFile photoBytes = new TypedFile("image/jpeg", photo);
        service.upload(new TypedString(nickName), new TypedString(title),
                new TypedString(ACCEPTS_TERMS), photoBytes, callback);
    }
}
