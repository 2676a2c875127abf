/*
 * Sends a chat message and turns the server's reply into an answer map for the chat views. The
 * reply is dropped when it carries feedback or has no timeMillis; otherwise its FAQ, link and
 * action fields are flattened into string entries. Each held view then either gets the map
 * directly or, when a second link of another type is present, hands it to a MessageSendTask on a
 * new thread.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.net.task.MessageSendTask;
import com.miraro.chatbot.util.StringUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送聊天消息的指令
 */

public final class MessageCommand extends BaseCommand {

    public MessageCommand(String msg, String imgFlag) {
        params = new HashMap<>();
        params.put("msg", msg);
        // imgFlag is sent only when it equals "1"; any other value leaves the key out, and a null
        // imgFlag throws here.
        if(imgFlag.equals("1")) {
            params.put("imgFlag", imgFlag);
        }
        action = "alice.message.chat";
    }

    @Override
    public void handleResponse(final JsonWrapper rawMessage) {

        // A reply with a feedback key is ignored entirely, even if it also carries msg.
        if(rawMessage.hasKey("feedback")){
            return;
        }
        String message = "";
        if(rawMessage.hasKey("msg")){
            message = rawMessage.getString("msg");
        }
        // A missing msg leaves an empty answer, but a missing timeMillis ends handling, since
        // timeStamp is built from it below.
        if(!rawMessage.hasKey("timeMillis")) {
            return;
        }

        Long timeMillis = rawMessage.getLong("timeMillis");
        String commentStatus = "0";

        // Unlike the login replay, only "0" or "1" is produced here: "1" when alicekm's type is
        // faq, "0" for any other type or when alicekm or type is absent.
        if (rawMessage.hasKey("alicekm")) {
            JsonWrapper aliceKmObject = rawMessage.getObject("alicekm");
            if(aliceKmObject.hasKey("type")){
                commentStatus = aliceKmObject.getString("type").equals("faq") ? "1" : "0";
            }
        }
        String urlTitle = "";
        String urlContent ="";
        String url2Title = "", url2Content	= "", url2Type = "", url2Id = "";
        JsonWrapper url1 = null;
        JsonWrapper url2 = null;

        url1 = rawMessage.getObject("url");
        if(url1 != null){
            urlTitle = url1.getString("title");
            urlContent = url1.getString("content");
        }
        url2 = rawMessage.getObject("url2");
        if(url2 != null){
            url2Title = url2.getString("title");
            url2Content = url2.getString("content");
            url2Type = url2.getString("type");
            url2Id = url2.getString("id");
        }
        // Same "|" joining as in LoginCommand, e.g. two actions give "a|b" with replies "x|y", so
        // positions stay aligned.
        StringBuilder actionBuilder = new StringBuilder();
        StringBuilder replyBuilder = new StringBuilder();
        List<JsonWrapper> actionObjectList = rawMessage.getObjectList("actions");
        if(actionObjectList != null){
            for(int j=0;j<actionObjectList.size();j++){
                JsonWrapper actionObject = actionObjectList .get(j);
                if(actionObject != null){
                    actionBuilder.append(actionObject.getString("action"));
                    if(j != (actionObjectList.size()-1)) {
                        actionBuilder.append("|");
                    }
                    replyBuilder.append(actionObject.getString("reply"));
                    if(j != (actionObjectList.size()-1)) {
                        replyBuilder.append("|");
                    }
                }
            }
        }
        String actionStr = actionBuilder.toString();
        String replyStr = replyBuilder.toString();
        Map<String, String> aqMap = new HashMap<>();
        aqMap.put("timeStamp",Long.toString(timeMillis));
        aqMap.put("msg",message);
        aqMap.put("commentStatus",commentStatus);
        aqMap.put("urlTitle",urlTitle);
        aqMap.put("urlContent",urlContent);
        aqMap.put("url2Title",url2Title);
        aqMap.put("url2Content",url2Content);
        aqMap.put("url2Type",url2Type);
        aqMap.put("url2Id",url2Id);
        aqMap.put("actionStr",actionStr);
        aqMap.put("replyStr",replyStr);
        ChatMainActivity activity = ActivityHolder.getChatActivity();
        ChatMainFragment fragment = ActivityHolder.getChatFragment();
        if (activity != null) {
            // A url2 whose type StringUtils.isEqual does not match to "9" sends the map through
            // MessageSendTask on its own thread; without url2, or with type "9", the answer is
            // added directly. The fragment path gives the task its host activity.
            if (url2 != null && !StringUtils.isEqual("9", url2Type)) {
                MessageSendTask task = new MessageSendTask(activity, aqMap);
                Thread thread = new Thread(task, "窗口一");
                thread.start();
            } else {
                activity.addAnswerMessage(aqMap);
            }
        }
        if (fragment != null) {
            if (url2 != null && !StringUtils.isEqual("9", url2Type)) {
                MessageSendTask task = new MessageSendTask(fragment.getActivity(), aqMap);
                Thread thread = new Thread(task, "窗口一");
                thread.start();
            } else {
                fragment.addAnswerMessage(aqMap);
            }
        }

    }
}
