/*
 * Builds a fresh Retrofit instance on every call and reads the base URL property at that moment,
 * so tests can redirect requests even after startup. Responses are decoded with Gson, and each
 * callback is posted to a Handler on the main looper.
 */
package com.example.ssc.inditube.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the YouTube Data API. The system property "youtube.api.url" points it at another
 * server.
 */
public class ApiClient {

    /**
     * Retrofit needs a base URL that ends in a slash. Any value set through the property must end
     * in one too, which is why the tests append "youtube/v3/".
     */
    public static final String BASE_URL = "https://www.googleapis.com/youtube/v3/";

    public static Retrofit getClient() {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("youtube.api.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
    }
}
