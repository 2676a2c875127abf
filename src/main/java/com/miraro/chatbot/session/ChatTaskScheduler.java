/*
 * Process-wide singleton that launches chatbot background work. Each submitted command runs in its
 * own new ChatMessageTask thread. startTimer runs a ConfigRequestTask thread that is handed a
 * fresh Timer, but only while MqttManager reports MQTT enabled, which enableMqtt switches on.
 */
package com.miraro.chatbot.session;

import android.content.Context;

import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.task2.ChatMessageTask;
import com.miraro.chatbot.task2.ConfigRequestTask;

import java.util.Timer;

/**
 * 任务调度管理器
 */
public final class ChatTaskScheduler {
    /**
     * Replaced on every startTimer call that passes the MQTT check, and the old Timer is cancelled
     * before the new one is made.
     */
    private Timer timer;
    private static long intervalSeconds;
    public static boolean enabled;

    private ChatTaskScheduler() {

    }

    public static ChatTaskScheduler getInstance() {
        // The JVM initializes the holder class once, on the first call, so every caller gets the
        // same instance.
        return SchedulerHolder.INSTANCE;
    }

    public static void setInterval(long interval) {
        intervalSeconds = interval;
    }

    public void enableMqtt() {
        MqttManager.getInstance().enable();
    }

    /**
     * 提交接口请求
     *
     * @param cmd 接口请求命令
     */
    public void submitTask(BaseCommand cmd) {
        ChatMessageTask task = new ChatMessageTask(cmd);
        // There is no queue or pool: commands submitted back to back run on separate threads in no
        // set order.
        new Thread(task, "窗口一")
                .start();
    }

    /**
     * 开启轮询
     *
     * @param context ConfigRequestTask上下文
     */
    public void startTimer(Context context, String uuid) {
        // Polling starts only after enableMqtt has enabled MQTT; otherwise the call does nothing.
        if (MqttManager.getInstance().isEnabled()) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            ConfigRequestTask task = new ConfigRequestTask(context, timer);
            new Thread(task, "窗口一")
                    .start();
        }
    }

    private static class SchedulerHolder {
        private static final ChatTaskScheduler INSTANCE = new ChatTaskScheduler();
    }
}
