/*
 * Rebuilds StudyBinder objects from a Parcel through the StudyBinder(Parcel) constructor and
 * allocates StudyBinder arrays. The raw Creator methods forward to these typed helpers.
 */
package cn.syrelia.xueba.aidl;

import android.os.Parcel;
import android.os.Parcelable;

class StudyBinderCreator implements Parcelable.Creator {

    public StudyBinder readStudyBinder(Parcel in) {
        return new StudyBinder(in);
    }


    public StudyBinder[] newStudyBinderArray(int size) {
        return new StudyBinder[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readStudyBinder(source);
    }

    @Override
    public Object[] newArray(int size) {
        // The returned array has the requested length, with every element null.
        return newStudyBinderArray(size);
    }
}
