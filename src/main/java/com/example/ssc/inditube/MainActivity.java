/*
 * Shows the app's main screen. It picks a search keyword from the network country code, fetches up
 * to 50 matching videos through the Retrofit service and lists them with VideoAdaptor, with a
 * progress dialog covering the wait. Each of the three tabs is a pair of views, one plain and one
 * highlighted. The joke and whatsapp tabs stack a fragment carrying the country code, the home tab
 * pops every stacked entry, and the search button swaps a Search fragment into its own container.
 */
package com.example.ssc.inditube;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ssc.inditube.adaptor.VideoAdaptor;
import com.example.ssc.inditube.frangments.Search;
import com.example.ssc.inditube.frangments.joke;
import com.example.ssc.inditube.frangments.whatsapp;
import com.example.ssc.inditube.modle.Item;
import com.example.ssc.inditube.modle.SearchInfo;
import com.example.ssc.inditube.network.ApiClient;
import com.example.ssc.inditube.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    TextView home, joke, whatsapp;
    TextView homeclick, jokeclick, whatsappclick;
    ImageButton search;

    VideoAdaptor videoAdaptor;
    ListView listView;
    private ProgressDialog dialog;
    /**
     * Holds every video received so far. Each successful response appends to it rather than
     * replacing it, so repeated searchMain calls accumulate results.
     */
    private List<Item> videosMain = new ArrayList<Item>();
    String countryCode;
    String keyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        home = findViewById(R.id.home);
        homeclick = findViewById(R.id.homeclick);
        joke = findViewById(R.id.joke);
        jokeclick = findViewById(R.id.jokeclick);
        whatsapp = findViewById(R.id.whatsapp);
        whatsappclick = findViewById(R.id.whatsappclick);
        search = findViewById(R.id.search);
        listView = findViewById(R.id.homeList);
        listView.setDividerHeight(0);

        // The progress dialog is shown before the request starts, and its answer or failure
        // dismisses it.
        showProgressDialog();

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // This is the lower-case two-letter code of the current network: "in" selects "New punjabi
        // song", "ly" selects "arbi song", and any other code selects "usa song".
        countryCode = telephonyManager.getNetworkCountryIso();
            if (countryCode.equals("in")){
                keyword = "New punjabi song";
            }else if (countryCode.equals("ly")){
                keyword = "arbi song";
            }else {
                keyword = "usa song";
            }
        // Selecting a tab shows its highlighted view and the plain views of the other two tabs, so
        // exactly one highlighted view is visible afterwards.
        joke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jokeclick.setVisibility(View.VISIBLE);
                joke.setVisibility(View.GONE);
                home.setVisibility(View.VISIBLE);
                homeclick.setVisibility(View.GONE);
                whatsapp.setVisibility(View.VISIBLE);
                whatsappclick.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // The code travels under the key "Country code", space included.
                bundle.putString("Country code",countryCode);
                joke joke = new joke();
                joke.setArguments(bundle);
                // add, not replace, stacks the fragment above whatever the container already
                // holds. The back-stack entry lets the home tab remove it again.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.addFrangment,joke)
                        .addToBackStack("joke")
                        .commit();
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jokeclick.setVisibility(View.GONE);
                joke.setVisibility(View.VISIBLE);
                home.setVisibility(View.VISIBLE);
                homeclick.setVisibility(View.GONE);
                whatsapp.setVisibility(View.GONE);
                whatsappclick.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("Country code",countryCode);
                whatsapp whatsapp = new whatsapp();
                whatsapp.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.addFrangment,whatsapp)
                        .addToBackStack("joke")
                        .commit();
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jokeclick.setVisibility(View.GONE);
                joke.setVisibility(View.VISIBLE);
                home.setVisibility(View.GONE);
                homeclick.setVisibility(View.VISIBLE);
                whatsapp.setVisibility(View.VISIBLE);
                whatsappclick.setVisibility(View.GONE);
                FragmentManager manager = getSupportFragmentManager();
                // The count is read once before popping. With two stacked tabs and a search entry,
                // for example, three immediate pops empty the back stack, and each pop reverts one
                // transaction synchronously.
                int back = manager.getBackStackEntryCount();
                for (int i = 0;i<back;i++){
                    manager.popBackStackImmediate();
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace swaps out any fragment already in the search container. The entry named
                // "search" is popped by the home tab like the others.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.searchFrem,new Search())
                        .addToBackStack("search")
                        .commit();
            }
        });
        // This call must stay after the country switch, because the request reads keyword.
        searchMain();
    }

    public void searchMain(){

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // Requests the "snippet" part of at most 50 results matching keyword.
        retrofit2.Call<SearchInfo> call = apiService.getVideosByKeyword("snippet",
                keyword,  50, "YOUR_API_KEY");
        // enqueue runs the request off the main thread and delivers onResponse or onFailure back
        // on it, so the list and the dialog can be touched inside them.
        call.enqueue(new retrofit2.Callback<SearchInfo>() {
            @Override
            public void onResponse(retrofit2.Call<SearchInfo> call, retrofit2.Response<SearchInfo> response) {
                SearchInfo data = response.body();
                // An error status, such as a rejected key, has no body and adds no videos.
                if (data != null)
                    videosMain.addAll(data.items);
                // Each response builds a fresh adapter over the whole accumulated list.
                videoAdaptor = new VideoAdaptor(MainActivity.this,R.layout.list_item, videosMain     );
                listView.setAdapter(videoAdaptor);
                dialog.dismiss();
            }

            @Override
            public void onFailure(retrofit2.Call<SearchInfo> call, Throwable t) {
                // A network or parsing failure only logs and closes the dialog, and the list is
                // left as it was.
                Log.e("PROVA", t.toString());
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is reported as not handled here, and the superclass handler is not
        // invoked.
        return false;
    }
    public void showProgressDialog(){
        // Stored in the field so that the searchMain callbacks dismiss this same dialog.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Looding....");
        dialog.show();
    }
}
