/*
 * A Robolectric shadow of DownloadManager.Request. For apps that target below Q, it creates any
 * requested public folder and points the request into it. For Q and later targets, Robolectric's
 * own behaviour stays in place.
 */
package com.example.ssc.inditube;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The host's part: Android lets an app that targets SDK 28 or lower keep its legacy external
 * storage, where DownloadManager makes any public folder it is asked for. Robolectric's own request
 * allows only the standard folders, as Android does for newer targets; those still get it.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            return super.setDestinationInExternalPublicDir(dirType, subPath);
        }
        File folder = Environment.getExternalStoragePublicDirectory(dirType);
        // An existing folder is reused. If mkdirs fails, the test fails with the folder's path.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
        }
        // Records the destination as the folder plus subPath, which the tests read back through
        // getDestination.
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
