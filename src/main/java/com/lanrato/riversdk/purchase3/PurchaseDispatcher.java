package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.callback.PurchaseActivityResultCallback;
import com.lanrato.riversdk.callback.PurchaseCancelCallback;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.util.MainThreadDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the purchase tasks, one task per name: an added task runs on the next turn of the main
 * loop, a dispatched one at once (each task runs once), on a worker thread unless it asks for the
 * main thread. A task stays known by its name until its action answers (its result listener is
 * called), or it is removed or cancelled, so activity results and a cancel reach it meanwhile.
 */
public class PurchaseDispatcher {
    private static final String TAG = "PurchaseDispatcher";
    private static final PurchaseDispatcher INSTANCE = new PurchaseDispatcher();
    private final Map<String, PurchaseTask> tasks = new LinkedHashMap<>();
    private final List<PurchaseTask> started = new ArrayList<>();

    public static PurchaseDispatcher getInstance() {
        return INSTANCE;
    }

    public void addTask(final PurchaseTask task) {
        synchronized (this) {
            tasks.put(task.getName(), task);
        }
        MainThreadDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dispatchTask(task);
            }
        });
    }

    public void dispatchTask(final PurchaseTask task) {
        synchronized (this) {
            if (started.contains(task)) {
                return;
            }
            started.add(task);
        }
        LogHelper.d(TAG, "dispatchTask " + task.getName());
        forgetOnAnswer(task);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        };
        if (task.runOnWorkThread()) {
            MainThreadDispatcher.getInstance().execute(run);
        } else {
            MainThreadDispatcher.getInstance().runOnMainThread(run);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void forgetOnAnswer(final PurchaseTask task) {
        final ResultCallback listener = task.getAction() == null ? null : task.getAction().getPurchaseListener();
        if (listener == null) {
            return;
        }
        task.getAction().setPurchaseListener(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                forget(task);
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                forget(task);
                listener.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                forget(task);
                listener.onError(code, msg, extra);
            }

            @Override
            public void onCancel() {
                forget(task);
                listener.onCancel();
            }
        });
    }

    private synchronized void forget(PurchaseTask task) {
        if (tasks.get(task.getName()) == task) {
            tasks.remove(task.getName());
        }
        started.remove(task);
    }

    public synchronized void removeTask(String name) {
        PurchaseTask task = tasks.remove(name);
        started.remove(task);
    }

    /** The last task added that is still known. */
    public synchronized PurchaseTask currentTask() {
        PurchaseTask current = null;
        for (PurchaseTask task : tasks.values()) {
            current = task;
        }
        return current;
    }

    /** Cancels the named task (its cancel callback, else its action's cancel flag) and forgets it. */
    public void cancelTask(String name) {
        PurchaseTask task;
        synchronized (this) {
            task = tasks.get(name);
        }
        if (task == null) {
            return;
        }
        PurchaseCancelCallback cancel = task.getOnPurchaseCancelCallback();
        if (cancel != null) {
            cancel.onCancel();
        } else if (task.getAction() != null) {
            task.getAction().setCancel(true);
        }
        removeTask(name);
    }

    /** The user cancelled: every known task is cancelled. */
    public void onCancel() {
        List<String> names;
        synchronized (this) {
            names = new ArrayList<>(tasks.keySet());
        }
        for (String name : names) {
            cancelTask(name);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<PurchaseTask> known;
        synchronized (this) {
            known = new ArrayList<>(tasks.values());
        }
        for (PurchaseTask task : known) {
            PurchaseActivityResultCallback callback = task.getOnPurchaseActivityLifeCycleCallback();
            if (callback != null) {
                callback.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }
}
