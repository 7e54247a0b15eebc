/*
 * Defines the contract for a task that runs with an Android Context, a JSONObject and a typed
 * payload, and reports its position, priority, name and required flag. Its two nested annotations
 * group the allowed integer constants.
 */
package com.lanrato.riversdk.tasks;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface Task<T> {
    /**
     * 执行任务
     */
    void run(Context context, JSONObject jsonObject, T data);

    /**
     * 根据对象校验当前任务
     */
    boolean isValid(JSONObject jsonObject);

    /**
     * 返回当前任务的位置
     */
    int getPosition();

    /**
     * 返回当前任务的优先级
     */
    int getPriority();

    /**
     * 返回当前任务的名字
     */
    String getName();

    /**
     * 返回是否是必填任务
     */
    boolean isRequired();

    /**
     * Source retention drops the annotation at compile time; priorities skip 1, so NORMAL is 0 and
     * HIGH is 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PriorityFlag {
        int PRIORITY_LOW = -1;
        int PRIORITY_NORMAL = 0;
        int PRIORITY_HIGH = 2;
        int PRIORITY_HIGHEST = 3;

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface PositionFlag {
        int POSITION_FIRST = 1;
        int POSITION_SECOND = 2;
    }
}
