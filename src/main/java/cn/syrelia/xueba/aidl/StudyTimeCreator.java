/*
 * Rebuilds StudyTime objects from a Parcel through StudyTime(Parcel) and allocates StudyTime
 * arrays. The raw Creator methods delegate to these typed helpers.
 */
package cn.syrelia.xueba.aidl;

import android.os.Parcel;
import android.os.Parcelable;

class StudyTimeCreator implements Parcelable.Creator {

    public StudyTime readStudyTime(Parcel in) {
        return new StudyTime(in);
    }


    public StudyTime[] newStudyTimeArray(int size) {
        return new StudyTime[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readStudyTime(source);
    }

    @Override
    public Object[] newArray(int size) {
        // The returned array has the requested length, with every element null.
        return newStudyTimeArray(size);
    }
}
