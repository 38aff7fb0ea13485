/*
 * Loads one list of videos as soon as its view is made. It turns the "Country code" argument into
 * a keyword, searches for up to 50 videos and sets the result into the list through an adapter.
 * keyword, topic and adaptor are package-private hooks, so a subclass that overrides topic and
 * adaptor reuses the whole flow, as whatsapp does. Every onCreateView sends a fresh request.
 */
package com.example.ssc.inditube.frangments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.ssc.inditube.R;
import com.example.ssc.inditube.adaptor.JokeAdaptor;
import com.example.ssc.inditube.modle.Item;
import com.example.ssc.inditube.modle.SearchInfo;
import com.example.ssc.inditube.network.ApiClient;
import com.example.ssc.inditube.network.ApiInterface;

import java.util.List;

/**
 * Joke tab. It lists joke videos found by a keyword for the "Country code" argument.
 */
public class joke extends Fragment {

    /**
     * Assigned before the request is queued, so the callback always finds it set.
     */
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = view.findViewById(R.id.list);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<SearchInfo> call = apiService.getVideosByKeyword("snippet",
                keyword(getArguments().getString("Country code")), 50, "YOUR_API_KEY");
        call.enqueue(new retrofit2.Callback<SearchInfo>() {
            @Override
            public void onResponse(retrofit2.Call<SearchInfo> call, retrofit2.Response<SearchInfo> response) {
                // The tab may have been left before the answer came; an error status has no body.
                if (isAdded() && response.body() != null) {
                    // Each answer installs a new adapter instead of updating an existing one.
                    listView.setAdapter(adaptor(response.body().items));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SearchInfo> call, Throwable t) {
                Log.e("PROVA", t.toString());
            }
        });
        return view;
    }

    /** The tab's topic for the country, picked the way MainActivity picks its keyword. */
    String keyword(String countryCode) {
        // For example, "in" gives "punjabi jokes", "ly" gives "arbi jokes", and any other code,
        // such as "fr", gives "usa jokes". The match is case-sensitive, so "IN" also falls through
        // to the usa keyword.
        if (countryCode.equals("in")) {
            return "punjabi " + topic();
        } else if (countryCode.equals("ly")) {
            return "arbi " + topic();
        }
        return "usa " + topic();
    }

    /**
     * Appended after the country word and a space. Subclasses override it to change the subject of
     * the search.
     */
    String topic() {
        return "jokes";
    }

    /**
     * Called only from the callback, on the main thread, and only when the body is non-null.
     */
    ListAdapter adaptor(List<Item> videos) {
        return new JokeAdaptor(getContext(), R.layout.list_item, videos);
    }
}
