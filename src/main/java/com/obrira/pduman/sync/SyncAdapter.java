/*
 * Runs the Android sync pass for stored PDU records. Each sync reads the upload, manual and
 * initialize flags from the extras only to log them, then runs performSync. performSync loads the
 * records, polls each one over SNMP through SyncHelper, and writes the refreshed records back in
 * one bulk update. It then starts SaveService with a fetch-outlet action for each PDU found
 * online. Both constructors keep the context, which performSync uses to build the processor and
 * start the service.
 */
package com.obrira.pduman.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.service.SaveService;
import com.obrira.pduman.toolbox.debug.Log;

import java.util.List;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private Context mContext;
    private ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        boolean uploadOnly = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
        boolean manualSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);

        Log.i(" uploadOnly=" + uploadOnly + " manualSync=" + manualSync + " initialize=" + initialize);
        Log.e("========================");

        performSync();
    }

    private void performSync() {
        PduProcessor pduProcessor = new PduProcessor(mContext);
        List<PduBean> listPdu = pduProcessor.query();

        // A null result from query counts as no records. An empty list takes the else branch and
        // passes an empty list to bulkUpdate.
        if (null == listPdu) {
            Log.i("no pdu");
        } else {
            // syncPdu changes each bean in place. Its boolean result is ignored, and the online
            // state is read back from the bean later.
            for (PduBean item : listPdu) {
                SyncHelper.syncPdu(item);
                Log.e("isOnline " + item.isOnline());
            }

            // This runs after every item has been polled, so one update writes both online and
            // offline results. Offline beans keep their old SNMP fields, because syncPdu only
            // changes their flag.
            pduProcessor.bulkUpdate(listPdu);

            // This loop must follow the first one, since isOnline reflects the flag set by
            // syncPdu.
            for (PduBean item : listPdu) {
                // 在线的pdu交给SaveService获取outlet
                if (item.isOnline()) {
                    Intent service = new Intent(mContext, SaveService.class);
                    service.setAction(SaveService.ACTION_FETCH_OUTLET);
                    // The bean travels as an intent extra, so PduBean has to be Serializable or
                    // Parcelable for this putExtra call to compile.
                    service.putExtra(SaveService.EXTRA_PDU_BEAN, item);
                    mContext.startService(service);
                }
            }
        }
    }

}
