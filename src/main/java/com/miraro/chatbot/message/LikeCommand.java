/*
 * Sends a like or dislike for an answer identified by its timestamp, then passes the server's
 * echoed status and feedback to the chat views.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;

/**
 * 对FAQ问题给出的评论指令
 */

public final class LikeCommand extends BaseCommand {

    /**
     * @param isLike 是否喜欢
     * @param id 消息 Id
     */
    public LikeCommand(String isLike, String id) {
        params = new HashMap<>();
        params.put("isLike", isLike);
        // id must hold a decimal long, the answer's timestamp; otherwise Long.parseLong throws
        // NumberFormatException before the command exists.
        params.put("timeMillis", Long.parseLong(id));
        action = "alice.faq.like";
    }

    @Override
    public void handleResponse(final JsonWrapper rawMessage) {
        // The reply must carry timeMillis and a numeric isLike: the timestamp is turned back into
        // a string for updateLikeStatus, and Integer.parseInt throws on any non-numeric isLike;
        // feedback defaults to empty.
        if (ActivityHolder.getChatActivity() != null) {
            Long timeStamp = rawMessage.getLong("timeMillis");
            String isLike = rawMessage.getString("isLike");
            String feedback = rawMessage.hasKey("feedback") ? rawMessage.getString("feedback") : "";
            int iLike = Integer.parseInt(isLike);
            ActivityHolder.getChatActivity().updateLikeStatus(Long.toString(timeStamp), iLike, feedback);
        }
        if (ActivityHolder.getChatFragment() != null) {
            Long timeStamp = rawMessage.getLong("timeMillis");
            String isLike = rawMessage.getString("isLike");
            String feedback = rawMessage.hasKey("feedback") ? rawMessage.getString("feedback") : "";
            int iLike = Integer.parseInt(isLike);
            ActivityHolder.getChatFragment().updateLikeStatus(Long.toString(timeStamp), iLike, feedback);
        }
    }
}
