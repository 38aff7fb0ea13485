/*
 * Draws search results as list rows, each Item showing its thumbnail, "title - channel" and
 * description, with getCount and getView reading the list given to the constructor or to
 * setListItems. The thumbnail opens a quality dialog. Its download button first shows a progress
 * dialog; getDownloadLink then extracts stream links asynchronously, downloadFile names the file,
 * and downloadFromUrl queues it with DownloadManager. The progress dialog lives in dialogProgress,
 * and whichever path ends the attempt closes it: no selection, no links, a missing itag, or a
 * queued download.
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

public class SearchAdaptor extends ArrayAdapter {
    Context context;
    FragmentManager fragmentManager;
    List listItems;
    View row;
    Activity activity;
    private PopupWindow popupWindow;
    /**
     * Shared by every dialog this adapter opens. The radio listener sets it, and the download and
     * play buttons read it.
     */
    String quality;
    String strDate;
    ProgressDialog progressDialog;
    /**
     * Holds only the newest progress dialog. Each download click replaces it, and every exit path
     * dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog dialogProgress;


    public SearchAdaptor(Context context, int resource, List listItems){
        // No list is given to super. getCount and getView read listItems directly.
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

        // Each call inflates a fresh row and never reuses convertView, so the listeners below
        // always belong to this position.
        row = layoutInflater.inflate(R.layout.list_item, parent, false);
        ImageView imageView = row.findViewById(R.id.thumbnail);
        final TextView title = row.findViewById(R.id.title);

        TextView description = row.findViewById(R.id.description);
        final Button btnMP4 = row.findViewById(R.id.btn_mp4);
        final Button btnMP3 = row.findViewById(R.id.btn_mp3);

        // The cast requires listItems to hold Item objects, with position below getCount().
        final Item video = (Item) listItems.get(position);

        // A thumbnail is loaded only for a non-null high entry with a non-empty URL.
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
                // Hands null to the dialog as its preview URL when no high thumbnail exists.
                showQualityDialog(video.snippet.thumbnails.high != null ? video.snippet.thumbnails.high.url : null, video.id.videoId);
            }
        });
        btnMP4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to itag 18 without opening a progress dialog.
                getDownloadLink(video.id.videoId,18);
            }
        });

        return row;
    }


    public void getCurrentTime(){
        Calendar c = Calendar.getInstance();
        // Twelve-hour time with a dotted AM/PM marker; for example, 09:30:05 becomes "09:30:05.AM"
        // in an English locale.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss.a");
        strDate = df.format(c.getTime());
    }

    /**
     * videoId names the video and itag is the key to pick. The callback arrives asynchronously.
     */
    public void getDownloadLink(String videoId, final int itag) {

        YouTubeExtractor youTubeExtractor = new YouTubeExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, final VideoMeta vMeta) {
                // There are three outcomes. With no link table the progress dialog closes
                // silently; a table without the requested itag closes it with a toast; a match
                // goes on to downloadFile, where downloadFromUrl closes it.
                if (ytFiles != null) {
                    YtFile ytFile = ytFiles.get(itag);
                    if (ytFile == null){
                        if (dialogProgress != null)
                            dialogProgress.dismiss();
                        Toast.makeText(context,"Sorry not for download",Toast.LENGTH_SHORT).show();
                    }else {
                        downloadFile(vMeta.getTitle(),ytFile);
                    }
                } else if (dialogProgress != null) {
                    dialogProgress.dismiss();
                }
            }
        };
        youTubeExtractor.extract(videoId, true, true);
    }
    public void downloadFile(String videoName,YtFile ytFile){
        String filename;
        // Over 55 characters the title is cut to its first 55 before the extension; for example, a
        // 60-character title plus "m4a" gives 55 characters, a dot and "m4a" before stripping.
        if (videoName.length() > 55) {
            filename = videoName.substring(0, 55) + "." + ytFile.getMeta().getExt();
        } else {
            filename = videoName + "." + ytFile.getMeta().getExt();
        }

        // Removes \ / > < " | * ? % : from the truncated name. "Q: Why?.m4a" becomes "Q Why.m4a".
        filename = filename.replaceAll("\\\\|/|>|<|\"|\\||\\*|\\?|%|:", "");
        Toast.makeText(context, filename,Toast.LENGTH_SHORT).show();
        downloadFromUrl(ytFile.getUrl(), videoName, filename);
    }

    private void downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName) {

        // This is the success path that closes the progress dialog opened by the download click.
        // The MP4 button opens none, and may come before any.
        if (dialogProgress != null)
            dialogProgress.dismiss();
        Uri uri = Uri.parse(youtubeDlUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        // The notification carries the full title, while the file on disk gets the shortened,
        // stripped name.
        request.setTitle(downloadTitle);

        // Media scanning and the completion notification apply only from API 11 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // DIRECTORY_DOWNLOADS is "Download", so the target is a public folder named "Download
        // IndiTube".
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + " IndiTube", fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

    }

    public void showQualityDialog(final String url, final String videoId) {
        final Dialog dialog =  new Dialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.downloadbox);

        ImageView preview = dialog.findViewById(R.id.prviewimg);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        // The check is cleared before the listener exists, so no callback overwrites quality.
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

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the selection is checked, which is why the no-selection branch has
                // to dismiss it again.
                showProgressDialog();
                // Calling equals on the literal lets a null quality, meaning nothing selected yet,
                // fall through to the "please select" toast. The labels map to itags 36, 18, 22
                // and 140.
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
                }else {
                    dialogProgress.dismiss();
                    Toast.makeText(context,"please slect some one",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Play handles only "Video", which starts Player with the video id, and "MP3", which
        // closes the dialog and passes itag 140 with the thumbnail URL to AudioPlayer. Any other
        // choice does nothing.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Video".equals(quality)){
                    Intent intent = new Intent(context, Player.class);
                    // NEW_TASK is required because the start goes through the application context,
                    // not an activity.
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
    public void showProgressDialog(){
        // Overwrites the field, so only the newest dialog can later be dismissed through it.
        dialogProgress = new ProgressDialog(context);
        dialogProgress.setMessage("Looding....");
        dialogProgress.show();
    }

    /**
     * Replaces the list that getCount and getView read, without calling notifyDataSetChanged.
     */
    public void setListItems(List listItems){
        this.listItems=listItems;
    }


}
