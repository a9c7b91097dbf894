/*
 * Models one PDU as the app stores and shows it: how to reach its SNMP agent (ip, port, community,
 * version), what it reports (serial and model numbers, outlet count, load readings) and screen
 * state such as color, online and checked. getAddress joins ip and port into the address string
 * the SNMP code takes. It is Parcelable so a selected PDU can be passed between screens, but the
 * Parcel form leaves out bankSize, so a bean rebuilt from a Parcel has bankSize 1 from the field
 * initializer.
 */
package com.obrira.pduman.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PduBean implements Parcelable {
    /**
     * -1 until the PDU is stored.
     */
    private long id = -1;
    private String name;
    private String ip;
    private int port;
    private String community;
    private int version;
    private int color;
    private String serialNumber;
    private String modelNumber;
    private int outletNumber;
    private int currentLoad;
    private int nearOverLoad;
    private int overLoad;
    private boolean online;
    private boolean checked;
    /**
     * Index of the bank in the load tables, 1 for a single-bank PDU.
     */
    private int bankSize = 1;

    public PduBean() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two booleans come back from
     * single bytes, where any nonzero byte means true. bankSize is not in the stream, so it keeps
     * its initializer value.
     */
    protected PduBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        ip = in.readString();
        port = in.readInt();
        community = in.readString();
        version = in.readInt();
        color = in.readInt();
        serialNumber = in.readString();
        modelNumber = in.readString();
        outletNumber = in.readInt();
        currentLoad = in.readInt();
        nearOverLoad = in.readInt();
        overLoad = in.readInt();
        online = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    /**
     * The target address in the form GenericAddress.parse takes, e.g. "udp:10.0.0.2/161".
     */
    public String getAddress() {
        // A null ip becomes the text "null" here, so a fresh bean with no ip and the default port
        // 0 gives "udp:null/0".
        return "udp:" + ip + "/" + port;
    }

    /**
     * This class has no setter for bankSize and never assigns it elsewhere, so every instance
     * reports 1.
     */
    public int getBankSize() {
        return bankSize;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public int getOutletNumber() {
        return outletNumber;
    }

    public void setOutletNumber(int outletNumber) {
        this.outletNumber = outletNumber;
    }

    public int getCurrentLoad() {
        return currentLoad;
    }

    public void setCurrentLoad(int currentLoad) {
        this.currentLoad = currentLoad;
    }

    public int getNearOverLoad() {
        return nearOverLoad;
    }

    public void setNearOverLoad(int nearOverLoad) {
        this.nearOverLoad = nearOverLoad;
    }

    public int getOverLoad() {
        return overLoad;
    }

    public void setOverLoad(int overLoad) {
        this.overLoad = overLoad;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout the Parcel constructor reads back; change both methods
        // together.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(community);
        dest.writeInt(version);
        dest.writeInt(color);
        dest.writeString(serialNumber);
        dest.writeString(modelNumber);
        dest.writeInt(outletNumber);
        dest.writeInt(currentLoad);
        dest.writeInt(nearOverLoad);
        dest.writeInt(overLoad);
        // Each boolean goes out as one byte, 1 or 0, matching the != 0 test on read.
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Parcelable.Creator<PduBean> CREATOR = new Parcelable.Creator<PduBean>() {
        @Override
        public PduBean createFromParcel(Parcel in) {
            return new PduBean(in);
        }

        @Override
        public PduBean[] newArray(int size) {
            return new PduBean[size];
        }
    };
}
