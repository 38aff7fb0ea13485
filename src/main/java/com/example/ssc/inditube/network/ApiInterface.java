/*
 * Declares a GET on "search", relative to the base URL. Each argument becomes a query parameter,
 * so a search for cricket sends part=snippet&q=cricket&maxResults=50 plus the key.
 */
package com.example.ssc.inditube.network;

import com.example.ssc.inditube.modle.SearchInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("search")
    Call<SearchInfo> getVideosByKeyword(@Query("part") String part, @Query("q") String q,
                                        @Query("maxResults") int maxResults, @Query("key") String key);
}
