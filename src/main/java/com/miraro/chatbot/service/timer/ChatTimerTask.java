package com.miraro.chatbot.service.timer;

import android.content.Context;

import com.miraro.chatbot.task2.ConfigRequestTask;

import java.util.TimerTask;

/**
 * The config poll's repeat: each period re-reads the config (and so the FAQ sets). It passes no
 * timer, so the repeat schedules nothing more.
 */
public class ChatTimerTask extends TimerTask {
    private Context context;

    /**
     * The context is kept for every period's request, so it must stay usable for as long as the
     * timer runs.
     */
    public ChatTimerTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        new ConfigRequestTask(context, null).run();
    }
}
