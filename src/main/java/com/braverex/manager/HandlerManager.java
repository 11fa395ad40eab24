/*
 * Keeps one optional Handler per screen role and posts bare integer message codes to them. Each
 * setter replaces the previous handler, and every slot stays null until a screen registers one.
 */
package com.braverex.manager;

import android.os.Handler;
import android.os.Message;

public class HandlerManager {
    private Handler mainHandler = null;
    private Handler zoneListHandler = null;
    private Handler nowPlayingHandler = null;
    private Handler scheduleHandler = null;
    private Handler balanceHandler = null;
    private Handler initHandler = null;

    /**
     * Builds a new Message carrying only the what code. When handle is null the message is dropped
     * without any error, so posting to a role with no registered screen does nothing.
     */
    public void sendMessage(Handler handle, int msg) {
        Message message = new Message();
        message.what = msg;
        if (handle != null)
            handle.sendMessage(message);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public Handler getZoneListHandler() {
        return zoneListHandler;
    }

    public void setZoneListHandler(Handler zoneListHandler) {
        this.zoneListHandler = zoneListHandler;
    }

    public Handler getNowPlayingHandler() {
        return nowPlayingHandler;
    }

    public void setNowPlayingHandler(Handler nowPlayingHandler) {
        this.nowPlayingHandler = nowPlayingHandler;
    }

    public Handler getScheduleHandler() {
        return scheduleHandler;
    }

    public void setScheduleHandler(Handler scheduleHandler) {
        this.scheduleHandler = scheduleHandler;
    }

    public Handler getBalanceHandler() {
        return balanceHandler;
    }

    public void setBalanceHandler(Handler balanceHandler) {
        this.balanceHandler = balanceHandler;
    }

    public Handler getInitHandler() {
        return initHandler;
    }

    public void setInitHandler(Handler initHandler) {
        this.initHandler = initHandler;
    }
}
