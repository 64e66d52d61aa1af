/*
 * Common base for the entities: each carries a userId, plus a local_id that xUtils' @Transient
 * keeps out of the table columns.
 */
package cn.syrelia.xueba.entity;

import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	public static final String COLUMN_USER_ID = "userId";
	// 本地数据库ID
	@Transient
	public int local_id;
	public String userId;

	public BaseEntity() {
		super();
	}

}
