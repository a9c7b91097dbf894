/*
 * Shows every row of the pdu table through a CursorLoader on Contract.Pdu.CONTENT_URI, so the list
 * reloads whenever the provider notifies that uri. The adapter starts with no cursor and gets one
 * in onLoadFinished. A tap moves that cursor to the row, turns it into a PduBean with
 * PduProcessor.fromCursor and passes it to the hosting activity, which must implement
 * OnItemSelectedListener or the cast fails. The options menu adds an item that opens
 * AddPduActivity.
 */
package com.obrira.pduman.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.obrira.pduman.R;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.database.contract.PduContract;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.provider.Contract;

/**
 * Lists the stored PDUs; a tap hands the PDU to the host's OnItemSelectedListener.
 */
public class PduListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter mAdapter;

    public static PduListFragment newInstance() {
        PduListFragment fragment = new PduListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two-line rows show the name above the ip; the activated layout highlights the row that
        // single-choice mode marks.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_2, null,
                new String[]{PduContract.COLUMN_NAME_NAME, PduContract.COLUMN_NAME_IP},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(mAdapter);
        // Single choice keeps at most one row marked, which setPosition relies on.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        setPosition(position);
        Cursor cursor = mAdapter.getCursor();
        // fromCursor reads whichever row the shared cursor is on, so the move must come first.
        cursor.moveToPosition(position);
        ((OnItemSelectedListener) getActivity()).onItemSelected(new PduProcessor(getActivity()).fromCursor(cursor));
    }

    /**
     * Marks the row as selected; ListView.INVALID_POSITION clears the selection.
     */
    public void setPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().clearChoices();
            // requestLayout makes the rows redraw so the cleared highlight disappears.
            getListView().requestLayout();
        } else {
            getListView().setItemChecked(position, true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pdu_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(getActivity(), AddPduActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order load all columns of all rows, in no set order.
        return new CursorLoader(getActivity(), Contract.Pdu.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it, so the adapter never reads a closed
        // cursor.
        mAdapter.swapCursor(null);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(PduBean pdu);
    }
}
