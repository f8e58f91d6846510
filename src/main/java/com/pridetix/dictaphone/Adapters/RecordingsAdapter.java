/*
 * Shows a list of Record objects in a RecyclerView, inflating one of two layouts depending on
 * whether each record is still loading. On loaded rows, a tap passes the record to Player.play.
 * The edit button opens a rename dialog that moves the file on external storage and updates the
 * record. The delete button opens a confirmation that removes the file and the entry, and shows
 * emptyText once the list is empty. Every bound holder is kept in viewHolders so that selectHolder
 * and clearHolders can recolor the cards. Neither sort nor addLoadingRecords notifies the
 * RecyclerView, so the rows change only after a later notify.
 */
package com.pridetix.dictaphone.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridetix.dictaphone.Player;
import com.pridetix.dictaphone.R;
import com.pridetix.dictaphone.models.Record;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.ViewHolder> {

    /**
     * View types returned by getItemViewType, which onCreateViewHolder uses to pick the layout;
     * records whose isLoading is true get LOADING_ITEM.
     */
    private static final int LOADED_ITEM = 0;
    private static final int LOADING_ITEM = 1;

    /**
     * renameRecord joins this to the external storage root as root + FOLDER, so it carries both
     * slashes.
     */
    private static final String FOLDER = "/Involta.Dictophone/";
    /**
     * The constructor keeps the caller's list rather than a copy, so removals, sorts and prepends
     * here change that same list until deleteAll swaps in a new one.
     */
    public List<Record> recordings;
    private Context context;
    /**
     * Each holder bound in onBindViewHolder, once; clearHolders recolors them all and selectHolder
     * the one laid out at a position.
     */
    private List<ViewHolder> viewHolders;
    /**
     * Made visible by the delete dialog when the last record is removed; nothing in this adapter
     * hides it again.
     */
    private View emptyText;

    public RecordingsAdapter(Context context, List<Record> recordings, View emptyText) {
        this.recordings = recordings;
        this.context = context;
        this.emptyText = emptyText;
        viewHolders = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
        // The same ViewHolder serves both layouts, and onBindViewHolder sets the name and date for
        // both, so the loading layout needs those ids too.
        View view;
        if (viewType == LOADED_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recordings_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recordings_loadings_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Record record = recordings.get(position);

        holder.date.setText(record.getDate());
        holder.name.setText(recordings.get(position).getName());

        // Loading rows get no tap, edit or delete handling.
        if (getItemViewType(position) == LOADED_ITEM) {
            // Position is captured at bind time. Delete and rename both call notifyDataSetChanged,
            // so the rows rebind with their current positions.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Player.play(record);
                }
            });

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(position);
                }
            });
        }
        // Holders are recycled and bound again, so without this check the list would collect
        // duplicates.
        if (!viewHolders.contains(holder)) viewHolders.add(holder);
    }

    /**
     * indexOf matches by equals. A record not in the list leaves the current highlight untouched,
     * because clearHolders is not reached.
     */
    public void selectHolder(Record record) {
        int index = recordings.indexOf(record);
        if (index >= 0) {
            selectHolder(index);
        }
    }

    /**
     * Clears every card first so that only one row stays highlighted; a position with no card laid
     * out, such as one scrolled away, gets none.
     */
    public void selectHolder(int position) {
        clearHolders();
        for (ViewHolder holder : viewHolders) {
            // Compares the card's layout position, which is where it sits on screen right now.
            if (holder.getLayoutPosition() == position) {
                CardView cv = (CardView) holder.itemView;
                cv.setCardBackgroundColor(Color.parseColor("#d9dce0"));
            }
        }
    }

    /**
     * Resets every tracked holder, including ones since recycled to show other rows.
     */
    public void clearHolders() {
        for (ViewHolder holder : viewHolders) {
            CardView cv = (CardView) holder.itemView;
            cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    private void showRenameDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.editNameDialogTitle);
        final Record record = recordings.get(position);

        final EditText editText = new EditText(context);
        // The extension is stripped for editing and added back on OK. For example, "memo.3gpp"
        // shows as "memo", and typing "talk" renames the file to "talk.3gpp".
        editText.setText(record.getName().replace(".3gpp", ""));
        editText.setSingleLine(true);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 16dp to pixels for the screen density, used as the margin on all four sides.
        int mar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        lp.setMargins(mar, mar, mar, mar);
        editText.setLayoutParams(lp);

        builder.setView(editText);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry opens a notice whose OK reopens this dialog for the same
                // position. This repeats until a name is typed or the user cancels.
                if (editText.getText().length() > 0) {
                    renameRecord(position, editText.getText().toString() + ".3gpp");
                    notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    showEmptyNameDialog(position);
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create();
        builder.show();
    }

    private void showEmptyNameDialog(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.emptyNameDialog);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRenameDialog(position);
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout follows each record's own loading flag, so it changes when the row is next
        // bound.
        if (recordings.get(position).isLoading()) {
            return LOADING_ITEM;
        } else {
            return LOADED_ITEM;
        }
    }

    private void showDeleteDialog(final int position) {
        final Record record = recordings.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete);
        builder.setMessage(context.getString(R.string.deleteMessage) + record.getName() + "\"");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the record being deleted is the Player's current one, highlights are
                // cleared and Player.deleteCurRecord is called before the file goes.
                if (Player.getCurRecord() != null && Player.getCurRecord().equals(recordings.get(position))) {
                    clearHolders();
                    Player.deleteCurRecord();
                }
                File file = new File(record.getDataSource());
                // A missing file is skipped, and the entry is removed from the list whatever
                // delete returns.
                if (file.exists()) file.delete();
                recordings.remove(position);
                notifyDataSetChanged();
                if (recordings.size() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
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

    /**
     * Both paths are built from the storage folder and the record's current name, not from its
     * data source. Name and data source are then set to the new file whatever renameTo returns.
     * For example, FOLDER/memo.3gpp becomes FOLDER/talk.3gpp.
     */
    private void renameRecord(int position, String newName) {
        Record record = recordings.get(position);
        String pathname = Environment.getExternalStorageDirectory() + FOLDER;
        File fileFrom = new File(pathname, record.getName());
        File fileTo = new File(pathname, newName);
        fileFrom.renameTo(fileTo);
        record.setName(newName);
        record.setDataSource(fileTo.getPath());
    }

    /**
     * Replaces the reference instead of clearing, so the list given to the constructor keeps its
     * items; emptyText is not changed here.
     */
    public void deleteAll() {
        recordings = new ArrayList<>();
        notifyDataSetChanged();
    }

    public enum SortTypes {
        nameASC, nameDESC, dateASC, dateDESC
    }

    /**
     * Sorts recordings in place with Collections.sort. Name sorts use case-sensitive
     * String.compareTo. Date sorts parse the "yyyy-MM-dd HH:mm:ss" pattern and fall back to
     * comparing the raw strings when either date fails to parse.
     */
    public void sort(final SortTypes types) {
        Comparator<Record> comparator;
        switch (types) {
            case nameASC:
                comparator = new Comparator<Record>() {
                    @Override
                    public int compare(Record o1, Record o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                };
                break;
            case nameDESC:
                // The parameters are declared in swapped order, so the same o1-to-o2 comparison
                // yields descending name order.
                comparator = new Comparator<Record>() {
                    @Override
                    public int compare(Record o2, Record o1) {
                        return o1.getName().compareTo(o2.getName());
                    }
                };
                break;
            case dateASC:
                comparator = new Comparator<Record>() {
                    @Override
                    public int compare(Record o1, Record o2) {
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            return mSimpleDateFormat.parse(o1.getDate()).compareTo((mSimpleDateFormat.parse(o2.getDate())));
                        } catch (ParseException e) {
                            Log.e("Adapter sort:", e.getMessage());
                            return o1.getDate().compareTo(o2.getDate());
                        }
                    }
                };
                break;
            case dateDESC:
                comparator = new Comparator<Record>() {
                    @Override
                    public int compare(Record o1, Record o2) {
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date1 = mSimpleDateFormat.parse(o1.getDate());
                            // Comparing the second date to the first puts the newest first.
                            return mSimpleDateFormat.parse(o2.getDate()).compareTo(date1);
                        } catch (ParseException e) {
                            Log.e("Adapter sort:", e.getMessage());
                            return o2.getDate().compareTo(o1.getDate());
                        }
                    }
                };
                break;
            default:
                return;
        }
        Collections.sort(recordings, comparator);
    }

    /**
     * Prepends, so loading records appear at the top in the order given.
     */
    public void addLoadingRecords(List<Record> loadingRecords) {
        recordings.addAll(0, loadingRecords);
    }

    /**
     * Looks up the same four ids in either layout; edit and delete only get listeners for loaded
     * rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView date;
        private ImageView edit;
        private ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.nameTV);
            date = itemView.findViewById(R.id.dateTextView);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
        }
    }

}
