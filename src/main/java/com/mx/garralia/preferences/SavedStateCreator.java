/*
 * Parcelable creator that rebuilds BrowserYesNoPreference.SavedState objects from a parcel and
 * allocates arrays of that type.
 */
package com.mx.garralia.preferences;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel in)
    {
        return new BrowserYesNoPreference.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new BrowserYesNoPreference.SavedState[size];
    }
}
