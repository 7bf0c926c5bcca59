/*
 * A filter with no settings that leaves the image unchanged. It is Parcelable so that it can
 * travel in the editor's settings; since it holds no fields, writing to and reading from a parcel
 * both do nothing.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.AbstractConfig;

/**
 * The filter that leaves the image as it is; FilterSettings' default.
 */
public class NoneImageFilter implements AbstractConfig.ImageFilterInterface {

    public NoneImageFilter() {
    }

    /**
     * Holds no fields, so nothing is read.
     */
    protected NoneImageFilter(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR; it builds the filter through the Parcel constructor.
     */
    public static final Parcelable.Creator<NoneImageFilter> CREATOR = new Parcelable.Creator<NoneImageFilter>() {
        @Override
        public NoneImageFilter createFromParcel(Parcel source) {
            return new NoneImageFilter(source);
        }

        @Override
        public NoneImageFilter[] newArray(int size) {
            return new NoneImageFilter[size];
        }
    };
}
