/*
 * Bundles what one SNMP exchange needs: target address, community, port, the method code and the
 * variable bindings to read or write, handed over as one object.
 */
package com.obrira.pduman.snmp;

import org.snmp4j.smi.VariableBinding;

import java.util.ArrayList;

/**
 * One SNMP request for SnmpProcessor: method 0 is GET, 1 is SET.
 */
public class Request {
	private String address;
	private String community;
	private int port;
	private int method;
	private ArrayList<VariableBinding> oid;

	public Request(String address, String community, int port, int method, ArrayList<VariableBinding> oid) {
		this.address = address;
		this.community = community;
		this.port = port;
		this.method = method;
		this.oid = oid;
	}

	public String getAddress() {
		return address;
	}

	public String getCommunity() {
		return community;
	}

	public ArrayList<VariableBinding> getOid() {
		return oid;
	}

	public int getMethod() {
		return method;
	}
}
