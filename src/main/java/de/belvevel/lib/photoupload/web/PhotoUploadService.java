/*
 * Retrofit interface for the photo upload: a multipart POST to the endpoint root with the text
 * parts nickName, photoTitle and uploadAgreement and one file part. The raw response is delivered
 * asynchronously to the callback.
 */
package de.belvevel.lib.photoupload.web;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface PhotoUploadService {

    @Multipart
    @POST("/")
    void upload(@Part("nickName") final TypedString nickName,
                @Part("photoTitle") final TypedString photoTitle,
                @Part("uploadAgreement") final TypedString uploadAgreement,
                @Part("file") final TypedFile photoBytes,
                Callback<Response> callback);
}
