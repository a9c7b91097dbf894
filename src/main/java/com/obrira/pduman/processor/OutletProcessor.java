/*
 * Maps outlet beans to and from rows behind the outlet content URI, doing every read and write
 * through the app's content resolver. Reads return CursorLoaders filtered by pdu id or by outlet
 * id, and fromCursor turns the current cursor row into an OutletBean. Writes either go one row at
 * a time or are gathered into ContentProviderOperation lists and sent in a single applyBatch call,
 * whose failures are printed and not passed to the caller. On insert, the pdu column comes from
 * the PduBean, not from the outlet bean.
 */
package com.obrira.pduman.processor;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;

import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.database.contract.OutletContract;
import com.obrira.pduman.provider.Contract;

import java.util.ArrayList;
import java.util.List;

public class OutletProcessor {

    /**
     * Holds the application context taken in the constructor, so this object keeps no Activity or
     * Service context alive.
     */
    private Context mContext;


    public OutletProcessor(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Get all outlets belonging to pdu.
     */
    public CursorLoader getCursorLoader(PduBean pdu) {
        // The pdu id is passed as a bound argument. For pdu id 7 this selects the rows where pdu =
        // "7".
        String selection = OutletContract.COLUMN_NAME_PDU + " = ?";
        String[] selectionArgs = {String.valueOf(pdu.getId())};

        return new CursorLoader(mContext, Contract.Outlet.CONTENT_URI, null,
                selection, selectionArgs, null);
    }

    /**
     * Get specific outlet.
     */
    public CursorLoader getCursorLoader(OutletBean outlet) {
        // Matches at most one row, since _ID is the primary key.
        String selection = OutletContract._ID + " = ?";
        String[] selectionArgs = {String.valueOf(outlet.getId())};

        return new CursorLoader(mContext, Contract.Outlet.CONTENT_URI, null,
                selection, selectionArgs, null);
    }

    /**
     * Insert single record.
     */
    public void insert(PduBean pdu, OutletBean outlet) {
        ContentValues values = new ContentValues();
        values.put(OutletContract.COLUMN_NAME_NUMBER, outlet.getNumber());
        // The pdu column comes from pdu.getId(), so the pdu must already have its database id. _ID
        // is left out and the table assigns it.
        values.put(OutletContract.COLUMN_NAME_PDU, pdu.getId());
        values.put(OutletContract.COLUMN_NAME_NAME, outlet.getName());
        values.put(OutletContract.COLUMN_NAME_STATUS, outlet.getStatus());
        values.put(OutletContract.COLUMN_NAME_ON_TIME, outlet.getOnTime());
        values.put(OutletContract.COLUMN_NAME_OFF_TIME, outlet.getOffTime());
        values.put(OutletContract.COLUMN_NAME_REBOOT_DURATION, outlet.getRebootDuration());

        mContext.getContentResolver().insert(Contract.Outlet.CONTENT_URI, values);
    }

    /**
     * Insert outlets, deleting the pdu's existing outlets first if deleteFlag is set.
     */
    public void bulkInsert(PduBean pdu, List<OutletBean> outlets, boolean deleteFlag) {
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
        ContentProviderOperation deleteOperation = null;
        // With deleteFlag set, the delete is placed first in the batch. applyBatch runs operations
        // in list order, so the pdu's old outlets are removed before the new ones are inserted.
        if (deleteFlag) {
            String selection = OutletContract.COLUMN_NAME_PDU + " = ?";
            String[] selectionArgs = {String.valueOf(pdu.getId())};
            deleteOperation = ContentProviderOperation.newDelete(Contract.Outlet.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .build();
        }
        if (deleteOperation != null) {
            batchOperation.add(deleteOperation);
        }
        // An empty list with deleteFlag set still sends the delete, which leaves the pdu with no
        // outlets. With deleteFlag clear, an empty list sends an empty batch.
        for (OutletBean outlet : outlets) {
            ContentValues values = new ContentValues();
            values.put(OutletContract.COLUMN_NAME_NUMBER, outlet.getNumber());
            values.put(OutletContract.COLUMN_NAME_PDU, pdu.getId());
            values.put(OutletContract.COLUMN_NAME_NAME, outlet.getName());
            values.put(OutletContract.COLUMN_NAME_STATUS, outlet.getStatus());
            values.put(OutletContract.COLUMN_NAME_ON_TIME, outlet.getOnTime());
            values.put(OutletContract.COLUMN_NAME_OFF_TIME, outlet.getOffTime());
            values.put(OutletContract.COLUMN_NAME_REBOOT_DURATION, outlet.getRebootDuration());
            ContentProviderOperation operation = ContentProviderOperation.newInsert(Contract.Outlet.CONTENT_URI)
                    .withValues(values)
                    .build();
            batchOperation.add(operation);
        }
        try {
            // Errors from the provider are only printed, so callers get no sign that some or all
            // of the operations did not apply.
            mContext.getContentResolver().applyBatch(Contract.AUTHORITY, batchOperation);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update the given outlet records.
     */
    public void bulkUpdate(PduBean pdu, List<OutletBean> outlets) {
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
        for (OutletBean outlet : outlets) {
            ContentValues values = new ContentValues();
            values.put(OutletContract.COLUMN_NAME_NUMBER, outlet.getNumber());
            // Each update also rewrites the pdu column, so passing a different pdu here moves the
            // outlet to that pdu.
            values.put(OutletContract.COLUMN_NAME_PDU, pdu.getId());
            values.put(OutletContract.COLUMN_NAME_NAME, outlet.getName());
            values.put(OutletContract.COLUMN_NAME_STATUS, outlet.getStatus());
            values.put(OutletContract.COLUMN_NAME_ON_TIME, outlet.getOnTime());
            values.put(OutletContract.COLUMN_NAME_OFF_TIME, outlet.getOffTime());
            values.put(OutletContract.COLUMN_NAME_REBOOT_DURATION, outlet.getRebootDuration());
            // Rows are matched by the outlet's own id. An outlet whose id matches no row changes
            // nothing and raises no error.
            String selection = OutletContract._ID + " = ?";
            String[] selectionArgs = {String.valueOf(outlet.getId())};
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(Contract.Outlet.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .withValues(values)
                    .build();
            batchOperation.add(operation);
        }
        try {
            mContext.getContentResolver().applyBatch(Contract.AUTHORITY, batchOperation);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete outlet.
     */
    public void delete(OutletBean outlet) {
        String selection = OutletContract._ID + " = ?";
        String[] selectionArgs = {String.valueOf(outlet.getId())};
        mContext.getContentResolver().delete(Contract.Outlet.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Update single outlet record.
     */
    public void update(OutletBean outlet, OutletBean updatedOutlet) {
        // The row is found by the old outlet's id. The pdu column is not written, so the outlet
        // stays with its pdu while its number, name, status and times take updatedOutlet's values.
        String selection = OutletContract._ID + " = ?";
        String[] selectionArgs = {String.valueOf(outlet.getId())};
        ContentValues values = new ContentValues();
        values.put(OutletContract.COLUMN_NAME_NUMBER, updatedOutlet.getNumber());
        values.put(OutletContract.COLUMN_NAME_NAME, updatedOutlet.getName());
        values.put(OutletContract.COLUMN_NAME_STATUS, updatedOutlet.getStatus());
        values.put(OutletContract.COLUMN_NAME_ON_TIME, updatedOutlet.getOnTime());
        values.put(OutletContract.COLUMN_NAME_OFF_TIME, updatedOutlet.getOffTime());
        values.put(OutletContract.COLUMN_NAME_REBOOT_DURATION, updatedOutlet.getRebootDuration());

        mContext.getContentResolver().update(Contract.Outlet.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Convert cursor to outlet.
     */
    public OutletBean fromCursor(Cursor data) {
        OutletBean bean = null;

        // Reads the row the cursor is already on and does not move the cursor, so callers must
        // position it first, for example with moveToFirst. A null or empty cursor yields null.
        if ((data != null) && (data.getCount() > 0)) {
            long id = data.getLong(data.getColumnIndex(OutletContract._ID));
            String name = data.getString(data.getColumnIndex(OutletContract.COLUMN_NAME_NAME));
            int status = data.getInt(data.getColumnIndex(OutletContract.COLUMN_NAME_STATUS));
            int number = data.getInt(data.getColumnIndex(OutletContract.COLUMN_NAME_NUMBER));
            int on_time = data.getInt(data.getColumnIndex(OutletContract.COLUMN_NAME_ON_TIME));
            int off_time = data.getInt(data.getColumnIndex(OutletContract.COLUMN_NAME_OFF_TIME));
            int reboot_duration = data.getInt(data.getColumnIndex(OutletContract.COLUMN_NAME_REBOOT_DURATION));

            // Only the columns read above are set. The pdu id is not copied into the bean.
            bean = new OutletBean();
            bean.setId(id);
            bean.setName(name);
            bean.setStatus(status);
            bean.setNumber(number);
            bean.setOnTime(on_time);
            bean.setOffTime(off_time);
            bean.setRebootDuration(reboot_duration);
        }
        return bean;
    }
}
