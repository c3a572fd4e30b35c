/*
 * Retrofit interface for the session endpoints. Login posts the user name and password
 * form-encoded and logout is a plain GET; both answer asynchronously through the callback with a
 * parsed Response.
 */
package de.belvevel.lib.login;

import de.belvevel.lib.api.model.Response;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * The backend's session endpoints, relative to the backend in use.
 */
public interface SessionApi {

    @FormUrlEncoded
    @POST("/api/login")
    void login(@Field("userName") String userName, @Field("password") String password,
               Callback<Response> callback);

    @GET("/api/logout")
    void logout(Callback<Response> callback);
}
