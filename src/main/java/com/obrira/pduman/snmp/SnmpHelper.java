/*
 * Maps each device query or change onto one SNMPv1 GET or SET. Most methods build VariableBindings
 * from an OID constant, append the outlet number for the per-outlet bases, wrap them in a Request
 * with the PduBean's address, community and port, and pass that to SnmpProcessor. The list-based
 * methods send one binding per outlet in list order and read the reply back by the same index,
 * writing into the OutletBean objects the caller passed in. The single-outlet setters change their
 * bean only when the value the agent echoes back equals the value sent. The address-based
 * getOutletStatus overload opens its own session and builds a fresh outlet list for outlets 1 up
 * to a given count.
 */
package com.obrira.pduman.snmp;

import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.OutletListBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.toolbox.debug.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Every call here opens its own UDP session through SnmpProcessor and blocks the caller until a
 * reply arrives or the retry runs out. Send failures, timeouts and replies with an error status
 * come back as -1, null or false rather than as exceptions.
 */
public class SnmpHelper {

	/**
	 * Scalar OIDs like this one end in .0 and are sent unchanged; the constants named BASE below
	 * end in a dot and get an outlet number appended.
	 */
	private final static String OID_MODEL_NUMBER = ".1.3.6.1.4.1.318.1.1.12.1.5.0";//apcmPDUIdentModelNumber.0


	private final static String OID_SERIAL_NUMBER = ".1.3.6.1.4.1.318.1.1.12.1.6.0";//apcmPDUIdentSerialNumber.0


	/**
	 * This and the next two load OIDs end in a single-digit index that the load getters cut off
	 * and replace with the bank size, so the final character must stay one digit.
	 */
	private final static String OID_LOAD_STATUS_LOAD = ".1.3.6.1.4.1.318.1.1.12.2.3.1.1.2.1";


	private final static String OID_LOAD_STATUS_NEAR_OVER_LOAD = ".1.3.6.1.4.1.318.1.1.12.2.2.1.1.3.1";


	private final static String OID_LOAD_STATUS_OVER_LOAD = ".1.3.6.1.4.1.318.1.1.12.2.2.1.1.4.1";


	/**
	 * Package-private so that SnmpManager can send the same GET for the outlet count.
	 */
	final static String OID_OUTLET_TOTAL_NUMBER = ".1.3.6.1.4.1.318.1.1.12.3.1.4.0";

	/**
	 * 
	 * SET
	 * 1 - Outlet ON
	 * 2 - Outlet OFF
	 * 5 - Outlet Reboot
	 * 
	 * GET
	 * 1 - ON
	 * 2 - OFF
	 */
	private final static String OID_OUTLET_CONTROL_BASE = ".1.3.6.1.4.1.318.1.1.12.3.3.1.1.4.";

	/**
	 * Per-outlet bases take the outlet number right after the trailing dot, so outlet 3 gives this
	 * base followed by 3.
	 */
	private final static String OID_OUTLET_POWER_ON_TIME_BASE = ".1.3.6.1.4.1.318.1.1.12.3.4.1.1.4.";

	private final static String OID_OUTLET_POWER_OFF_TIME_BASE = ".1.3.6.1.4.1.318.1.1.12.3.4.1.1.5.";

	private final static String OID_OUTLET_POWER_REBOOT_DURATION_BASE = ".1.3.6.1.4.1.318.1.1.12.3.4.1.1.6.";

	/**
	 * Outlet names come from this base, with the outlet number appended the same way as for the
	 * timing bases.
	 */
	private final static String OID_OUTLET_NAME_BASE = ".1.3.6.1.4.1.318.1.1.4.5.2.1.3.";
	
	/**
	 * 
	 * @param pdu
	 * @return number of outlets, or -1 on failure
	 */
	public static int getOutletNumber(PduBean pdu){
		
		// Stays -1 when no usable reply arrives, because SnmpProcessor returns null for send
		// errors and for error-status replies.
		int number = -1;
		
		String oid = OID_OUTLET_TOTAL_NUMBER;
		// Request takes a list even for a single OID; the 0 passed to it selects GET in
		// SnmpProcessor's switch, and 1 selects SET.
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		oidList.add(new VariableBinding(new OID(oid)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		// A null event means the send threw or the agent refused the request. A null response
		// means the request timed out.
		if ((event != null) && (event.getResponse() != null)) {

			// Only one binding was sent, so the count is at index 0 of the reply.
			VariableBinding vb = event.getResponse().get(0);
			Variable num = vb.getVariable();
			number = num.toInt();
		}

		return number;
	}
	

	public static String getModelNumber(PduBean pdu) {

		// Both string getters return null to mark a failed request.
		String model_number = null;

		String oid = OID_MODEL_NUMBER;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		oidList.add(new VariableBinding(new OID(oid)));

		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {

			VariableBinding vb = event.getResponse().get(0);
			Variable var = vb.getVariable();
			// toString gives the agent's octet string as text.
			model_number = var.toString();
		}
		
		return model_number;
	}

	public static String getSerialNumber(PduBean pdu){
		
		String var_serial_number = null;
		
		String oid = OID_SERIAL_NUMBER;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		oidList.add(new VariableBinding(new OID(oid)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {

			VariableBinding vb = event.getResponse().get(0);
			Variable var = vb.getVariable();
			var_serial_number = var.toString();
		}
		
		return var_serial_number;
	}
	
	public static int getLoadStatusLoad(PduBean pdu){
		
		int var_status_load = -1;
		
		// Replace the trailing bank index with the PDU's bank size
		String oid = OID_LOAD_STATUS_LOAD.substring(0, OID_LOAD_STATUS_LOAD.length() -1) + pdu.getBankSize();
		
		// The OID above is the constant minus its last character plus getBankSize(): a bank size
		// of 2 turns the trailing 1 into 2, and a bank size of 12 turns it into 12.
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		oidList.add(new VariableBinding(new OID(oid)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {

			VariableBinding vb = event.getResponse().get(0);
			Variable var = vb.getVariable();
			var_status_load = var.toInt();
		}

		return var_status_load;
		
	}
	
	public static int getLoadNearOverLoad(PduBean pdu){
		
		int num= -1;
		
		// Same cut-and-append of the bank size as in getLoadStatusLoad, applied to this method's
		// own OID.
		String oid = OID_LOAD_STATUS_NEAR_OVER_LOAD.substring(0, OID_LOAD_STATUS_NEAR_OVER_LOAD.length() -1) + pdu.getBankSize();
		
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		oidList.add(new VariableBinding(new OID(oid)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {

			VariableBinding vb = event.getResponse().get(0);
			Variable var = vb.getVariable();
			num = var.toInt();
		}

		return num;
		
	}
	
	public static int getLoadOverLoad(PduBean pdu){
		int num= -1;
		
		// Same bank-size substitution again; with bank size 1 the OID is sent exactly as the
		// constant reads.
		String oid = OID_LOAD_STATUS_OVER_LOAD.substring(0, OID_LOAD_STATUS_OVER_LOAD.length() -1) + pdu.getBankSize();
		
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		oidList.add(new VariableBinding(new OID(oid)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {

			VariableBinding vb = event.getResponse().get(0);
			Variable var = vb.getVariable();
			num = var.toInt();
		}
		
		return num;
	}

	/**
	 * In snmpwalk/get
	 * 1 --- ON
	 * 2 --- OFF
	 * 
	 * @param pdu
	 * @param outletlist
	 * @param setAction - In snmpset
	 * 1 --- ON
	 * 2 --- OFF
	 * 5 --- REBOOT
	 * @return - True | False
	 */
	public static boolean setOutletStatus(PduBean pdu, OutletListBean outletlist, int setAction){
		
		String oid = OID_OUTLET_CONTROL_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		// One SET binding per outlet, all carrying the same action value, so a single request
		// switches the whole list. An empty list sends a request with no bindings.
		for(OutletBean outlet : outletlist.getOutlets()){
			oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()),
				new Integer32(setAction)));
		}

		// 1 selects SET in SnmpProcessor.
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				1, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		// Stays false when the send fails, the request times out or the agent answers with an
		// error status.
		boolean result = false;
		if ((event != null) && (event.getResponse() != null)) {
			
			// Reply bindings come back in request order, so index i pairs with the i-th outlet.
			// This holds only if the list is not changed between building the request and reading
			// the reply.
			for(int i = 0; i< outletlist.getOutlets().size(); i++){
				
				
				VariableBinding vb = event.getResponse().getVariableBindings().get(i);
				Variable var = vb.getVariable();
				int status = var.toInt();
				// A bean's status changes only where the agent echoes the requested action: with
				// action 5, an echoed 5 sets status 5, and any other value leaves the bean as it
				// was.
				if(status == setAction){
					outletlist.getOutlets().get(i).setStatus(setAction);
					Log.e("action " + setAction);
				}
			}

			// True means the agent accepted the SET, which it applies to every outlet or to none.
			result = true;

		}
		
		return result;
	}

	
	/**
	 * Fills onTime for every listed outlet from one GET, relying on the same list-order pairing as
	 * setOutletStatus.
	 */
	public static boolean getPowerOnTime(PduBean pdu, OutletListBean outletlist){
		
		boolean result = false;
		String oid = OID_OUTLET_POWER_ON_TIME_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		for(OutletBean outlet : outletlist.getOutlets()){
			oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()))
					);
		}
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			for(int i = 0; i< outletlist.getOutlets().size(); i++){

				VariableBinding vb = event.getResponse().get(i);
				Variable var = vb.getVariable();
				int time = var.toInt();
				outletlist.getOutlets().get(i).setOnTime(time);

			}

			// true here means every outlet in the list received a value from the reply.
			result = true;

		}
		
		return result;
	}

	
	/**
	 * Same flow as getPowerOnTime, but it reads the off-time base and stores each value with
	 * setOffTime.
	 */
	public static boolean getPowerOffTime(PduBean pdu, OutletListBean outletlist){
		
		boolean result = false;
		String oid = OID_OUTLET_POWER_OFF_TIME_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		for(OutletBean outlet : outletlist.getOutlets()){
			oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()))
					);
		}
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			for(int i = 0; i< outletlist.getOutlets().size(); i++){

				VariableBinding vb = event.getResponse().get(i);
				Variable var = vb.getVariable();
				int time = var.toInt();
				outletlist.getOutlets().get(i).setOffTime(time);

			}

			result = true;

		}
		
		return result;
	}

	
	/**
	 * Same flow again for the reboot-duration base, filling each bean's rebootDuration.
	 */
	public static boolean getPowerRebootDuration(PduBean pdu, OutletListBean outletlist){
		
		boolean result = false;
		String oid = OID_OUTLET_POWER_REBOOT_DURATION_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		for(OutletBean outlet : outletlist.getOutlets()){
			oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()))
					);
		}
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			for(int i = 0; i< outletlist.getOutlets().size(); i++){

				VariableBinding vb = event.getResponse().get(i);
				Variable var = vb.getVariable();
				int time = var.toInt();
				outletlist.getOutlets().get(i).setRebootDuration(time);

			}
			result = true;
		}
		
		return result;
	}

	
	/**
	 * Reads every listed outlet's name in one GET and overwrites each bean's name with the agent's
	 * text.
	 */
	public static boolean getOutletName(PduBean pdu, OutletListBean outletlist){
		
		boolean result = false;
		String oid = OID_OUTLET_NAME_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		for(OutletBean outlet : outletlist.getOutlets()){
			oidList.add(new VariableBinding(new OID(oid + outlet.getNumber())));
		}
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			for(int i = 0; i< outletlist.getOutlets().size(); i++){

				VariableBinding vb = event.getResponse().get(i);
				Variable var = vb.getVariable();
				String name = var.toString();
				outletlist.getOutlets().get(i).setName(name);

			}
			
			result = true;
		}
		
		return result;
	}

	
	/**
	 * Writes one outlet's value. It returns true whenever a reply arrives, even if the echoed
	 * value differs and the bean is left unchanged, so true does not mean the bean was updated.
	 */
	public static boolean setPowerOnTime(PduBean pdu, OutletBean outlet, int time){
		
		boolean result = false;
		String oid = OID_OUTLET_POWER_ON_TIME_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()),
					new Integer32(time)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				1, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			VariableBinding vb = event.getResponse().getVariableBindings().get(0);
			Variable var = vb.getVariable();
			int status = var.toInt();
			if(status == time){
				outlet.setOnTime(time);
			}
			result = true;
		}
		
		return result;
	}

	
	/**
	 * Same pattern as setPowerOnTime, using the off-time base and setOffTime.
	 */
	public static boolean setPowerOffTime(PduBean pdu, OutletBean outlet, int time){
		
		boolean result = false;
		String oid = OID_OUTLET_POWER_OFF_TIME_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()),
					new Integer32(time)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				1, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			VariableBinding vb = event.getResponse().getVariableBindings().get(0);
			Variable var = vb.getVariable();
			int status = var.toInt();
			if(status == time){
				outlet.setOffTime(time);
			}
			result = true;
		}
		
		return result;
	}

	
	/**
	 * Same pattern for the reboot-duration base.
	 */
	public static boolean setPowerRebootDuration(PduBean pdu, OutletBean outlet, int time){
		
		boolean result = false;
		String oid = OID_OUTLET_POWER_REBOOT_DURATION_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()),
					new Integer32(time)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				1, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			VariableBinding vb = event.getResponse().getVariableBindings().get(0);
			Variable var = vb.getVariable();
			int status = var.toInt();
			if(status == time){
				outlet.setRebootDuration(time);
			}
			result = true;
		}
		
		return result;
	}

	
	/**
	 * The name is sent as an OctetString, and the echoed text is compared with equals, so only an
	 * exact match updates the bean.
	 */
	public static boolean setOutletName(PduBean pdu, OutletBean outlet, String name){
		
		boolean result = false;
		String oid = OID_OUTLET_NAME_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		oidList.add(new VariableBinding(new OID(oid + outlet.getNumber()),
					new OctetString(name)));
		
		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				1, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			VariableBinding vb = event.getResponse().getVariableBindings().get(0);
			Variable var = vb.getVariable();
			String n = var.toString();
			if(n.equals(name)){
				outlet.setName(name);
			}
			result = true;
		}
		
		return result;
	}

	/**
	 * Reads each listed outlet's state in one GET and stores the values in the beans without
	 * filtering, unlike setOutletStatus.
	 */
	public static boolean getOutletStatus(PduBean pdu, OutletListBean outletlist){
		
		boolean result = false;
		String oid = OID_OUTLET_CONTROL_BASE;
		ArrayList<VariableBinding> oidList = new ArrayList<VariableBinding>();
		
		for(OutletBean outlet : outletlist.getOutlets()){
			oidList.add(new VariableBinding(new OID(oid + outlet.getNumber())));
		}

		Request req = new Request(pdu.getAddress(), pdu.getCommunity(), pdu.getPort(),
				0, oidList);

		/*
		 * performRequest
		 * */
		SnmpProcessor snmp = new SnmpProcessor();
		ResponseEvent event = snmp.performRequest(req);

		if ((event != null) && (event.getResponse() != null)) {
			
			for(int i = 0; i< outletlist.getOutlets().size(); i++){

				VariableBinding vb = event.getResponse().get(i);
				Variable var = vb.getVariable();
				int status = var.toInt();
				outletlist.getOutlets().get(i).setStatus(status);
				
			}
			
			result = true;
		}
		
		return result;
	}

	/**
	 * Builds its own list instead of filling one passed in: outlets are numbered 1 to outletNum,
	 * and the session uses 2 retries and a 5000 ms timeout in place of SnmpProcessor's settings.
	 */
	public static OutletListBean getOutletStatus(String address, String community, int outletNum, ResponseListener listener){
		
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(community));
		
		Address targetAddress = GenericAddress.parse(address);
		
		// With 2 retries, each of the two sends below can wait through three 5000 ms timeouts
		// before giving up.
		target.setRetries(2);
		target.setTimeout(5000L);
		target.setAddress(targetAddress);
		target.setVersion(SnmpConstants.version1);
		
		OutletListBean outlets = new OutletListBean();
		
		Snmp snmp = null;
		try
        {
			// listen() starts the receiving side; without it, send() would have nothing to deliver
			// the reply to.
			snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();

            
            PDU pduStatus = new PDU();
			// With outletNum 0, both PDUs are empty, and if the agent replies the result is an
			// empty list.
			for (int i = 1; i <= outletNum; i++) {
				VariableBinding vb = new VariableBinding(new OID(
						OID_OUTLET_CONTROL_BASE + i));
				pduStatus.add(vb);
			}
			pduStatus.setType(PDU.GET);
			
            PDU pduName = new PDU();
			for (int i = 1; i <= outletNum; i++) {
				VariableBinding vb = new VariableBinding(new OID(
						OID_OUTLET_NAME_BASE + i));
				pduName.add(vb);
			}
			pduName.setType(PDU.GET);
			
            // The two GETs go out one after the other on the same session, and each blocks until
            // its reply arrives or its retries run out.
            ResponseEvent statusResponse = snmp.send(pduStatus, target);
            ResponseEvent nameResponse = snmp.send(pduName, target);
            // A refused request is only echoed back, so it yields null like a missing reply.
            if (statusResponse.getResponse().getErrorStatus() != PDU.noError
            		|| nameResponse.getResponse().getErrorStatus() != PDU.noError) {
            	return null;
            }
            
            List<OutletBean> listOutlets = new ArrayList<OutletBean>();
            // Binding i-1 of each reply belongs to outlet i, because both PDUs listed outlets 1 to
            // outletNum in order.
            for(int i = 1; i<= outletNum; i++){
            	OutletBean outlet = new OutletBean();
            	outlet.setNumber(i);
            	Log.e(nameResponse.getResponse().toString());
            	outlet.setName(nameResponse.getResponse().getVariableBindings().get(i-1).getVariable().toString());
            	outlet.setStatus(statusResponse.getResponse().getVariableBindings().get(i-1).getVariable().toInt());
            	listOutlets.add(outlet);
            }
            outlets.setOutlets(listOutlets);
            
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a reply that never arrived and so left getResponse() null,
			// ends up here, and the method returns null rather than a partly filled list.
			outlets = null;
		} finally {
			// Whatever the outcome, the session's UDP socket and listener thread are released.
			if (snmp != null) {
				try {
					snmp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return outlets;
	}
}
