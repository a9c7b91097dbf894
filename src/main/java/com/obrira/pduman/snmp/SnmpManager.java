/*
 * Delivers the outlet count through callbacks instead of a return value. It blocks on
 * SnmpProcessor for one GET, and then calls exactly one listener on the caller's own thread: the
 * success listener receives the same PduBean with its outlet number set, and the error listener
 * receives a message string.
 */
package com.obrira.pduman.snmp;

import com.obrira.pduman.bean.PduBean;

import java.util.ArrayList;

import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpManager {
	
	
	public static void getOutletNumber(PduBean pdu,
			Response.Listener<PduBean> listener,
			Response.ErrorListener errorListener){
		
		String oid = SnmpHelper.OID_OUTLET_TOTAL_NUMBER;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		oidList.add(new VariableBinding(new OID(oid)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);
		
		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);
		
		if ((event != null) && (event.getResponse() != null)
				&& (event.getResponse().size() > 0)) {

			VariableBinding vb = event.getResponse().get(0);
			Variable v = vb.getVariable();
			int num = v.toInt();
			pdu.setOutletNumber(num);
			listener.onResponse(pdu);
		}
		else{
			// SnmpProcessor turns send exceptions and error-status replies into a null event, so
			// most failures end with "No response" rather than an error text.
			String error = (event != null && event.getError() != null)
					? event.getError().toString() : "No response";
			errorListener.onErrorResponse(error);
		}
		
		
	}

}
