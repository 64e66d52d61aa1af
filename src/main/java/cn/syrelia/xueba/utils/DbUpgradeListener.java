/*
 * Forwards xUtils upgrade callbacks to DataBaseUpdate with both versions and DbManager's static
 * context, after logging the versions.
 */
package cn.syrelia.xueba.utils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

class DbUpgradeListener implements DbUtils.DbUpgradeListener {

	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		LogUtils.i("oldVersion: " + oldVersion + " newVersion: " + newVersion);
		new DataBaseUpdate(DbManager.context).upgrade(db, oldVersion, newVersion);
	}
}
