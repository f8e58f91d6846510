/*
 * Drives the recordings tab. Each test launches the app and records a, b and c, one second each,
 * dated 3, 1 and 2 days past the epoch, so newest-first order lists a, c, b. The tests cover
 * loading rows and the empty state, sorting through the menu's dialog and keeping that choice
 * across a relaunch, RecordingsAdapter.sort on hand-made records, the rename and delete dialogs,
 * and delete all. Rows are read through Steps.row, which first lays the list out at 320 by 400.
 */
package com.pridetix.dictaphone;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridetix.dictaphone.Adapters.RecordingsAdapter;
import com.pridetix.dictaphone.models.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pridetix.dictaphone.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private MainActivity activity;
    private File a, b, c;

    @Before
    public void start() throws Exception {
        activity = Launch.start();
        a = recording("a.3gpp", 1, 3 * DAY);
        b = recording("b.3gpp", 1, 1 * DAY);
        c = recording("c.3gpp", 1, 2 * DAY);
    }

    private View row(int position) {
        return Steps.row(activity, position);
    }

    /**
     * Reads the name at every position, so all rows must fit the laid-out area: an off-screen
     * position has no holder.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.nameTV)).getText().toString());
        }
        return names;
    }

    /**
     * The rename dialog's custom panel holds the name field as its first child.
     */
    private EditText nameField() {
        return (EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /**
     * Opens the sort dialog from the menu item, clicks entry choice, then idles so the reordered
     * list is bound.
     */
    private void sortBy(int choice) {
        activity.onOptionsItemSelected(activity.sort);
        shadowOf(dialog().getListView()).performItemClick(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheFilesNewestFirstWithLoadingRowsAndTheEmptyTextWithoutFiles() throws Exception {
        // A record marked loading in recordsLoading is listed before the files and has no edit
        // button.
        Record joining = new Record();
        joining.setName("joining");
        joining.setLoading(true);
        activity.recordsLoading.add(joining);
        chooseTab(activity, 1);
        assertEquals(Arrays.asList("joining", "a.3gpp", "c.3gpp", "b.3gpp"), rows());
        assertNull(row(0).findViewById(R.id.edit));
        assertEquals(((TextView) row(1).findViewById(R.id.dateTextView)).getText().toString(), activity.adapter.recordings.get(1).getDate());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());
        assertTrue(activity.deleteAll.isEnabled());

        // After RecordLoader.clearRecordings and a tab round trip, the list is empty even though
        // a, b and c remain on disk. Delete all is disabled, and its icon alpha drops to 64 of
        // 255.
        activity.recordsLoading.clear();
        RecordLoader.clearRecordings();
        chooseTab(activity, 0);
        chooseTab(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
        assertFalse(activity.deleteAll.isEnabled());
        assertEquals(64, activity.deleteAll.getIcon().getAlpha());
    }

    @Test
    public void sortChoiceReordersTheListAndIsKeptForTheNextLaunch() throws Exception {
        chooseTab(activity, 1);
        // Choice 0 sorts by name ascending; choice 2 gives b, c, a, oldest date first.
        sortBy(0);
        assertEquals(Arrays.asList("a.3gpp", "b.3gpp", "c.3gpp"), rows());
        sortBy(2);
        assertEquals(Arrays.asList("b.3gpp", "c.3gpp", "a.3gpp"), rows());

        // A fresh launch still lists b, c, a, so the choice outlives the activity.
        activity = Launch.start();
        chooseTab(activity, 1);
        assertEquals(Arrays.asList("b.3gpp", "c.3gpp", "a.3gpp"), rows());
    }

    @Test
    public void sortRulesOrderByNameAndByDate() {
        List<Record> records = new ArrayList<>();
        // c has the last name but the earliest date, so name order and date order differ.
        for (String[] nameAndDate : new String[][]{{"b", "2024-01-02 10:00:00"}, {"a", "2024-01-02 09:00:00"}, {"c", "2023-12-31 23:59:59"}}) {
            Record record = new Record();
            record.setName(nameAndDate[0]);
            record.setDate(nameAndDate[1]);
            records.add(record);
        }
        // sort reorders this same list, since the checks read records itself. By ordinal, the
        // expected orders are name ascending, name descending, date ascending and date descending.
        RecordingsAdapter adapter = new RecordingsAdapter(activity, records, null);
        String[][] expected = {{"a", "b", "c"}, {"c", "b", "a"}, {"c", "a", "b"}, {"b", "a", "c"}};
        for (RecordingsAdapter.SortTypes type : RecordingsAdapter.SortTypes.values()) {
            adapter.sort(type);
            List<String> names = new ArrayList<>();
            for (Record record : records) names.add(record.getName());
            assertEquals(type.name(), Arrays.asList(expected[type.ordinal()]), names);
        }
    }

    @Test
    public void renameAsksAgainForAnEmptyNameThenRenamesTheFileAndTheRow() throws Exception {
        chooseTab(activity, 1);
        row(0).findViewById(R.id.edit).performClick();
        EditText field = nameField();
        assertEquals("a", field.getText().toString());
        field.setText("");
        // An empty name brings up a dialog titled emptyNameDialog, and its positive button returns
        // to the rename dialog with the old name again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.emptyNameDialog), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        field = nameField();
        assertEquals("a", field.getText().toString());
        field.setText("interview");
        press(DialogInterface.BUTTON_POSITIVE);

        File renamed = new File(folder(), "interview.3gpp");
        assertTrue(renamed.exists());
        assertFalse(a.exists());
        assertEquals("interview.3gpp", rows().get(0));

        // Deleting the renamed row removes interview.3gpp, so the row's record points at the new
        // path.
        row(0).findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
    }

    @Test
    public void deleteOneAsksThenRemovesTheFileAndRowAndClearsThePlayerWhenItPlaysIt() throws Exception {
        // Keeping a and adding d, dated one day, makes the rows a, d.
        b.delete();
        c.delete();
        recording("d.3gpp", 1, DAY);
        chooseTab(activity, 1);
        TextView playerName = activity.findViewById(R.id.name);
        row(0).performClick();
        assertEquals("a.3gpp", playerName.getText().toString());

        row(0).findViewById(R.id.delete).performClick();
        // The message is deleteMessage followed by the file name and a closing quote.
        assertEquals(activity.getString(R.string.deleteMessage) + "a.3gpp\"", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(Arrays.asList("d.3gpp"), rows());
        // Deleting the record that is playing clears Player's current record and puts the name
        // hint back. One row remains, so the empty text stays hidden.
        assertNull(Player.getCurRecord());
        assertEquals(activity.getString(R.string.nameHint), playerName.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());

        row(0).findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, folder().listFiles(File::isFile).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void deleteAllAsksThenRemovesEveryFileAndClearsThePlayer() throws Exception {
        chooseTab(activity, 1);
        // Row 1 is played first, so delete all must also clear the player, whose length text
        // returns to 0:00.
        row(1).performClick();
        activity.onOptionsItemSelected(activity.deleteAll);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, folder().listFiles(File::isFile).length);
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
        assertFalse(activity.deleteAll.isEnabled());
        assertEquals(64, activity.deleteAll.getIcon().getAlpha());
        assertNull(Player.getCurRecord());
        assertEquals("0:00", ((TextView) activity.findViewById(R.id.fullTime)).getText().toString());
    }

    @Test
    public void deleteAllEmptiesTheListWhenTheFolderIsAlreadyGone() throws Exception {
        chooseTab(activity, 1);
        activity.onOptionsItemSelected(activity.deleteAll);
        // The folder is removed while the dialog is open; confirming must still empty the list.
        for (File file : folder().listFiles()) file.delete();
        folder().delete();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.adapter.getItemCount());
    }
}
