package com.obrira.pduman.snmp;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpProcessor {

	/**
	 * One retry at 5000 ms lets a single request block for about 10 s.
	 */
	private int mRetries = 1;
	private long mTimeout = 5000L;
	
	public SnmpProcessor(){
	
	}
	
	/**
	 * Opens a fresh UDP session per call and closes it after the reply or the failure. Any
	 * exception, or a reply with an error status, yields null, which callers treat like a timeout.
	 */
	public ResponseEvent performRequest(Request request){
		
		CommunityTarget target = new CommunityTarget();
		PDU pdu = new PDU();
		target.setCommunity(new OctetString(request.getCommunity()));
		
		Address targetAddress = GenericAddress.parse(request.getAddress());
		target.setRetries(mRetries);
		target.setTimeout(mTimeout);
		target.setAddress(targetAddress);
		target.setVersion(SnmpConstants.version1);
		
		for(VariableBinding values : request.getOid()){
			pdu.add(values);
		}
		
		// 0 = GET, 1 = SET
		switch(request.getMethod()){
		case 0:
			pdu.setType(PDU.GET);
			break;
			
		case 1:
			pdu.setType(PDU.SET);
			break;
		}
		
		ResponseEvent response = null;
		Snmp snmp = null;
		try{
			
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
			response = snmp.send(pdu, target);
			// A reply with an error status only echoes the request, so it counts as no answer.
			if(response != null && response.getResponse() != null
					&& response.getResponse().getErrorStatus() != PDU.noError){
				response = null;
			}
		}
		catch(Exception e){
			response = null;
			e.printStackTrace();
		}
		finally{
			if(snmp != null){
				try{
					snmp.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		return response;
	}
	
}
