/*
 * Delivers events by name to registered subscribers and remembers the latest event of each name,
 * so a sticky subscriber receives it on registering. post stores the event and then hands it to
 * each subscriber of that name. deliver drops once-subscribers before their task runs and picks
 * the thread and the delay from each subscriber's settings.
 */
package com.lanrato.riversdk.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.event.Event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers SDK events by name to their subscribers, on the thread each asked for.
 */
public class EventBus {
    public static final EventBus instance = new EventBus();

    /**
     * The lists are copy-on-write, so removing a once-subscriber during post does not disturb the
     * loop. Registering the same subscriber twice gives two entries.
     */
    private final Map<String, List<Subscriber<?>>> subscribers = new ConcurrentHashMap<>();
    /**
     * Only the latest event per name is kept, whether or not anyone was subscribed when it was
     * posted.
     */
    private final Map<String, Event> lastEvents = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void register(Subscriber<?> subscriber) {
        subscribers.computeIfAbsent(subscriber.event, k -> new CopyOnWriteArrayList<>()).add(subscriber);
        Event last = lastEvents.get(subscriber.event);
        if (subscriber.sticky && last != null) {
            deliver(subscriber, last);
        }
    }

    public void unregister(Subscriber<?> subscriber) {
        List<Subscriber<?>> list = subscribers.get(subscriber.event);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void post(Event event) {
        lastEvents.put(event.getName(), event);
        List<Subscriber<?>> list = subscribers.get(event.getName());
        if (list != null) {
            for (Subscriber<?> subscriber : list) {
                deliver(subscriber, event);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Subscriber<?> subscriber, Event event) {
        if (subscriber.once) {
            unregister(subscriber);
        }
        Subscriber<Object> s = (Subscriber<Object>) subscriber;
        Runnable task = () -> s.onReceive(event.getData());
        // Main mode always goes through the handler, so even with no delay, and with post called
        // on the main thread, the subscriber runs later rather than inside post.
        if (subscriber.threadMode == ThreadMode.MAIN) {
            mainHandler.postDelayed(task, subscriber.delayMs);
        } else if (subscriber.threadMode == ThreadMode.BACKGROUND) {
            if (subscriber.delayMs > 0) {
                mainHandler.postDelayed(() -> worker.execute(task), subscriber.delayMs);
            } else {
                // There is a single worker thread, so background deliveries run one at a time in
                // the order they were handed over.
                worker.execute(task);
            }
        } else if (subscriber.delayMs > 0) {
            // Other modes wait on the posting thread's looper, or on the main looper when that
            // thread has none. Without a delay they run at once inside post.
            Looper looper = Looper.myLooper();
            new Handler(looper != null ? looper : Looper.getMainLooper()).postDelayed(task, subscriber.delayMs);
        } else {
            task.run();
        }
    }
}
