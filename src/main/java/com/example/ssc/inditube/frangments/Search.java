/*
 * Shows a text box, a button and a list. A tap sends the typed words as a keyword search for up to
 * 50 videos, and the answer fills the list. The request runs through Retrofit, and ApiClient posts
 * its callback onto the main thread, so the callback may touch the views directly. One adapter
 * lives as long as the fragment: the first usable answer creates it, and every later answer
 * replaces its rows.
 */
package com.example.ssc.inditube.frangments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.example.ssc.inditube.R;
import com.example.ssc.inditube.adaptor.SearchAdaptor;
import com.example.ssc.inditube.modle.SearchInfo;
import com.example.ssc.inditube.network.ApiClient;
import com.example.ssc.inditube.network.ApiInterface;

/**
 * Search screen. It lists the videos found for the words the user types.
 */
public class Search extends Fragment {

    /**
     * searchText and listView are set in onCreateView and read later by the click listener and the
     * callback. searchAdaptor stays null until the first answer that has a body.
     */
    EditText searchText;
    ListView listView;
    SearchAdaptor searchAdaptor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchText = view.findViewById(R.id.searchText);
        listView = view.findViewById(R.id.searchList);
        view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time and sent as it is, so an empty box sends an empty
                // query.
                search(searchText.getText().toString());
            }
        });
        return view;
    }

    public void search(String words) {
        // Builds a new Retrofit client for every search, so the base URL property is read again
        // for each request.
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<SearchInfo> call = apiService.getVideosByKeyword("snippet",
                words, 50, "YOUR_API_KEY");
        call.enqueue(new retrofit2.Callback<SearchInfo>() {
            @Override
            public void onResponse(retrofit2.Call<SearchInfo> call, retrofit2.Response<SearchInfo> response) {
                // The answer can arrive after the fragment has left the screen, when getContext
                // would return null. An error status has no body. In both cases the list keeps the
                // rows it already shows.
                if (!isAdded() || response.body() == null) {
                    return;
                }
                // The first answer makes the adapter; later ones swap its list.
                if (searchAdaptor == null) {
                    searchAdaptor = new SearchAdaptor(getContext(), R.layout.list_item, response.body().items);
                    listView.setAdapter(searchAdaptor);
                } else {
                    searchAdaptor.setListItems(response.body().items);
                    searchAdaptor.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SearchInfo> call, Throwable t) {
                // A failure is only logged, and the list keeps its old rows.
                Log.e("PROVA", t.toString());
            }
        });
    }
}
