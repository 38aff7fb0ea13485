/*
 * Draws one list row per Item: a thumbnail, "title - channel" text and the description. Tapping
 * the thumbnail opens a dialog whose radio choice, kept in the shared quality field, decides
 * between a download and playback. The MP4 button downloads itag 18 straight away. A download goes
 * through getDownloadLink, whose asynchronous extraction result feeds downloadFile, which builds a
 * file name and passes the stream URL to downloadFromUrl for DownloadManager to fetch.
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

public class JokeAdaptor extends ArrayAdapter {

    Context context;
    FragmentManager fragmentManager;
    List listItems;
    /**
     * Holds the most recently inflated row; getView overwrites it on every call.
     */
    View row;
    Activity activity;
    String strDate;
    ProgressDialog progressDialog;
    /**
     * Label text of the last checked radio button in any quality dialog; it stays null until one
     * is checked.
     */
    String quality;
    private PopupWindow popupWindow;


    public JokeAdaptor(Context context, int resource, List listItems){
        // No list is given to super. Rows come from listItems through the overridden getCount
        // and getView, not from ArrayAdapter's own storage.
        super (context,resource );
        this.context= context;
        this.fragmentManager=fragmentManager;
        this.listItems = listItems;
        this.activity = activity;

    }


    @Override
    public int getCount() {
        if (listItems != null) {
            return listItems.size();
        }
        // With no list set, the adapter reports no rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is never reused, so each row gets
        // its own listeners bound to its own position.
        row = layoutInflater.inflate(R.layout.list_item, parent, false);
        ImageView imageView = row.findViewById(R.id.thumbnail);
        final TextView title = row.findViewById(R.id.title);

        TextView description = row.findViewById(R.id.description);
        final Button btnMP4 = row.findViewById(R.id.btn_mp4);
        final Button btnMP3 = row.findViewById(R.id.btn_mp3);

        // The cast requires listItems to hold Item objects, and position must be below getCount().
        final Item video = (Item) listItems.get(position);

        // The image is loaded only when a high thumbnail exists with a non-empty URL; otherwise
        // the ImageView keeps whatever the layout gives it.
        if (video.snippet.thumbnails.high != null && !TextUtils.isEmpty(video.snippet.thumbnails.high.url)) {
            Picasso.with(context)
                    .load(video.snippet.thumbnails.high.url)
                    .into(imageView);
        }
        title.setText(video.snippet.title+ " - "+ video.snippet.channelTitle);
        description.setText(video.snippet.description);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the preview URL when the video has no high thumbnail.
                showQualityDialog(video.snippet.thumbnails.high != null ? video.snippet.thumbnails.high.url : null, video.id.videoId);
            }
        });
        btnMP4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fixed itag 18, the same key the dialog maps to "Standard Quality".
                getDownloadLink(video.id.videoId,18);
            }
        });

        return row;
    }

    public void getCurrentTime(){
        Calendar c = Calendar.getInstance();
        // Twelve-hour time with the AM/PM marker after a dot; for example, 15:07:09 becomes
        // "03:07:09.PM" in an English locale.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss.a");
        strDate = df.format(c.getTime());
    }

    /**
     * Callers pass a video id, and itag is the key to pick. Extraction is asynchronous; if
     * ytFiles comes back null, or without that key, nothing further happens.
     */
    public void getDownloadLink(String videoId,final int itag) {

        YouTubeExtractor youTubeExtractor = new YouTubeExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, final VideoMeta vMeta) {
                if (ytFiles != null && ytFiles.get(itag) != null) {
                    YtFile ytFile = ytFiles.get(itag);
                    // The file name comes from the extracted metadata title, not from the list
                    // row's title.
                    downloadFile(vMeta.getTitle(),ytFile);
                }
            }
        };
        youTubeExtractor.extract(videoId, true, true);
    }
    public void downloadFile(String videoName,YtFile ytFile){
        String filename;
        // Titles longer than 55 characters are cut to their first 55 before the extension is
        // added; for example, a 70-character title keeps 55 characters plus ".mp4".
        if (videoName.length() > 55) {
            filename = videoName.substring(0, 55) + "." + ytFile.getMeta().getExt();
        } else {
            filename = videoName + "." + ytFile.getMeta().getExt();
        }

        // Strips \ / > < " | * ? % : after truncation, so the name can end up shorter, e.g.
        // "A:B?.mp4" becomes "AB.mp4". The download title keeps the full, unstripped title.
        filename = filename.replaceAll("\\\\|/|>|<|\"|\\||\\*|\\?|%|:", "");
        Toast.makeText(context, filename,Toast.LENGTH_SHORT).show();
        downloadFromUrl(ytFile.getUrl(), videoName, filename);
    }

    private void downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName) {

        Uri uri = Uri.parse(youtubeDlUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        // The notification shows the full title, while the file on disk uses the shortened,
        // stripped name.
        request.setTitle(downloadTitle);

        // Media scanning and the completion notification are set only on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // DIRECTORY_DOWNLOADS is "Download", so files land in a public folder named "Download
        // IndiTube", beside the Downloads folder rather than inside it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS+ " IndiTube", fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once, and the system download service performs the transfer in the
        // background.
        manager.enqueue(request);

    }


    public void showQualityDialog(final String url, final String videoId) {
        // The quality field is shared across the adapter. A choice made in an earlier dialog stays
        // in effect until another radio button is checked.
        final Dialog dialog =  new Dialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.downloadbox);

        ImageView preview = dialog.findViewById(R.id.prviewimg);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        // clearCheck runs before the listener is attached, so clearing does not write into quality.
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                quality = String.valueOf(radioButton.getText());

            }
        });
        Picasso.with(context)
                .load(url)
                .into(preview);
        dialog.show();
        TextView download = dialog.findViewById(R.id.download);
        TextView play = dialog.findViewById(R.id.play);

        // Each label maps to one itag: Basic 36, Standard 18, High 22 and MP3 140. Any other
        // value, including null or "Video", does nothing, and the dialog stays open.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Basic Quality".equals(quality)){
                    int tag = 36;
                    getDownloadLink(videoId,tag);
                    Toast.makeText(context,quality,Toast.LENGTH_SHORT).show();
                } else if ("Standard Quality".equals(quality)){
                    int tag = 18;
                    getDownloadLink(videoId,tag);
                    Toast.makeText(context,quality,Toast.LENGTH_SHORT).show();
                }else if ("High Quality".equals(quality)){
                    int tag = 22;
                    getDownloadLink(videoId,tag);
                    Toast.makeText(context,quality,Toast.LENGTH_SHORT).show();
                }else if ("MP3".equals(quality)){
                    int tag = 140;
                    getDownloadLink(videoId,tag);
                    Toast.makeText(context,quality,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Play acts only on "Video", which opens Player with the video id, or on "MP3", which
        // closes the dialog and hands itag 140 and the thumbnail URL to AudioPlayer.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Video".equals(quality)){
                    Intent intent = new Intent(context, Player.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("videoId",videoId);
                    context.getApplicationContext().startActivity(intent);
                }else if ("MP3".equals(quality)){
                    dialog.dismiss();
                    new AudioPlayer(context,videoId,140,url);
                }
            }
        });

    }

    /**
     * Replaces the list that getCount and getView read. It does not call notifyDataSetChanged
     * itself.
     */
    public void setListItems(List listItems){
        this.listItems=listItems;
    }
}
