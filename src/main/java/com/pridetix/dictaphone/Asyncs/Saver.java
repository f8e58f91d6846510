/*
 * Saves a recording through MediaUser.recordSave, passing it the first argument, on a background
 * thread, then has MainActivity._this reload its recordings on the UI thread.
 */
package com.pridetix.dictaphone.Asyncs;

import android.os.AsyncTask;

import com.pridetix.dictaphone.MainActivity;
import com.pridetix.dictaphone.MediaUser;

public class Saver extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... strings) {
        MediaUser.recordSave(strings[0]);
        MainActivity._this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity._this.initRecordings();
            }
        });
        return null;
    }

}
