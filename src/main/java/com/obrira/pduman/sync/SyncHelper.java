/*
 * Polls one PDU over SNMP for its outlet count, model, serial number, current load, near-overload
 * and overload values. It copies these into the bean only when every read succeeds, and otherwise
 * only marks the bean offline.
 */
package com.obrira.pduman.sync;

import android.text.TextUtils;

import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.snmp.SnmpHelper;

public class SyncHelper {

    public SyncHelper() {
    }

    //通过snmp读取信息并赋值进PduBean  返回boolean 判断pdu在线状态
    public static boolean syncPdu(PduBean pdu) {
        boolean isOnline = true;

        int outletQuantity = SnmpHelper.getOutletNumber(pdu);
        String modelNumber = SnmpHelper.getModelNumber(pdu);

        String serialNumber = SnmpHelper.getSerialNumber(pdu);
        int currentLoad = SnmpHelper.getLoadStatusLoad(pdu);
        int overLoad = SnmpHelper.getLoadOverLoad(pdu);
        int nearOverLoad = SnmpHelper.getLoadNearOverLoad(pdu);

        // All six reads run before this check. A -1 number, or a null or empty string, counts as a
        // failed read. For example, outlets 8 with an empty serial gives offline, and no fields
        // are set.
        if (outletQuantity == -1
                || TextUtils.isEmpty(modelNumber)
                || TextUtils.isEmpty(serialNumber)
                || currentLoad == -1
                || overLoad == -1
                || nearOverLoad == -1) {
            pdu.setOnline(false);
            isOnline = false;
        } else {
            pdu.setOutletNumber(outletQuantity);
            pdu.setSerialNumber(serialNumber);
            pdu.setModelNumber(modelNumber);
            pdu.setCurrentLoad(currentLoad);
            pdu.setNearOverLoad(nearOverLoad);
            pdu.setOverLoad(overLoad);
            pdu.setOnline(true);
        }

        return isOnline;
    }
}
