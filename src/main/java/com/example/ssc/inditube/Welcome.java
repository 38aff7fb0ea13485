/*
 * Shows a splash screen that asks for a set of permissions when read access to external storage is
 * not yet granted, and otherwise goes straight on. Both paths end in welcome(), which waits two
 * seconds on a background thread, then starts MainActivity and finishes this screen.
 */
package com.example.ssc.inditube;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class Welcome extends AppCompatActivity {


    Thread t;
    private static final int MY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 200 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Permission();

    }
    public void welcome(){
        // Sleeping on a separate thread keeps the UI thread free while the splash shows. Any
        // exception, including an interrupt during the sleep, is swallowed, and the screen then
        // stays.
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Intent intent = new Intent(Welcome.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                }
            }
        });t.start();
    }
    public void Permission(){
        String[] permissions = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE};
        // Only read access decides whether to ask. Once it is granted, welcome() runs with no
        // request at all.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under request code 200.
            ActivityCompat.requestPermissions(this, permissions,
                    MY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
        }else {
            welcome();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE:
                // Both grant and denial continue to welcome(), so the app starts either way. Only
                // the toast differs, and it depends on the storage result alone.
                if (grantResults.length > 2
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // This branch needs at least three results and a grant at index 2, the third
                    // requested permission, WRITE_EXTERNAL_STORAGE. An empty result, as from a
                    // cancelled request, lands in the else branch.
                    Toast.makeText(Welcome.this, "Permission guranted", Toast.LENGTH_LONG).show();
                    welcome();
                } else {
                    Toast.makeText(Welcome.this, "Permission decline", Toast.LENGTH_SHORT).show();
                    welcome();
                }
                return;
            default: break;
        }
    }
}
