/*
 * Carries the settings for a study mode across Binder: the mode code, period, rest count, rest
 * period and a resolve flag. The fields are written as five ints in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package cn.syrelia.xueba.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.syrelia.xueba.entity.BaseEntity;

public class StudyMode extends BaseEntity implements Parcelable {
    /**
     * IService reads nullable StudyMode arguments through this Creator, and it delegates to
     * StudyMode(Parcel).
     */
    public static final Parcelable.Creator<StudyMode> CREATOR = new StudyModeCreator();

    /**
     *拖拉
     **/
    public static final int MODE_TOMATO = 0x00;
    /**
     * 麻
     */

    public static final int MODE_MBA = 0x01;

    /**
     * 背单词
     */

    public static final int MODE_WORD = 0x02;

    /**
     * 背故事
     */

    public static final int MODE_STORY = 0x03;

    public static final int MODE_DEFAULT = 0x04;

    /**
     * 工作模式<br>
     * tomato:拖拉版<br>
     * mba:麻版<br>
     */

    public int mode;
    /**
     * 持续时间
     */
    public int period;

    /**
     * 休息次数
     */
    public int restCount;

    /**
     * 休息时间
     */
    public int restPeroid;

    /**
     * 是否需要求解
     */
    public int isResolve;

    /**
     * Leaves every field at 0, so mode equals MODE_TOMATO until it is set.
     */
    public StudyMode() {

    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(period);
        dest.writeInt(restCount);
        dest.writeInt(restPeroid);
        dest.writeInt(isResolve);
    }


    public StudyMode(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.mode = in.readInt();
        this.period = in.readInt();
        this.restCount = in.readInt();
        this.restPeroid = in.readInt();
        this.isResolve = in.readInt();
    }


}
