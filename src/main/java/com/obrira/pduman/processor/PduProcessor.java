/*
 * Maps PduBean objects to and from rows behind the pdu content URI, using the app's content
 * resolver. Insert, update and delete each make one resolver call. bulkUpdate gathers one update
 * per pdu into a single applyBatch call, and query reads every row into a list. query passes each
 * row to fromCursor, which reads whatever row the cursor currently sits on, so only query moves
 * the cursor. Booleans are stored as 1 or 0.
 */
package com.obrira.pduman.processor;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;

import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.database.contract.PduContract;
import com.obrira.pduman.provider.Contract;

import java.util.ArrayList;
import java.util.List;

public class PduProcessor {
    /**
     * Application context from the constructor, used for every resolver call and every
     * CursorLoader.
     */
    private Context mContext;

    public PduProcessor(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Get specific pdu.
     */
    public CursorLoader getCursorLoader(long id) {
        // Selects by primary key, so the loader yields at most one row. For id 7 the bound
        // argument is the string "7".
        String selection = PduContract._ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        return new CursorLoader(mContext, Contract.Pdu.CONTENT_URI, null,
                selection, selectionArgs, null);
    }

    /**
     * Insert single record
     */
    public void insert(PduBean pdu) {
        // _ID is not set, so the table assigns the next id. The Uri that insert returns is
        // dropped, so the bean's id is not updated from the new row.
        ContentValues values = new ContentValues();
        values.put(PduContract.COLUMN_NAME_NAME, pdu.getName());
        values.put(PduContract.COLUMN_NAME_IP, pdu.getIp());
        values.put(PduContract.COLUMN_NAME_PORT, pdu.getPort());
        values.put(PduContract.COLUMN_NAME_COMMUNITY, pdu.getCommunity());
        values.put(PduContract.COLUMN_NAME_VERSION, pdu.getVersion());
        values.put(PduContract.COLUMN_NAME_COLOR, pdu.getColor());
        values.put(PduContract.COLUMN_NAME_SERIAL_NUMBER, pdu.getSerialNumber());
        values.put(PduContract.COLUMN_NAME_MODEL_NUMBER, pdu.getModelNumber());
        values.put(PduContract.COLUMN_NAME_OUTLET_NUMBER, pdu.getOutletNumber());
        values.put(PduContract.COLUMN_NAME_CURRENT_LOAD, pdu.getCurrentLoad());
        values.put(PduContract.COLUMN_NAME_NEAR_OVERLOAD, pdu.getNearOverLoad());
        values.put(PduContract.COLUMN_NAME_OVERLOAD, pdu.getOverLoad());
        values.put(PduContract.COLUMN_NAME_IS_ONLINE, pdu.isOnline()?1:0);
        values.put(PduContract.COLUMN_NAME_IS_CHECKED, pdu.isChecked()?1:0);
        mContext.getContentResolver().insert(Contract.Pdu.CONTENT_URI, values);
    }

    /**
     * Delete pdu.
     */
    public void delete(PduBean pdu) {
        // Removes only the row with this pdu's id. Outlet rows that reference it go only through
        // the outlet table's cascade rule, not through this method.
        String selection = PduContract._ID + " = ?";
        String[] selectionArgs = {String.valueOf(pdu.getId())};
        mContext.getContentResolver().delete(Contract.Pdu.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * update pdu.
     */
    public void update(PduBean pdu, PduBean updatedPdu) {
        // The row is chosen by pdu's id, while every stored column except _ID takes updatedPdu's
        // values. pdu and updatedPdu may differ in any field except the id used to find the row.
        String selection = PduContract._ID + " = ?";
        String[] selectionArgs = {String.valueOf(pdu.getId())};
        ContentValues values = new ContentValues();
        values.put(PduContract.COLUMN_NAME_NAME, updatedPdu.getName());
        values.put(PduContract.COLUMN_NAME_IP, updatedPdu.getIp());
        values.put(PduContract.COLUMN_NAME_PORT, updatedPdu.getPort());
        values.put(PduContract.COLUMN_NAME_COMMUNITY, updatedPdu.getCommunity());
        values.put(PduContract.COLUMN_NAME_VERSION, updatedPdu.getVersion());
        values.put(PduContract.COLUMN_NAME_COLOR, updatedPdu.getColor());
        values.put(PduContract.COLUMN_NAME_SERIAL_NUMBER, updatedPdu.getSerialNumber());
        values.put(PduContract.COLUMN_NAME_MODEL_NUMBER, updatedPdu.getModelNumber());
        values.put(PduContract.COLUMN_NAME_OUTLET_NUMBER, updatedPdu.getOutletNumber());
        values.put(PduContract.COLUMN_NAME_CURRENT_LOAD, updatedPdu.getCurrentLoad());
        values.put(PduContract.COLUMN_NAME_NEAR_OVERLOAD, updatedPdu.getNearOverLoad());
        values.put(PduContract.COLUMN_NAME_OVERLOAD, updatedPdu.getOverLoad());
        values.put(PduContract.COLUMN_NAME_IS_ONLINE, updatedPdu.isOnline()?1:0);
        values.put(PduContract.COLUMN_NAME_IS_CHECKED, updatedPdu.isChecked()?1:0);
        mContext.getContentResolver().update(Contract.Pdu.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Update multiple records.
     */
    public void bulkUpdate(List<PduBean> pdus) {
        // One update per bean, each matched by that bean's own id, all sent in one applyBatch
        // call. An empty list sends an empty batch, and a bean whose id matches no row changes
        // nothing.
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
        for (PduBean pdu : pdus) {
            ContentValues values = new ContentValues();
            values.put(PduContract.COLUMN_NAME_NAME, pdu.getName());
            values.put(PduContract.COLUMN_NAME_IP, pdu.getIp());
            values.put(PduContract.COLUMN_NAME_PORT, pdu.getPort());
            values.put(PduContract.COLUMN_NAME_COMMUNITY, pdu.getCommunity());
            values.put(PduContract.COLUMN_NAME_VERSION, pdu.getVersion());
            values.put(PduContract.COLUMN_NAME_COLOR, pdu.getColor());
            values.put(PduContract.COLUMN_NAME_SERIAL_NUMBER, pdu.getSerialNumber());
            values.put(PduContract.COLUMN_NAME_MODEL_NUMBER, pdu.getModelNumber());
            values.put(PduContract.COLUMN_NAME_OUTLET_NUMBER, pdu.getOutletNumber());
            values.put(PduContract.COLUMN_NAME_CURRENT_LOAD, pdu.getCurrentLoad());
            values.put(PduContract.COLUMN_NAME_NEAR_OVERLOAD, pdu.getNearOverLoad());
            values.put(PduContract.COLUMN_NAME_OVERLOAD, pdu.getOverLoad());
            values.put(PduContract.COLUMN_NAME_IS_ONLINE, pdu.isOnline()?1:0);
            values.put(PduContract.COLUMN_NAME_IS_CHECKED, pdu.isChecked()?1:0);
            String selection = PduContract._ID + " = ?";
            String[] selectionArgs = {String.valueOf(pdu.getId())};
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(Contract.Pdu.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .withValues(values)
                    .build();
            batchOperation.add(operation);
        }
        // Provider failures are printed and swallowed, so callers cannot tell whether the updates
        // were applied.
        try {
            mContext.getContentResolver().applyBatch(Contract.AUTHORITY, batchOperation);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Query all pdu.
     */
    public List<PduBean> query() {
        // Returns null if the resolver gives no cursor, and an empty list if the table has no
        // rows, so callers must handle both cases.
        List<PduBean> pdus = null;
        Cursor data = null;
        try {
            data = mContext.getContentResolver().query(Contract.Pdu.CONTENT_URI, null, null, null, null);
            if (data != null) {
                pdus = new ArrayList<PduBean>();
                // A new cursor starts before the first row, so moveToNext visits each row once and
                // fromCursor reads the row it lands on. The cursor is non-empty inside the loop,
                // so fromCursor never returns null here.
                while (data.moveToNext()) {
                    PduBean pdu = fromCursor(data);
                    pdus.add(pdu);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            if (data != null) {
                data.close();
            }
        }
        return pdus;
    }

    /**
     * Convert cursor to pdu.
     */
    public PduBean fromCursor(Cursor data) {
        PduBean bean = null;

        // Checks only that the cursor has rows, not where it sits, so the caller must already have
        // moved it onto a row. A null or empty cursor returns null.
        if ((data != null) && (data.getCount() > 0)) {
            long id = data.getLong(data.getColumnIndex(PduContract._ID));
            String name = data.getString(data.getColumnIndex(PduContract.COLUMN_NAME_NAME));
            String ip = data.getString(data.getColumnIndex(PduContract.COLUMN_NAME_IP));
            int port = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_PORT));
            String community = data.getString(data.getColumnIndex(PduContract.COLUMN_NAME_COMMUNITY));
            int version = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_VERSION));
            int color = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_COLOR));
            String serial_number = data.getString(data.getColumnIndex(PduContract.COLUMN_NAME_SERIAL_NUMBER));
            String model_number = data.getString(data.getColumnIndex(PduContract.COLUMN_NAME_MODEL_NUMBER));
            int outlet_number = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_OUTLET_NUMBER));
            int current_load = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_CURRENT_LOAD));
            int near_overload = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_NEAR_OVERLOAD));
            int overload = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_OVERLOAD));
            // Reads 1 as true. Any other nonzero value, such as 2, is also true.
            boolean is_online = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_IS_ONLINE)) != 0;
            boolean is_checked = data.getInt(data.getColumnIndex(PduContract.COLUMN_NAME_IS_CHECKED)) != 0;

            bean = new PduBean();
            bean.setId(id);
            bean.setName(name);
            bean.setIp(ip);
            bean.setPort(port);
            bean.setCommunity(community);
            bean.setVersion(version);
            bean.setColor(color);
            bean.setSerialNumber(serial_number);
            bean.setModelNumber(model_number);
            bean.setOutletNumber(outlet_number);
            bean.setCurrentLoad(current_load);
            bean.setNearOverLoad(near_overload);
            bean.setOverLoad(overload);
            bean.setOnline(is_online);
            bean.setChecked(is_checked);
        }

        return bean;
    }
}
