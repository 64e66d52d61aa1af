/*
 * Rebuilds StudyMode objects from a Parcel through StudyMode(Parcel) and allocates StudyMode
 * arrays. createFromParcel and newArray forward to these typed helpers and return Object.
 */
package cn.syrelia.xueba.aidl;

import android.os.Parcel;
import android.os.Parcelable;

class StudyModeCreator implements Parcelable.Creator {

    public StudyMode readStudyMode(Parcel in) {
        return new StudyMode(in);
    }


    public StudyMode[] newStudyModeArray(int size) {
        return new StudyMode[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readStudyMode(source);
    }

    @Override
    public Object[] newArray(int size) {
        // The returned array has the requested length, with every element null.
        return newStudyModeArray(size);
    }
}
