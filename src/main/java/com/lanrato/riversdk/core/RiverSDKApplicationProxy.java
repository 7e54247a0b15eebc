package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's view of the app process: the application context, the activity in front, the app
 * going to and coming from the background, and the SDK's own lifecycle (init, login, enter server,
 * logout, destroy). The app's activity chain feeds it through attach(Activity).
 */
public class RiverSDKApplicationProxy {
    public static final int SDK_INIT = 1;
    public static final int SDK_LOGIN = 2;
    public static final int SDK_ENTER_SERVER = 3;
    public static final int SDK_LOGOUT = 4;
    public static final int SDK_DESTROY = 5;

    private static Context context;
    private static volatile Activity currentActivity;
    private static Application application;
    private static int startedActivities = 0;
    private static boolean launched = false;
    private static final List<SDKLifecycleCallback> SDK_CALLBACKS = new CopyOnWriteArrayList<>();
    private static final List<AppStatusListener> STATUS_LISTENERS = new CopyOnWriteArrayList<>();

    public interface SDKLifecycleCallback {
        void onInit();

        void onLogin();

        void onEnterServer();

        void onLogout();

        void onDestroy();
    }

    public interface AppStatusListener {
        void onForeground(boolean isLaunch);

        void onBackground();
    }

    private static final Application.ActivityLifecycleCallbacks LIFECYCLE = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = activity;
            if (startedActivities++ == 0) {
                boolean isLaunch = !launched;
                launched = true;
                for (AppStatusListener listener : STATUS_LISTENERS) {
                    listener.onForeground(isLaunch);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0 && --startedActivities == 0) {
                for (AppStatusListener listener : STATUS_LISTENERS) {
                    listener.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    };

    /**
     * Called by the host activity as it is created: keeps the application context and the
     * activity, and follows every activity of the app from then on. Later calls of the same
     * application only update the current activity.
     */
    public static synchronized void attach(Activity activity) {
        currentActivity = activity;
        Application app = activity.getApplication();
        if (application != app) {
            application = app;
            context = activity.getApplicationContext();
            startedActivities = 0;
            app.registerActivityLifecycleCallbacks(LIFECYCLE);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        if (callback != null) {
            SDK_CALLBACKS.add(callback);
        }
    }

    public static void registerAppStatusListener(AppStatusListener listener) {
        if (listener != null) {
            STATUS_LISTENERS.add(listener);
        }
    }

    /**
     * Tells every SDK lifecycle callback of an event: 1 init, 2 login, 3 enter server, 4 logout,
     * 5 destroy.
     */
    public static void dispatchSDKLifecycleCallbacks(int event) {
        for (SDKLifecycleCallback callback : SDK_CALLBACKS) {
            switch (event) {
                case SDK_INIT:
                    callback.onInit();
                    break;
                case SDK_LOGIN:
                    callback.onLogin();
                    break;
                case SDK_ENTER_SERVER:
                    callback.onEnterServer();
                    break;
                case SDK_LOGOUT:
                    callback.onLogout();
                    break;
                case SDK_DESTROY:
                    callback.onDestroy();
                    break;
                default:
                    break;
            }
        }
    }
}
