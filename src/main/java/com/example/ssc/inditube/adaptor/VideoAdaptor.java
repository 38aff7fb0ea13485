/*
 * Shows video search items as list rows with a thumbnail, "title - channel" and a description, and
 * lets the user download or play each one. A row's MP4 button, or the Download action in the
 * quality dialog opened from the thumbnail, calls getDownloadLink with a numeric stream key. The
 * extractor's callback takes that key's stream, downloadFile builds a cleaned file name, and
 * downloadFromUrl queues it with DownloadManager. The quality field, set by the dialog's radio
 * group, is read by both the Download and Play actions. The dialog field holds the progress
 * spinner, so showProgressDialog must run before getDownloadLink for the callback to close it.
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

public class VideoAdaptor extends ArrayAdapter {

    /**
     * getView casts each entry to Item, so an element of any other type fails with
     * ClassCastException when its row is drawn.
     */
    List listItems;
    Context context;
    View row;
    private PopupWindow popupWindow;
    Activity activity;
    /**
     * The progress spinner from showProgressDialog, closed in onExtractionComplete or
     * downloadFromUrl; it stays null until the first Download tap in a quality dialog.
     */
    private ProgressDialog dialog;
    FragmentManager fragmentManager;
    String strDate;
    /**
     * Holds the text of the radio button last checked in any quality dialog this adapter opened;
     * the Download and Play actions compare it against fixed labels.
     */
    String quality;
    ProgressDialog progressDialog;

    /**
     * The list is not passed to super, so ArrayAdapter's own storage stays empty. getCount and
     * getView read listItems instead.
     */
    public VideoAdaptor(Context context, int resource, List listItems) {
        // getView inflates R.layout.list_item itself, so rows do not come from the resource id
        // given here.
        super(context, resource);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listItems = listItems;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Row count follows the list size. A null list reports no rows.
        if (listItems != null) {
            return listItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call rather than recycling convertView, and the row
        // field is overwritten with it each time.
        row = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, parent, false);

        final ImageView thumbnail = row.findViewById(R.id.thumbnail);
        TextView title = row.findViewById(R.id.title);
        TextView description = row.findViewById(R.id.description);
        Button btnMP4 =  row.findViewById(R.id.btn_mp4);
        Button btnMP3 =  row.findViewById(R.id.btn_mp3);

        // position indexes listItems directly; getCount keeps it below listItems.size().
        final Item video = (Item) listItems.get(position);

        // Only the high thumbnail is loaded; when it is absent or its url is empty, no image load
        // starts.
        if (video.snippet.thumbnails.high != null) {
            if (!TextUtils.isEmpty(video.snippet.thumbnails.high.url))
                Picasso.with(context).load(video.snippet.thumbnails.high.url).into(thumbnail);
        }

        // Example: title "Song" and channel "Band" display as "Song - Band".
        title.setText(video.snippet.title+" - "+video.snippet.channelTitle);
        description.setText(video.snippet.description);

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no high thumbnail the dialog receives a null url, which it passes to
                // Picasso and AudioPlayer.
                showQualityDialog(video.snippet.thumbnails.high != null ? video.snippet.thumbnails.high.url : null, video.id.videoId);
            }
        });

        btnMP4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A direct tap downloads key 18 without opening the quality dialog or creating a
                // spinner.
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
        // For 14:05:09 the pattern yields "02:05:09.PM": a 12-hour clock with a dot before the
        // AM/PM marker of the default locale.
        strDate = mdformat.format(c.getTime());
    }

    public void getDownloadLink(String videoId,final int itag){

        // The anonymous subclass captures itag, so the completion callback knows which entry of
        // the stream map to take.
        YouTubeExtractor youTubeExtractor = new YouTubeExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> sparseArray, VideoMeta videoMeta) {
                // A null map means extraction produced nothing. Then, or when the video lacks this
                // key, no download is queued and the progress dialog closes.
                if (sparseArray != null && sparseArray.get(itag) != null) {
                    YtFile ytFile = sparseArray.get(itag);

                    // The file is named from the extractor's metadata title, not the list item's
                    // title.
                    downloadFile(videoMeta.getTitle(),ytFile);

                } else if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        // extract only starts the lookup; downloadFile runs later from onExtractionComplete, so
        // this method returns before anything is queued.
        youTubeExtractor.extract(videoId, true, true);
    }

    public void downloadFile(String videoName,YtFile ytFile){
        // Filename
        String filename;
        // Example: a 70-character title keeps its first 55 characters plus "." and the stream's
        // extension, such as ".mp4"; a 20-character title is kept whole.
        if (videoName.length()>55){
            filename = videoName.substring(0,55)+"."+ytFile.getMeta().getExt();
        } else{
            filename = videoName + "."+ytFile.getMeta().getExt();
        }
        // Strips \ / > < " | * ? % and : after truncation, so the final name can be shorter than 55
        // characters plus extension.
        filename = filename.replaceAll("\\\\|/|>|<|\"|\\||\\*|\\?|%|:", "");

        // DownloadManager shows the full, uncleaned video name as its title; only the stored file
        // uses the cleaned name.
        downloadFromUrl(ytFile.getUrl(), videoName, filename);
    }

    private void downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName) {
        // The progress dialog only exists when the download was started from the quality dialog
        if (dialog != null) {
            dialog.dismiss();
        }
        Uri uri = Uri.parse(youtubeDlUrl);
        final DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(downloadTitle);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            // The notification stays after the download finishes, and the media scanner may index
            // the saved file.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // The folder name is the public downloads directory name with " IndiTube" appended, a
        // separate top-level directory rather than a subfolder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + " IndiTube", fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue hands the transfer to the system service; the returned id is not kept, so this
        // adapter does not track progress.
        manager.enqueue(request);
    }

    public void showQualityDialog(final String url, final String videoId){
        // This local Dialog shadows the progress-dialog field. showProgressDialog and downloadFromUrl
        // act on the field, not on this dialog.
        final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.downloadbox);

        ImageView imageView = dialog.findViewById(R.id.prviewimg);

        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        // No option starts checked. quality is a field, so until a button is picked it holds
        // whatever an earlier dialog on this adapter set.
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRB = group.findViewById(checkedId);
                // The stored value is the button's visible text, so the label strings tested below
                // must match the layout's button texts exactly.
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
                    // The spinner is created before the label check so each branch has a dialog to
                    // close: matched labels close it through the extraction callback, and the last
                    // branch closes it directly.
                    showProgressDialog();
                    int DOWNLOAD_CODE;
                    // Label to key: "Basic Quality" 36, "Video" 18, "High Quality" 22, "MP3" 140.
                    // The quality dialog stays open after Download.
                    if("Basic Quality".equals(quality)){
                        DOWNLOAD_CODE=36;
                        getDownloadLink(videoId,DOWNLOAD_CODE);
                        Toast.makeText(context, quality, Toast.LENGTH_SHORT).show();
                    }else if("Video".equals(quality)){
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
                    }else {
                        // No label matched: the progress dialog field, not this dialog, closes.
                        VideoAdaptor.this.dialog.dismiss();
                    }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play handles only "Video" and "MP3"; any other label does nothing. NEW_TASK is
                // required because the activity is started from the application context.
                if("Video".equals(quality)){
                    Intent intent = new Intent(context,Player.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("videoId",videoId);
                    context.getApplicationContext().startActivity(intent);
                }else if("MP3".equals(quality)){
                    // Only the audio path closes the quality dialog, then builds AudioPlayer with
                    // key 140 and the thumbnail url.
                    dialog.dismiss();
                    int DOWNLOAD_CODE=140;
                    new AudioPlayer(context,videoId,DOWNLOAD_CODE,url);
                }
            }
        });
    }

    public void setListItems(List listItems) {
    }

    public void showProgressDialog(){
        // Each call replaces the field, so a spinner still showing from an earlier call can no
        // longer be dismissed through it.
        dialog = new ProgressDialog(context);
        dialog.setMessage("Looding....");
        dialog.show();
    }
}
