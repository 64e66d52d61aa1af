/*
 * Carries a whole session's StudyTime records across a Parcel as one typed list, so they travel in
 * a single write and read.
 */
package cn.syrelia.xueba.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.syrelia.xueba.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The study times of one session, parcelable like StudyMode and StudyTime.
 */
public class StudyBinder extends BaseEntity implements Parcelable {

    /**
     * Android finds this static field by name when it rebuilds a StudyBinder from a Parcel.
     */
    public static final Parcelable.Creator<StudyBinder> CREATOR = new StudyBinderCreator();

    public List<StudyTime> studyTimes = new ArrayList<StudyTime>();

    public StudyBinder() {
    }

    /**
     * Used only by StudyBinderCreator.
     */
    public StudyBinder(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written, so readFromParcel must read exactly one typed list and nothing
        // else.
        dest.writeTypedList(studyTimes);
    }

    public void readFromParcel(Parcel in) {
        // A fresh list is used, so a reference to the old list taken before this read keeps its
        // previous contents.
        studyTimes = new ArrayList<StudyTime>();
        in.readTypedList(studyTimes, StudyTime.CREATOR);
    }
}
