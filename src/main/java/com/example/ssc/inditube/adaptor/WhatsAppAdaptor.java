/*
 * Shows video search items as list rows and lets the user download or play each one, following the
 * same steps as the other adaptor but without a progress spinner. A row's MP4 button, or the
 * Download action of the quality dialog opened from the thumbnail, calls getDownloadLink with a
 * numeric stream key. The extractor's callback takes that key's stream, and downloadFile builds a
 * cleaned file name, shows it in a toast and queues it with DownloadManager. The quality field,
 * set by the dialog's radio group, is the only state the Download and Play actions share.
 */
package com.example.ssc.inditube.adaptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.example.ssc.inditube.R;
import com.example.ssc.inditube.modle.Item;
import com.example.ssc.inditube.player.AudioPlayer;
import com.example.ssc.inditube.player.Player;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WhatsAppAdaptor extends ArrayAdapter {

    /**
     * getView casts each element to Item, so a list holding anything else throws
     * ClassCastException when that row is drawn.
     */
    List listItems;
    Context context;
    View row;
    private PopupWindow popupWindow;
    Activity activity;
    FragmentManager fragmentManager;
    String strDate;
    /**
     * The text of the radio button last checked in any of this adapter's quality dialogs, matched
     * against fixed labels by Download and Play.
     */
    String quality;
    ProgressDialog progressDialog;

    /**
     * The list is not handed to super, so ArrayAdapter's storage stays empty. getCount and getView
     * read listItems directly.
     */
    public WhatsAppAdaptor(Context context, int resource, List listItems) {
        // Rows are inflated from R.layout.list_item in getView, not from the resource id passed to
        // super.
        super(context, resource);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listItems = listItems;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Row count is the list size. A null list reports no rows.
        if (listItems != null) {
            return listItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView; the row field is reassigned each
        // time.
        row = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, parent, false);

        final ImageView thumbnail = row.findViewById(R.id.thumbnail);
        TextView title = row.findViewById(R.id.title);
        TextView description = row.findViewById(R.id.description);
        Button btnMP4 =  row.findViewById(R.id.btn_mp4);
        Button btnMP3 =  row.findViewById(R.id.btn_mp3);

        // getCount bounds position to listItems.size(), so this lookup stays in range.
        final Item video = (Item) listItems.get(position);

        // When the high thumbnail is missing or has an empty url, no image load is started for the
        // row.
        if (video.snippet.thumbnails.high != null) {
            if (!TextUtils.isEmpty(video.snippet.thumbnails.high.url))
                Picasso.with(context).load(video.snippet.thumbnails.high.url).into(thumbnail);
        }

        // Example: title "Song" and channel "Band" appear as "Song - Band".
        title.setText(video.snippet.title+" - "+video.snippet.channelTitle);
        description.setText(video.snippet.description);

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing high thumbnail gives the dialog a null url, which reaches Picasso and
                // AudioPlayer.
                showQualityDialog(video.snippet.thumbnails.high != null ? video.snippet.thumbnails.high.url : null, video.id.videoId);
            }
        });

        btnMP4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads key 18 straight from the row, skipping the quality dialog.
                int DOWNLOAD_CODE=18;
                getDownloadLink(video.id.videoId,DOWNLOAD_CODE);
            }
        });
        return row;
    }

    public void getCurrentTime() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();

        // Current Time
        SimpleDateFormat mdformat = new SimpleDateFormat("hh:mm:ss.a");
        // Example: at 14:05:09 this stores "02:05:09.PM", with the AM/PM marker taken from the
        // default locale.
        strDate = mdformat.format(c.getTime());
    }

    public void getDownloadLink(String videoId,final int itag){

        // itag is captured by the anonymous subclass so the later callback can pick the matching
        // stream.
        YouTubeExtractor youTubeExtractor = new YouTubeExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> sparseArray, VideoMeta videoMeta) {
                // With a null map, or one without this key, nothing is downloaded.
                if (sparseArray != null && sparseArray.get(itag) != null) {
                    YtFile ytFile = sparseArray.get(itag);

                    // The metadata title from the extractor, not the list item's title, names the
                    // file.
                    downloadFile(videoMeta.getTitle(),ytFile);

                }
            }
        };

        // Extraction finishes later in onExtractionComplete, so this method returns before any
        // download is queued.
        youTubeExtractor.extract(videoId, true, true);
    }

    public void downloadFile(String videoName,YtFile ytFile){
        // Filename
        String filename;
        // Example: a 60-character title becomes its first 55 characters plus "." and the
        // extension; a 10-character title is kept whole.
        if (videoName.length()>55){
            filename = videoName.substring(0,55)+"."+ytFile.getMeta().getExt();
        } else{
            filename = videoName + "."+ytFile.getMeta().getExt();
        }
        // Removes \ / > < " | * ? % and : after cutting, so the name may end up shorter.
        filename = filename.replaceAll("\\\\|/|>|<|\"|\\||\\*|\\?|%|:", "");

        // The toast shows the cleaned name actually used for the stored file.
        Toast.makeText(context, filename, Toast.LENGTH_SHORT).show();

        // The download's visible title is the full video name; only the stored file uses the
        // trimmed, stripped name.
        downloadFromUrl(ytFile.getUrl(), videoName, filename);
    }

    private void downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName) {
        Uri uri = Uri.parse(youtubeDlUrl);
        final DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(downloadTitle);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            // The completion notification remains visible, and the file is offered to the media
            // scanner.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // The target folder is the downloads directory name followed by " IndiTube", a top-level
        // directory of its own.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + " IndiTube", fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The system service takes over the transfer; the returned id is discarded.
        manager.enqueue(request);
    }

    public void showQualityDialog(final String url, final String videoId){
        final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.downloadbox);

        ImageView imageView = dialog.findViewById(R.id.prviewimg);

        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        // Nothing starts checked. quality is an instance field and keeps the label from any earlier
        // dialog until a button is picked here.
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRB = group.findViewById(checkedId);
                // The label is the button's displayed text, so the strings compared below must
                // equal the layout's texts exactly.
                quality = String.valueOf(selectedRB.getText());
            }
        });

        Picasso.with(context).load(url).into(imageView);
        dialog.show();

        TextView download = dialog.findViewById(R.id.download);
        TextView play = dialog.findViewById(R.id.play);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int DOWNLOAD_CODE;
                // Label to key: "Basic Quality" 36, "Standard Quality" 18, "High Quality" 22,
                // "MP3" 140. Any other label does nothing, and the dialog stays open after a
                // download starts.
                if("Basic Quality".equals(quality)){
                    DOWNLOAD_CODE=36;
                    getDownloadLink(videoId,DOWNLOAD_CODE);
                    Toast.makeText(context, quality, Toast.LENGTH_SHORT).show();
                }else if("Standard Quality".equals(quality)){
                    DOWNLOAD_CODE=18;
                    getDownloadLink(videoId,DOWNLOAD_CODE);
                    Toast.makeText(context, quality, Toast.LENGTH_SHORT).show();
                }else if("High Quality".equals(quality)){
                    DOWNLOAD_CODE=22;
                    getDownloadLink(videoId,DOWNLOAD_CODE);
                    Toast.makeText(context, quality, Toast.LENGTH_SHORT).show();
                }else if("MP3".equals(quality)){
                    DOWNLOAD_CODE=140;
                    getDownloadLink(videoId,DOWNLOAD_CODE);
                    Toast.makeText(context, quality, Toast.LENGTH_SHORT).show();
                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play acts only on "Video" and "MP3". NEW_TASK is needed because the activity is
                // launched from the application context.
                if("Video".equals(quality)){
                    Intent intent = new Intent(context,Player.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("videoId",videoId);
                    context.getApplicationContext().startActivity(intent);
                }else if("MP3".equals(quality)){
                    // The quality dialog closes only on the audio path, before AudioPlayer is
                    // built with key 140 and the thumbnail url.
                    dialog.dismiss();
                    int DOWNLOAD_CODE=140;
                    new AudioPlayer(context,videoId,DOWNLOAD_CODE,url);
                }
            }
        });
    }

    public void setListItems(List listItems) {
    }

}
