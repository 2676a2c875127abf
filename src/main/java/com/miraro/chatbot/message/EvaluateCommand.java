/*
 * Sends a star rating with a choice id and, on reply, starts a fresh log cycle and shows the
 * server's feedback text.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;

/**
 * 会话评价指令
 */

public final class EvaluateCommand extends BaseCommand {

    public EvaluateCommand(int starIndex, int chooseId) {
        params = new HashMap<>();
        params.put("chooseid", chooseId);
        params.put("star_index", starIndex);
        action = "alice.chat.evaluate";
    }

    @Override
    public void handleResponse(final JsonWrapper rawMessage) {
        // Clearing logs and resetting hasUpdate makes the next ChatCommand attach logs again; the
        // fb text defaults to empty when absent and is shown on whichever of the activity and
        // fragment are held.
        Logger.clearLogs();
        SessionManager.getInstance().hasUpdate = false;
        if(ActivityHolder.getChatActivity() != null){
            String feedback = rawMessage.hasKey("fb") ? rawMessage.getString("fb") : "";
            ActivityHolder.getChatActivity().showFeedback(feedback);
        }
        if(ActivityHolder.getChatFragment() != null){
            String feedback = rawMessage.hasKey("fb") ? rawMessage.getString("fb") : "";
            ActivityHolder.getChatFragment().showFeedback(feedback);
        }
    }
}
