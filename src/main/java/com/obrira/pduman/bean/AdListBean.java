/*
 * Holds the ad server's reply in fields that Gson fills, since there are no setters: the on and
 * force flags and a list of ads, each an image and a link. Only AdBean is Parcelable, so a single
 * ad can be put in a Bundle or Intent, but the outer reply cannot.
 */
package com.obrira.pduman.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of the ad server: {"on":..,"force":..,"ads":[{"img":..,"url":..}]}.
 */
public class AdListBean {
    private boolean on;
    private boolean force;
    /**
     * Null when the reply has no ads key.
     */
    private List<AdBean> ads;

    public boolean isOn() {
        return on;
    }

    public boolean isForce() {
        return force;
    }

    public List<AdBean> getAds() {
        return ads;
    }

    public static class AdBean implements Parcelable {
        private String img;
        private String url;

        public AdBean() {
        }

        /**
         * Reads img then url, the order writeToParcel writes them; swapping either side swaps the
         * two values.
         */
        protected AdBean(Parcel in) {
            img = in.readString();
            url = in.readString();
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(url);
        }

        public static final Parcelable.Creator<AdBean> CREATOR = new Parcelable.Creator<AdBean>() {
            @Override
            public AdBean createFromParcel(Parcel in) {
                return new AdBean(in);
            }

            @Override
            public AdBean[] newArray(int size) {
                return new AdBean[size];
            }
        };
    }
}
