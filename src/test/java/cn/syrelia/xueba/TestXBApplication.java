package cn.syrelia.xueba;

import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.story.StoryDao;
import cn.syrelia.xueba.utils.ActionThrottle;
import cn.syrelia.xueba.utils.DatabaseHelper;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.StudyTimeUploader;
import cn.syrelia.xueba.utils.WeChatShare;

import com.lidroid.xutils.DbUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Robolectric starts this in place of XBApplication (its test-application convention). Robolectric keeps
 * one class loader across tests, so it first clears the singletons that a new process would start without.
 */
public class TestXBApplication extends XBApplication {
    /** Each test's app starts with the default base address; a test that starts a server points it there. */
    public TestXBApplication() {
        // This runs before onCreate, so a base address pointed at a server by an earlier test does
        // not carry over.
        ApiConfig.setBaseUrl(ApiConfig.DEFAULT_BASE_URL);
    }

    @Override
    public void onCreate() {
        try {
            // Static, non-final reference fields are nulled so every lazily made instance is built
            // again.
            for (Class<?> type : new Class<?>[] {DbManager.class, DatabaseHelper.class, StoryDao.class,
                    WeChatShare.class, StudyTimeUploader.class, EventBus.class}) {
                for (Field field : type.getDeclaredFields()) {
                    // Primitives are skipped because Field.set(null, null) on a primitive field
                    // throws IllegalArgumentException.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive() && field.getType() != String.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // DbUtils keeps its opened databases in a static map; emptying it stops an earlier
            // test's instance from being handed out.
            Field dbs = DbUtils.class.getDeclaredField("INSTANCES");
            dbs.setAccessible(true);
            ((Map<?, ?>) dbs.get(null)).clear();
            Field throttle = ActionThrottle.class.getDeclaredField("lastActionTime");
            throttle.setAccessible(true);
            throttle.setLong(null, -500); // its initial value: no tap yet, as in a new process
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The statistics list is static on XBApplication, outside the loop above. Tests wait for
        // it to fill, so it must start empty.
        studyStatistics.clear();
        // The superclass start comes last, so it only ever sees the cleared state.
        super.onCreate();
    }
}
