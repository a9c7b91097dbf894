/*
 * Carries a list of outlet beans across Android parcels, keeping a null list distinct from an
 * empty one. writeToParcel and the Parcel constructor must stay in step: first one marker byte,
 * then the list only when the marker is 0x01.
 */
package com.obrira.pduman.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OutletListBean implements Parcelable {
    /**
     * Starts as an empty list, but restoring from a parcel or calling setOutlets can make it null.
     */
    private List<OutletBean> outlets = new ArrayList<>();

    public OutletListBean() {

    }

    protected OutletListBean(Parcel in) {
        // Marker 0x01 means a list follows. Any other value leaves outlets null, which matches the
        // 0x00 written for a null list.
        if (in.readByte() == 0x01) {
            outlets = new ArrayList<OutletBean>();
            in.readList(outlets, OutletBean.class.getClassLoader());
        } else {
            outlets = null;
        }
    }

    public List<OutletBean> getOutlets() {
        return outlets;
    }

    public void setOutlets(List<OutletBean> outlets) {
        this.outlets = outlets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (outlets == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(outlets);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OutletListBean> CREATOR = new Parcelable.Creator<OutletListBean>() {
        @Override
        public OutletListBean createFromParcel(Parcel in) {
            return new OutletListBean(in);
        }

        @Override
        public OutletListBean[] newArray(int size) {
            return new OutletListBean[size];
        }
    };
}
