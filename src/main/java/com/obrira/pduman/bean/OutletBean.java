/*
 * Carries one outlet's identity, name, state and timing values, with a getter and setter for each
 * so code can fill it field by field. It is Parcelable so an outlet can be handed between screens
 * in a Bundle or Intent. Parcel values carry no names, so the Parcel constructor and writeToParcel
 * must read and write in the same order.
 */
package com.obrira.pduman.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OutletBean implements Parcelable {
    private long id;
    private int number;
    private String name;
    private int status;
    private int onTime;
    private int offTime;
    private int rebootDuration;

    public OutletBean() {

    }

    /**
     * Reads mirror writeToParcel one for one: the long id, the int number, the name string, then
     * the four remaining ints. A new field needs the same position in both methods, or every later
     * value shifts into the wrong field.
     */
    protected OutletBean(Parcel in) {
        id = in.readLong();
        number = in.readInt();
        name = in.readString();
        status = in.readInt();
        onTime = in.readInt();
        offTime = in.readInt();
        rebootDuration = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOnTime() {
        return onTime;
    }

    public void setOnTime(int onTime) {
        this.onTime = onTime;
    }

    public int getOffTime() {
        return offTime;
    }

    public void setOffTime(int offTime) {
        this.offTime = offTime;
    }

    public int getRebootDuration() {
        return rebootDuration;
    }

    public void setRebootDuration(int rebootDuration) {
        this.rebootDuration = rebootDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(number);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(onTime);
        dest.writeInt(offTime);
        dest.writeInt(rebootDuration);
    }

    /**
     * Parcel and Bundle use this to rebuild outlets; newArray backs reading typed arrays of them.
     */
    public static final Parcelable.Creator<OutletBean> CREATOR = new Parcelable.Creator<OutletBean>() {
        @Override
        public OutletBean createFromParcel(Parcel in) {
            return new OutletBean(in);
        }

        @Override
        public OutletBean[] newArray(int size) {
            return new OutletBean[size];
        }
    };
}
