package cn.syrelia.xueba.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**   
 * @ClassName: UserStoryPoint 
 * @Description: 用户故事进度  
 */
@Table(name = "user_story_point")
public class UserStoryPoint {
    /**
     * pointId is the table's primary key; this class does not extend BaseEntity, so it has no
     * local_id.
     */
    @Id
    public int pointId;
    
    /**
	 * @Fields TABLE_NAME : Table名
	 */
	public static final String TABLE_NAME = "user_story_point";
	
	/**
	 * @Fields COLUMN_CREATE_TIME : 创建时间
	 */
	public static final String COLUMN_CREATE_TIME = "create_time";
	/**
	 * @Fields COLUMN_UPDATE_TIME : 更新时间
	 */
	public static final String COLUMN_UPDATE_TIME = "update_time";
	/**
	 * @Fields COLUMN_USER_ID : 用户ID
	 */
	public static final String COLUMN_USER_ID = "userId";
	/**
	 * @Fields COLUMN_DIALOGUE_SORT : 对话SORT
	 */
	public static final String COLUMN_DIALOGUE_SORT = "dialogue_sort";
	
	
	
	/**
	 * @Fields createTime : 创建时间
	 */
	@Column(column = COLUMN_CREATE_TIME)
	public  String createTime;

	/**
	 * @Fields updateTime : 更新时间
	 */
	@Column(column = COLUMN_UPDATE_TIME)
	public  String updateTime;

	/**
	 * @Fields userId : 用户id
	 */
	@Column(column = COLUMN_USER_ID)
	public  String userId;

	/**
	 * @Fields dialogueSort : 对话SORT
	 */
	@Column(column = COLUMN_DIALOGUE_SORT)
	public  int dialogueSort;
    
    
    
    
}
