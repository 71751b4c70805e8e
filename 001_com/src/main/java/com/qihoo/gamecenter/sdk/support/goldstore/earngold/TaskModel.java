package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 赚金币任务
 *
 * <p>Filled by TaskRepository from the task list; condition holds, for a task completed by play
 * time, the minutes to play in a day, which TimerTaskHandler counts.</p>
 */
public class TaskModel {

    public String id = "";

    public String type = "";

    public String title = "";

    /** 图标url */
    public String icon = "";

    /** 奖励说明 */
    public String award = "";

    /** 完成条件 */
    public String condition = "";

    /** 任务详情说明，每项一行 */
    public ArrayList details = new ArrayList();

    public boolean accomplished = false;

    /** 进度，-1表示没有 */
    public int current = -1;

    public int total = -1;

    /**
     * A task needs an id to be claimed and a title to be shown.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title);
    }

    /**
     * 按游戏时长领取金币的任务：条件为每天的游戏分钟数
     */
    public boolean isMoneyTask() {
        return getConditionMinutes() > 0;
    }

    /**
     * 一步即可完成的任务（签到、下载等），不按时长计算
     */
    public boolean isEasyTask() {
        return !isMoneyTask();
    }

    private long getConditionMinutes() {
        if (TextUtils.isEmpty(condition)) {
            return 0;
        }
        try {
            return Long.parseLong(condition.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
