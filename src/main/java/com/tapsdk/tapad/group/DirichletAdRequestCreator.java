/*
 * Parcelable creator that rebuilds a DirichletAdRequest through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.tapsdk.tapad.group;

import android.os.Parcel;
import android.os.Parcelable;

public final class DirichletAdRequestCreator implements Parcelable.Creator<DirichletAdRequest> {
    @Override
    public final DirichletAdRequest createFromParcel(Parcel in) {
        return new DirichletAdRequest(in);
    }

    @Override
    public final DirichletAdRequest[] newArray(int size) {
        return new DirichletAdRequest[size];
    }
}
