/*
 * Keeps a newest-first list of sent strings and shows it in a dialog from which one entry can be
 * picked again. addToHistory records messages only after setEnabled(true) has been called. A
 * repeated message moves to the front instead of appearing twice, and the list holds at most fifty
 * entries. The dialog's adapter reads this same list directly and hands a tapped entry to the
 * HistoryCallback.
 */
package de.pridaria.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.donate.ViewIds;

import java.util.ArrayList;

public class SendHistory {

    /**
     * Raw list of String entries, where index 0 is the newest.
     */
    private ArrayList history;
    /**
     * Starts false, so nothing is recorded until setEnabled(true) is called.
     */
    private boolean enabled;

    public SendHistory() {
        super();
        history = new ArrayList();
    }

    void addToHistory(String msg) {
        if(!enabled)
            return;
        // Removing an equal entry first keeps duplicates out, so re-sending "AT" just moves it to
        // index 0.
        history.remove(msg);
        // With 50 entries the oldest, at index 49, is dropped, so the add below leaves the size at
        // 50; if msg was a duplicate, the remove above already shrank the list and this does
        // nothing.
        if(history.size()==50)
            history.remove(49);
        history.add(0, msg);
    }

    boolean isHistoryEmpty()
    {
        return history.size() == 0;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void showHistoryDialog(Activity activity, HistoryCallback callback) {

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setId(ViewIds.historyList);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Send history");
        builder.setView(recyclerView);
        AlertDialog dialog = builder.create();
        // The adapter needs the dialog so a tap can dismiss it, which is why it is attached after
        // create() and before show().
        recyclerView.setAdapter(new HistoryAdapter(dialog, callback));
        dialog.show();
    }

    interface HistoryCallback {
        void onSelected(String selected);
    }

    public class HistoryAdapter extends RecyclerView.Adapter {
        AlertDialog dialog;
        HistoryCallback callback;

        HistoryAdapter(AlertDialog dialog, HistoryCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        public void selectItem(int item) {
            callback.onSelected((String) history.get(item));
        }

        @Override
        public int getItemCount() {
            return history.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindItem((HistoryViewHolder ) vh, position);
        }

        public void bindItem(HistoryViewHolder vh, int position) {
            vh.textView.setText((CharSequence) history.get(position));
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The platform one-line list item has a TextView as its root, which the holder's cast
            // relies on.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new HistoryViewHolder(view);
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView textView;

            HistoryViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The dialog closes before the callback receives the entry at the tapped position.
                dialog.dismiss();
                selectItem(getAdapterPosition());
            }
        }
    }

}
