package cn.syrelia.xueba.entity.json;

import cn.syrelia.xueba.entity.BaseEntity;

/**
 * @ClassName: UseraAchieveJson
 * @Description: 用户成就信息对象
 */
public class UseraAchieveJson extends BaseEntity {

}
