/*
 * Drives a two-tab voice recorder screen. The first tab records, pauses, cancels or saves audio
 * through MediaUser and Saver, and the second lists saved records through RecordingsAdapter and
 * hands them to Player. Recording starts only once both microphone and storage permissions are
 * held, and they are asked for one at a time. A Timer ticks once a second and posts the elapsed
 * time to the screen. isStart marks whether the next start begins a new session, isRecording
 * whether a segment is running now, and the chosen sort order is kept in preferences and reapplied
 * each time the list is rebuilt.
 */
package com.pridetix.dictaphone;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridetix.dictaphone.Adapters.RecordingsAdapter;
import com.pridetix.dictaphone.Asyncs.Saver;
import com.pridetix.dictaphone.models.Record;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements OnClickListener {

	public ImageButton cancel;
	public TextView hintTV;
	public TextView timeTV;
	public ImageButton done;
	public RelativeLayout record;
	public ImageView recordIcon;
	private EditText editText;
	private static final String SORT_TYPE_TAG = "Sort_type";
	/**
	 * Static reference set in initFields so other classes can reach the current screen; it is
	 * replaced each time an activity instance is created.
	 */
	public static MainActivity _this;
	/**
	 * These stay null until onCreateOptionsMenu runs, yet the tab listener, initRecordings and the
	 * delete dialog call them directly.
	 */
	MenuItem sort,deleteAll;
	TextView emptyText;
	RecyclerView recyclerView;
	RecordingsAdapter adapter;
	/**
	 * Records held by this screen apart from the loaded list; sort adds them back to the adapter
	 * after every reorder.
	 */
	public List<Record> recordsLoading;
	SharedPreferences sPref;

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initFields must come first, since the tab listener's initRecordings uses the views it
		// looks up.
		initFields();
		initTabs();
		initRecorder();
	}

	private void initFields(){
		recyclerView = findViewById(R.id.recordRecycler);
		emptyText = findViewById(R.id.emptyText);
		recordsLoading = new ArrayList<>();
		_this = this;
		// Player's controls are static fields filled from this layout, so Player works on
		// whichever activity ran initFields last.
		Player.play = findViewById(R.id.play);
		Player.next = findViewById(R.id.next);
		Player.previous = findViewById(R.id.previous);
		Player.playerSeekBar = findViewById(R.id.seekBar);
		Player.curTime = findViewById(R.id.curTime);
		Player.fullTime = findViewById(R.id.fullTime);
		Player.playIcon = findViewById(R.id.playIcon);
		Player.name = findViewById(R.id.name);
	}

	private void initTabs(){
		TabHost tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");

		tabSpec.setIndicator(getString(R.string.record));
		tabSpec.setContent(R.id.tab1);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tag2");
		tabSpec.setIndicator(getString(R.string.recordings));
		tabSpec.setContent(R.id.tab2);
		tabHost.addTab(tabSpec);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The records tab is reloaded on each switch to it, and the sort and delete-all
				// items show only while it is open.
				if (tabId.equals("tag2")) {
					initRecordings();
					sort.setVisible(true);
					deleteAll.setVisible(true);
				} else {
					sort.setVisible(false);
					deleteAll.setVisible(false);
				}
			}
		});
	}

	public void initRecordings(){
		List<Record> records = RecordLoader.loadRecords();

		if (records.size() > 0) {
			emptyText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// A new adapter is built on every non-empty load, replacing the one from the previous
			// visit.
			adapter = new RecordingsAdapter(this, records, emptyText);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);

			// Reapplies the saved order; with nothing saved getSortType returns 3, which sort maps
			// to dateDESC.
			sort(getSortType());

			deleteAll.setEnabled(true);
			// Alpha 255 shows the icon at full strength; the empty branch uses 64, about a
			// quarter, to grey it out while there is nothing to delete.
			deleteAll.getIcon().setAlpha(255);
		}else {
			emptyText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			deleteAll.setEnabled(false);
			deleteAll.getIcon().setAlpha(64);
		}

		// On an empty load adapter keeps its previous value, null before any non-empty load, and
		// that is what Player.init receives.
		Player.recordings = records;
		Player.init(this,adapter);
	}

	private void initRecorder(){
		hintTV = findViewById(R.id.hintText);
		timeTV = findViewById(R.id.timer);

		record = findViewById(R.id.record);
		record.setOnClickListener(this);
		recordIcon = findViewById(R.id.recordIcon);

		cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		done = findViewById(R.id.done);
		done.setOnClickListener(this);

		editText = findViewById(R.id.nameEditText);
	}

	boolean isRecording = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record:
				StartAppAd.showAd(this);
				// The record button toggles: while recording it pauses the segment and timer but
				// leaves isStart false, so the next tap resumes the same session instead of
				// starting over.
				if (isRecording) {
					recordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
					pauseTimer();
					MediaUser.recordStop();
					hintTV.setText(R.string.recordPause);
					isRecording = false;
				} else {
					// Audio (request code 0) is checked before storage (code 1); one request is
					// made per tap, and startRecording runs only when both are already held.
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
					} else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					} else {
						startRecording();
					}
				}
				break;
			case R.id.cancel:
				StartAppAd.showAd(this);
				recordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
				// Cancel ends the session: isStart returns to true so the next start empties the
				// merge folder again, and the timer and its text go back to zero.
				MediaUser.recordDelete();
				stopTimer();
				setVisibilityForControls(false);
				isStart = true;
				isRecording = false;
				timeTV.setText("0:00:00");
				break;
			case R.id.done:
				StartAppAd.showAd(this);
				recordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
				// The typed name goes to Saver, and the controls are reset right away without
				// waiting for it.
				Saver saver = new Saver();
				saver.execute(editText.getText().toString());
				stopTimer();
				setVisibilityForControls(false);
				isStart = true;
				isRecording = false;
				timeTV.setText("0:00:00");
				hintTV.setText(R.string.recordEnd);
				break;
		}
	}

	/**
	 * Starts a segment, on a record tap or once the permissions are granted.
	 */
	private void startRecording(){
		recordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
		// Only the first segment of a session shows cancel and done and empties the merge folder
		// on external storage, so files from an earlier session are not mixed in; resumes after a
		// pause skip this block.
		if (isStart) {
			setVisibilityForControls(true);
			isStart = !isStart;
			File dir = new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File targetDir = new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/ForMerge/");
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			List<File> files = RecordLoader.listFiles(new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/ForMerge/"));
			for (File file : files) {
				file.delete();
			}
		}
		// A segment that cannot start (no storage, microphone busy) leaves the screen paused.
		if (!MediaUser.recordStart()) {
			recordIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
			return;
		}
		// The timer starts only after MediaUser.recordStart reports success, so a failed start
		// leaves no ticks running.
		startTimer();
		hintTV.setText(R.string.recording);
		isRecording = true;
	}

	private void setVisibilityForControls(boolean isVisible){
		cancel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		done.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 0 is RECORD_AUDIO and 1 is WRITE_EXTERNAL_STORAGE. Once audio is granted,
		// the storage request follows. Once storage is granted too, recording starts.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		} else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startRecording();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps ticks from posting text to this destroyed activity's views; timer
		// is still null if recording never started.
		if (timer != null) timer.cancel();
		MediaUser.destroy();
	}

	Timer timer;
	int time;
	boolean isStart = true;
	private void startTimer(){
		// A fresh Timer is made on each start because a cancelled java.util.Timer cannot schedule
		// new tasks.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs off the UI thread, so the text is posted back with runOnUiThread.
				// The first tick comes a second after the start, as each later one does.
				final String time = getTime(++MainActivity.this.time);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timeTV.setText(time);
					}
				});
			}
		},1000,1000);
	}

	private void pauseTimer(){
		// Pausing cancels the ticks but leaves time unchanged, so a resume keeps counting from the
		// same second.
		timer.cancel();
	}

	private void stopTimer(){
		hintTV.setText(R.string.recordPause);
		// Resetting the count makes the next session's first tick show 0:00:01.
		time = 0;
		if (timer != null) timer.cancel();
	}

	private String getTime(int t){
		String time = "";
		// Splits seconds into h:mm:ss with hours unpadded; for example 3725 gives hours 1, minutes
		// 125 / 60 = 2, seconds 5, so "1:02:05".
		int hours =  t / 3600;
		int minutes = (t - hours * 3600) / 60;
		int seconds = t - hours * 3600 - minutes * 60;
		time += hours + ":";
		if (minutes < 10){
			time += "0" + minutes + ":";
		}else {
			time += minutes + ":";
		}
		if (seconds < 10){
			time += "0" + seconds;
		}else {
			time += seconds;
		}

		return time;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu){
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu,menu);
		sort=menu.findItem(R.id.sort);
		// Both items start hidden because the record tab is shown first; onTabChanged shows them
		// on the records tab.
		sort.setVisible(false);
		deleteAll=menu.findItem(R.id.deleteAll);
		deleteAll.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.sort:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.sortBy);
				// The position passed as which follows this list: 0 name ascending, 1 name
				// descending, 2 date ascending, 3 date descending, matching the cases in sort.
				builder.setItems(new String[]{getString(R.string.nameASC), getString(R.string.nameDESC), getString(R.string.dateASC), getString(R.string.dateDESC)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sort(which);
						// Stored after sorting so the choice is reapplied the next time
						// initRecordings rebuilds the list.
						saveSortType(which);
					}
				});
				builder.show();
				break;
			case R.id.deleteAll:
				showDeleteDialog();
		}
		return true;
	}

	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.deleteAllMessage);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After RecordLoader.clearRecordings, the adapter, the empty text, the greyed and
				// disabled menu item and Player are all brought in line with an empty list.
				RecordLoader.clearRecordings();
				adapter.deleteAll();
				emptyText.setVisibility(View.VISIBLE);
				deleteAll.getIcon().setAlpha(64);
				deleteAll.setEnabled(false);
				Player.clear();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	void sort(int type){
		RecordingsAdapter.SortTypes sortType;
		switch (type){
			case 0:
				sortType = RecordingsAdapter.SortTypes.nameASC;
				break;
			case 1:
				sortType = RecordingsAdapter.SortTypes.nameDESC;
				break;
			case 2:
				sortType = RecordingsAdapter.SortTypes.dateASC;
				break;
			case 3:
				sortType = RecordingsAdapter.SortTypes.dateDESC;
				break;
			// Any index outside 0..3 leaves the list unchanged.
			default:
				return;
		}
		// Before any non-empty load adapter is null, so a choice made then is only stored and
		// applied on the next load.
		if (adapter != null) {
			adapter.sort(sortType);
			// recordsLoading is added back after the reorder, then the whole list is redrawn.
			adapter.addLoadingRecords(recordsLoading);
			adapter.notifyDataSetChanged();
		}
	}

	void saveSortType(int type) {
		// getPreferences returns a file private to this activity, so the sort choice is not shared
		// with other activities.
		sPref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt(SORT_TYPE_TAG, type);
		ed.apply();
	}

	int getSortType(){
		sPref = getPreferences(MODE_PRIVATE);
		// 3, date descending, is the order used until the user picks one.
		return sPref.getInt(SORT_TYPE_TAG, 3);
	}
}
