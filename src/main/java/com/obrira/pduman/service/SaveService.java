/*
 * Runs PDU and outlet work on the IntentService worker thread, one intent at a time:
 * onHandleIntent picks a handler by action string, and each handler reads its beans from the
 * intent extras. Local add, remove and update actions go straight to PduProcessor or
 * OutletProcessor with no device contact and no reply. Device actions first read or write the PDU
 * through SnmpHelper and write to the database only when that call succeeds. Callers that pass a
 * ResultReceiver get result code 1 on success and 0 on failure, and fetchPdu also returns the
 * refreshed bean under the key pdu.
 */
package com.obrira.pduman.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrira.pduman.R;
import com.obrira.pduman.bean.CheckBean;
import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.OutletListBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.OutletProcessor;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.snmp.SnmpHelper;
import com.obrira.pduman.toolbox.debug.Log;
import com.obrira.pduman.toolbox.volley.GsonRequest;
import com.obrira.pduman.toolbox.volley.RequestManager;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SaveService extends IntentService {


    /**
     * Action strings matched in onHandleIntent; an intent whose action matches none of them is
     * dropped without any reply.
     */
    public static final String ACTION_ADD_PDU = "action_add_pdu";
    public static final String ACTION_REMOVE_PDU = "action_remove_pdu";
    public static final String ACTION_UPDATE_PDU = "action_update_pdu";
    public static final String ACTION_ADD_OUTLET = "action_add_outlet";
    public static final String ACTION_ADD_OUTLETS = "action_add_outlets";
    public static final String ACTION_REMOVE_OUTLET = "action_remove_outlet";
    public static final String ACTION_UPDATE_OUTLET = "action_update_outlet";
    public static final String ACTION_FETCH_OUTLET = "action_fetch_outlet";
    public static final String ACTION_FETCH_PDU = "action_fetch_pdu";
    public static final String ACTION_GET_OUTLET_DETAILS = "action_get_outlet_details";
    public static final String ACTION_SET_OUTLET_POWER_ON_TIME = "action_set_outlet_power_on_time";
    public static final String ACTION_SET_OUTLET_POWER_OFF_TIME = "action_set_outlet_power_off_time";
    public static final String ACTION_SET_OUTLET_POWER_REBOOT_DURATION = "action_set_outlet_reboot_duration";
    public static final String ACTION_SET_OUTLET_NAME = "action_set_outlet_name";
    public static final String ACTION_SET_OUTLET_STATUS = "action_set_outlet_status";


    /**
     * Int extra read by setOutletStatus and passed unchanged to SnmpHelper.setOutletStatus; it is
     * 0 when absent.
     */
    public static final String EXTRA_OUTLET_ACTION = "extra_outlet_action";
    public static final String EXTRA_DELETE_FLAG = "extra_delete_flag";


    /**
     * Parcelable extras carrying the PDU and outlet beans; the handlers read them back with
     * getParcelableExtra, so each must hold the bean type its name gives.
     */
    public static final String EXTRA_PDU_BEAN = "extra_pdu_bean";
    public static final String EXTRA_OUTLET_BEAN = "extra_outlet_bean";
    public static final String EXTRA_OUTLET_LIST_BEAN = "extra_outlet_list_bean";
    public static final String EXTRA_OUTLET_NAME = "extra_outlet_name";
    /**
     * Int extras read by the three timing setters, each falling back to 0 when absent.
     */
    public static final String EXTRA_POWER_ON_TIME = "extra_power_on_time";
    public static final String EXTRA_POWER_OFF_TIME = "extra_power_off_time";
    public static final String EXTRA_POWER_REBOOT_DURATION = "extra_power_reboot_duration";

    /**
     * Replacement beans for updatePdu and updateOutlet, handed to the processor next to the
     * original bean.
     */
    public static final String EXTRA_NEW_PDU_BEAN = "extra_new_pdu_bean";
    public static final String EXTRA_NEW_OUTLET_BEAN = "extra_new_outlet_bean";

    /**
     * Optional ResultReceiver; handlers that report a result send only when it is present.
     */
    public static final String EXTRA_RECEIVER = "extra_receiver";
    /**
     * Boolean extra, false when absent; when true, fetchPdu checks the serial number over HTTP
     * before saving.
     */
    public static final String EXTRA_PDU_SHOULD_CHECK = "extra_pdu_should_check";

    /**
     * Worker thread name handed to IntentService by the constructor.
     */
    public static final String name = "SaveService";

    public SaveService() {
        super(name);
    }

    /**
     * Called on the worker thread for each queued intent; the equals calls are made on the
     * constants, so a null action matches nothing and the intent is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("onHandleIntent");
        String action = intent.getAction();
        if (ACTION_ADD_PDU.equals(action)) {
            addPdu(intent);
        } else if (ACTION_REMOVE_PDU.equals(action)) {
            removePdu(intent);
        } else if (ACTION_UPDATE_PDU.equals(action)) {
            updatePdu(intent);
        } else if (ACTION_ADD_OUTLET.equals(action)) {
            addOutlet(intent);
        } else if (ACTION_ADD_OUTLETS.equals(action)) {
            addOutlets(intent);
        } else if (ACTION_REMOVE_OUTLET.equals(action)) {
            removeOutlet(intent);
        } else if (ACTION_UPDATE_OUTLET.equals(action)) {
            updateOutlet(intent);
        } else if (ACTION_FETCH_OUTLET.equals(action)) {
            fetchOutlet(intent);
        } else if (ACTION_FETCH_PDU.equals(action)) {
            fetchPdu(intent);
        } else if (ACTION_GET_OUTLET_DETAILS.equals(action)) {
            getOutletDetails(intent);
        } else if (ACTION_SET_OUTLET_POWER_ON_TIME.equals(action)) {
            setPowerOnTime(intent);
        } else if (ACTION_SET_OUTLET_POWER_OFF_TIME.equals(action)) {
            setPowerOffTime(intent);
        } else if (ACTION_SET_OUTLET_POWER_REBOOT_DURATION.equals(action)) {
            setPowerRebootDuration(intent);
        } else if (ACTION_SET_OUTLET_NAME.equals(action)) {
            setOutletName(intent);
        } else if (ACTION_SET_OUTLET_STATUS.equals(action)) {
            setOutletStatus(intent);
        }
    }

    /**
     * Writes the action code to the outlets in the list through SNMP, then on success stores the
     * same list with bulkUpdate so the database follows the device; on failure nothing is stored
     * and the receiver gets 0.
     */
    private void setOutletStatus(Intent intent) {

        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        int action = intent.getIntExtra(EXTRA_OUTLET_ACTION, 0);
        OutletListBean outletList = intent.getParcelableExtra(EXTRA_OUTLET_LIST_BEAN);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        boolean result = SnmpHelper.setOutletStatus(pdu, outletList, action);
        Log.e("outletList " + outletList.getOutlets().size());
        if (!result) {
            if (receiver != null) {
                receiver.send(0, null);
            }
        } else {
            OutletProcessor processor = new OutletProcessor(this);
            // Stores the outlets from the intent list as they are; the action code itself is not
            // passed to the processor.
            processor.bulkUpdate(pdu, outletList.getOutlets());
            if (receiver != null) {
                receiver.send(1, null);
            }
        }
    }

    /**
     * Inserts the given PDU bean directly; the handlers down to updateOutlet work the same way
     * with their own processor call.
     */
    private void addPdu(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        PduProcessor processor = new PduProcessor(this);
        processor.insert(pdu);
    }

    private void removePdu(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        PduProcessor processor = new PduProcessor(this);
        processor.delete(pdu);
    }

    private void updatePdu(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        PduBean newPdu = intent.getParcelableExtra(EXTRA_NEW_PDU_BEAN);
        PduProcessor processor = new PduProcessor(this);
        processor.update(pdu, newPdu);
    }

    private void addOutlet(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        OutletBean outlet = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
        OutletProcessor processor = new OutletProcessor(this);
        processor.insert(pdu, outlet);
    }

    /**
     * Passes true as the third bulkInsert argument, the same value fetchOutlet uses.
     */
    private void addOutlets(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        OutletListBean outletList = intent.getParcelableExtra(EXTRA_OUTLET_LIST_BEAN);
        OutletProcessor processor = new OutletProcessor(this);
        processor.bulkInsert(pdu, outletList.getOutlets(), true);
    }

    private void removeOutlet(Intent intent) {
        OutletBean outlet = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
        OutletProcessor processor = new OutletProcessor(this);
        processor.delete(outlet);
    }

    private void updateOutlet(Intent intent) {
        OutletBean outlet = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
        OutletBean newOutlet = intent.getParcelableExtra(EXTRA_NEW_OUTLET_BEAN);
        OutletProcessor processor = new OutletProcessor(this);
        processor.update(outlet, newOutlet);
    }


    /**
     * Rebuilds the outlet list of a PDU from the device: it creates one blank outlet per outlet
     * the PDU reports, fills them through five SNMP reads, inserts them, then refreshes the PDU's
     * load and online state.
     */
    private void fetchOutlet(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        OutletListBean outletListBean = new OutletListBean();
        ArrayList<OutletBean> outlets = new ArrayList<>();
        // Outlets are numbered from 1, so a PDU reporting 3 outlets yields beans numbered 1, 2 and
        // 3; an outlet number of 0 gives an empty list.
        for (int i = 0; i < pdu.getOutletNumber(); i++) {
            OutletBean outletBean = new OutletBean();
            outletBean.setNumber(i + 1);
            outlets.add(outletBean);
        }
        outletListBean.setOutlets(outlets);

        // The reads are joined with &&, so the first one that returns false skips the rest and the
        // fetch reports 0 without storing anything.
        boolean result = SnmpHelper.getOutletName(pdu, outletListBean)
                && SnmpHelper.getOutletStatus(pdu, outletListBean)
                && SnmpHelper.getPowerOnTime(pdu, outletListBean)
                && SnmpHelper.getPowerOffTime(pdu, outletListBean)
                && SnmpHelper.getPowerRebootDuration(pdu, outletListBean);
        if (!result) {
            if (resultReceiver != null) {
                resultReceiver.send(0, null);
            }
        } else {
            OutletProcessor processor = new OutletProcessor(this);
            processor.bulkInsert(pdu, outletListBean.getOutlets(), true);

            // A load of -1 marks the PDU offline and leaves its load field as it was; any other
            // value marks it online and records that load.
            int load = SnmpHelper.getLoadStatusLoad(pdu);
            if (load == -1) {
                pdu.setOnline(false);
            } else {
                pdu.setOnline(true);
                pdu.setCurrentLoad(load);
            }
            PduProcessor pduProcessor = new PduProcessor(this);
            // Old and new bean are the same object, so the PDU's row is rewritten from its own
            // current fields.
            pduProcessor.update(pdu, pdu);


            if (resultReceiver != null) {
                resultReceiver.send(1, null);
            }
        }

    }

    /**
     * Reads identity and load values of a PDU over SNMP, stores the PDU on success and, when
     * asked, first checks its serial number with a web service. pdu and receiver are final because
     * the Volley listeners below capture them.
     */
    private void fetchPdu(Intent intent) {
        final PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        boolean shouldCheck = intent.getBooleanExtra(EXTRA_PDU_SHOULD_CHECK, false);
        int num = SnmpHelper.getOutletNumber(pdu);
        // An outlet count of -1 stops the fetch at once: the caller gets 0 and, if the PDU's id is
        // not -1, it is saved as offline; a PDU with id -1 is not written.
        if (num == -1) {
            if (receiver != null) {
                receiver.send(0, null);
            }
            if (pdu.getId() != -1) {
                pdu.setOnline(false);
                PduProcessor processor = new PduProcessor(this);
                processor.update(pdu, pdu);
            }
        } else {
            String model = SnmpHelper.getModelNumber(pdu);
            String serial = SnmpHelper.getSerialNumber(pdu);
            int load = SnmpHelper.getLoadStatusLoad(pdu);
            int overLoad = SnmpHelper.getLoadOverLoad(pdu);
            int nearOverLoad = SnmpHelper.getLoadNearOverLoad(pdu);
            // Any missing value, whether an empty model or serial string or a -1 reading, is
            // handled the same as a failed outlet count.
            if (num == -1 || TextUtils.isEmpty(model)
                    || TextUtils.isEmpty(serial)
                    || load == -1 || overLoad == -1
                    || nearOverLoad == -1) {
                if (receiver != null) {
                    receiver.send(0, null);
                }
                if (pdu.getId() != -1) {
                    pdu.setOnline(false);
                    PduProcessor processor = new PduProcessor(this);
                    processor.update(pdu, pdu);
                }
            } else {
                // Every fetched value is copied into the bean before it is stored or sent, so the
                // receiver sees the fresh values.
                pdu.setOutletNumber(num);
                pdu.setSerialNumber(serial);
                pdu.setModelNumber(model);
                pdu.setCurrentLoad(load);
                pdu.setNearOverLoad(nearOverLoad);
                pdu.setOverLoad(overLoad);
                pdu.setOnline(true);

                // Without the check, an id of -1 leads to an insert and any other id to an update,
                // and the reply is sent right away.
                if (!shouldCheck) {
                    if (pdu.getId() != -1) {
                        PduProcessor processor = new PduProcessor(this);
                        processor.update(pdu, pdu);
                    } else {
                        PduProcessor processor = new PduProcessor(this);
                        processor.insert(pdu);
                    }
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("pdu", pdu);
                        receiver.send(1, bundle);
                    }
                } else {
                    // On a reply, the checked flag takes the response's result before the PDU is
                    // stored and sent back with code 1.
                    Response.Listener<CheckBean> responseListener = new Response.Listener<CheckBean>() {

                        @Override
                        public void onResponse(CheckBean response) {
                            Log.e(new Gson().toJson(response));
                            pdu.setChecked(response.isResult());
                            if (pdu.getId() != -1) {
                                // Uses the application context, since Volley delivers this
                                // callback after the request completes, which can be after this
                                // handler has returned.
                                PduProcessor processor = new PduProcessor(SaveService.this.getApplicationContext());
                                processor.update(pdu, pdu);
                            } else {
                                PduProcessor processor = new PduProcessor(SaveService.this.getApplicationContext());
                                processor.insert(pdu);
                            }

                            if (receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("pdu", pdu);
                                receiver.send(1, bundle);
                            }

                        }
                    };

                    // On a request error the PDU is still stored and the receiver still gets 1;
                    // the checked flag keeps whatever value came in with the intent.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(error.getMessage());
                            if (pdu.getId() != -1) {
                                PduProcessor processor = new PduProcessor(SaveService.this.getApplicationContext());
                                processor.update(pdu, pdu);
                            } else {
                                PduProcessor processor = new PduProcessor(SaveService.this.getApplicationContext());
                                processor.insert(pdu);
                            }

                            if (receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("pdu", pdu);
                                receiver.send(1, bundle);
                            }
                        }
                    };

                    // The check URL is the check_api_url string resource with the serial number
                    // appended, and the response body is parsed into a CheckBean with Gson.
                    GsonRequest<CheckBean> req = new GsonRequest<>(
                            getString(R.string.check_api_url)
                                    + pdu.getSerialNumber(),
                            CheckBean.class, new Gson(),
                            responseListener,
                            errorListener
                    );
                    Log.i(getString(R.string.check_api_url)
                            + pdu.getSerialNumber());
                    // Queues the request and returns; the outcome arrives only through the two
                    // listeners above.
                    RequestManager.addRequest(req, this);

                }

            }
        }


    }

    /**
     * Refreshes an existing outlet list from the device with the same five chained SNMP reads as
     * fetchOutlet, but takes the list from the intent and uses bulkUpdate instead of inserting.
     */
    private void getOutletDetails(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        OutletListBean outletListBean = intent.getParcelableExtra(EXTRA_OUTLET_LIST_BEAN);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);


        boolean result = SnmpHelper.getOutletName(pdu, outletListBean)
                && SnmpHelper.getOutletStatus(pdu, outletListBean)
                && SnmpHelper.getPowerOnTime(pdu, outletListBean)
                && SnmpHelper.getPowerOffTime(pdu, outletListBean)
                && SnmpHelper.getPowerRebootDuration(pdu, outletListBean);
        if (!result) {
            if (receiver != null) {
                receiver.send(0, null);
            }
        } else {
            OutletProcessor processor = new OutletProcessor(this);
            processor.bulkUpdate(pdu, outletListBean.getOutlets());
            if (receiver != null) {
                receiver.send(1, null);
            }
        }
    }

    /**
     * Sets one outlet's power-on time over SNMP; only on success is the outlet row rewritten and 1
     * sent, otherwise the receiver gets 0. setPowerOffTime, setPowerRebootDuration and
     * setOutletName follow the same pattern.
     */
    private void setPowerOnTime(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        OutletBean outlet = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
        int time = intent.getIntExtra(EXTRA_POWER_ON_TIME, 0);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        boolean result = SnmpHelper.setPowerOnTime(pdu, outlet, time);
        if (!result) {
            if (receiver != null) {
                receiver.send(0, null);
            }
        } else {
            OutletProcessor processor = new OutletProcessor(this);
            // Passes the outlet as both old and new bean, so its row is rewritten from the bean's
            // current fields after the device write.
            processor.update(outlet, outlet);
            if (receiver != null) {
                receiver.send(1, null);
            }
        }
    }

    /**
     * Same flow as setPowerOnTime, using the power-off time extra.
     */
    private void setPowerOffTime(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        OutletBean outlet = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
        int time = intent.getIntExtra(EXTRA_POWER_OFF_TIME, 0);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        boolean result = SnmpHelper.setPowerOffTime(pdu, outlet, time);
        if (!result) {
            if (receiver != null) {
                receiver.send(0, null);
            }
        } else {
            OutletProcessor processor = new OutletProcessor(this);
            processor.update(outlet, outlet);
            if (receiver != null) {
                receiver.send(1, null);
            }
        }
    }

    /**
     * Same flow, using the reboot duration extra, which is 0 when absent.
     */
    private void setPowerRebootDuration(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        OutletBean outlet = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
        int time = intent.getIntExtra(EXTRA_POWER_REBOOT_DURATION, 0);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        boolean result = SnmpHelper.setPowerRebootDuration(pdu, outlet, time);
        if (!result) {
            if (receiver != null) {
                receiver.send(0, null);
            }
        } else {
            OutletProcessor processor = new OutletProcessor(this);
            processor.update(outlet, outlet);
            if (receiver != null) {
                receiver.send(1, null);
            }
        }
    }

    /**
     * Same flow with a String name; getStringExtra gives null when the extra is absent, and that
     * null goes to SnmpHelper as it is.
     */
    private void setOutletName(Intent intent) {
        PduBean pdu = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        OutletBean outlet = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
        // The local name hides the static name field within this method.
        String name = intent.getStringExtra(EXTRA_OUTLET_NAME);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        boolean result = SnmpHelper.setOutletName(pdu, outlet, name);
        if (!result) {
            if (receiver != null) {
                receiver.send(0, null);
            }
        } else {
            OutletProcessor processor = new OutletProcessor(this);
            processor.update(outlet, outlet);
            if (receiver != null) {
                receiver.send(1, null);
            }
        }
    }
}
