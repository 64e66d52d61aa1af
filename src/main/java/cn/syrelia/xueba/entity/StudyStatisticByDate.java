package cn.syrelia.xueba.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Study total of one day, as the getStudyUrl reply gives it: {"date":"yyyyMMdd","studytime":minutes}.
 */
@Table(name = "study_statistic_by_date")
public class StudyStatisticByDate extends BaseEntity {

    /**
     * Row id for the local table; it is not part of the server reply.
     */
    @Id
    public int id;

    /**
     * Day in "yyyyMMdd" form.
     */
    @Column(column = "date")
    public String date;

    /**
     * Minutes studied that day.
     */
    @Column(column = "time")
    public int time;

    /**
     * Rows read from the database need a no-argument constructor to build instances.
     */
    public StudyStatisticByDate() {
    }
}
