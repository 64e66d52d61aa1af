package cn.syrelia.xueba;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.syrelia.xueba.aidl.IService;

/**
 * Holds the bound service on the application: set on connect, cleared to null on disconnect. On connect it
 * runs the tasks that waited for the service (XBApplication.runWithService).
 */
class AppServiceConnection implements ServiceConnection {
    final XBApplication application;

    AppServiceConnection(XBApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        application.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Turns the binder into an IService proxy.
        application.service = IService.Stub.asInterface(service);
        if (application.service != null) {
            for (Runnable task : application.serviceTasks) {
                task.run();
            }
            application.serviceTasks.clear();
        }
    }

}
