/*
 * Drives a ProcessImageView from progress values that StringUtils.getProgress reports for one task
 * key, polling every 100 to 199 ms for up to 60 seconds. If the source already reports 100 within
 * the first four polls, the view animates up in random steps rather than jumping. Otherwise it
 * follows the reported value whenever that value rises. On reaching 100 it sets 101 on the view
 * and removes the task's progress entry.
 */
package com.miraro.chatbot.mqtt;

import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.util.StringUtils;
import com.miraro.chatbot.view.ProcessImageView;

import java.util.Random;

public class ProgressAnimator implements Runnable {
    private ProcessImageView progressView;
    private Random random;
    /**
     * Kept as a field, so a second run on the same instance continues from the last value.
     */
    private int progress;
    private String taskKey;

    public ProgressAnimator(ProcessImageView image, String cacheKey) {
        progressView = image;
        taskKey = cacheKey;
        random = new Random();
    }

    @Override
    public void run() {
        int serverProgress = 0;

        int count = 0;
        long startTs = System.currentTimeMillis();
        do {
            count++;
            serverProgress = StringUtils.getProgress(taskKey);
            if (serverProgress == 100 && count < 5) {
                Logger.getInstance().log(taskKey + " progress:" + progress);
                while (progress < 100) {
                    // Steps of 15 to 24 take progress from 0 to 100 in five to seven steps, since
                    // 4×24 is 96 and 6×15 is 90.
                    progress += (15 + random.nextInt(10));
                    if (progress > 100)
                        progress = 100;
                    progressView.setProgress(progress);
                    if (progress == 100)
                        break;
                    sleepRandomly();
                }
            } else if (serverProgress > progress) {
                progress = serverProgress;
                progressView.setProgress(progress);
            }
            if (progress >= 100) {
                progressView.setProgress(101);
                StringUtils.removeProgress(taskKey);
                break;
            }
            sleepRandomly();
        } while ((System.currentTimeMillis() - startTs) <= 60000);// give up after 60 seconds
    }

    public void sleepRandomly() {
        try {
            Thread.sleep(100 + random.nextInt(100));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
