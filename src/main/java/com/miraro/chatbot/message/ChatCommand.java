/*
 * Builds the "chat.private" request for a user message and attaches the stored logs as JSON once
 * per session.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当用户输入消息时称为发出一个闲聊指令
 */

public class ChatCommand extends BaseCommand {

    /**
     * @param msg 文本内容
     * @param imgFlag 是否有上传图片
     */
    public ChatCommand(String msg, String imgFlag) {

        params = new HashMap<>();
        params.put("msg", msg);
        // imgFlag is added only when it equals "1"; any other value leaves the key out, and a null
        // value throws here.
        if(imgFlag.equals("1")) {
            params.put("imgFlag", imgFlag);
        }
        action = "chat.private";

        /*
         * 每一次会话中，第一条发送信息附带上传日志
         */
        if (!SessionManager.getInstance().hasUpdate) {
            // The flag is set even when there are no logs, so later messages skip this step until
            // EvaluateCommand's reply sets hasUpdate back to false.
            ArrayList<HashMap> logArray = Logger.getLogs();
            if (logArray != null && logArray.size() > 0) {
                params.put("logs", StringUtils.toJson(logArray));
            }
            SessionManager.getInstance().hasUpdate = true;
        }
    }

    @Override
    public void handleResponse(final JsonWrapper rawMessage) {

    }
}
