/*
 * Builds the login request from caller-supplied params and, on reply, rebuilds the chat screen. A
 * reply with re_type 1 is first passed to MessageReceiver, then each entry of its msgs list is
 * replayed into whichever of the held activity and fragment exist, as a question bubble, an answer
 * map keyed like MessageCommand's, or both. The conversation is reopened only if the session is
 * active or has unread messages. A reply with re_type 2 empties and resets both views, lets
 * MessageReceiver handle it, then refreshes them.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录请求指令
 */

public class LoginCommand extends BaseCommand {
    /**
     * The caller's map is stored as given, not copied, so changes the caller makes afterwards show
     * up in the sent params.
     */
    public LoginCommand(Map<String, Object> params) {
        this.params = params;
        this.action = "login";
    }

    @Override
    public void handleResponse(final JsonWrapper rawMessage) {

        // re_type selects the branch below; any value other than 1 or 2 falls to default, and the
        // reply is ignored apart from the log line.
        int type = rawMessage.getInt("re_type");
        ChatMainActivity activity = ActivityHolder.getChatActivity();
        ChatMainFragment fragment = ActivityHolder.getChatFragment();
        Logger.getInstance().log("CBLoginCommand收到回复 ，type="+type);
        // Stays 0 unless case 1 runs; there it takes the value returned by receiveMessages, which
        // is later saved as the chat timestamp.
        long timeMillis = 0l;
        switch(type){
            case 1: {
                JsonWrapper queObject;
                String message = "";

                //先执行登录回复处理
                timeMillis = MessageReceiver.getInstance().receiveMessages(rawMessage, true);

                // Runs after receiveMessages, so the receiver has handled the reply before any
                // history is added to the views; a missing msgs key skips straight to the refresh
                // check.
                if(rawMessage.hasKey("msgs")){
                    List<JsonWrapper> msgObjectList = rawMessage.getObjectList("msgs");
                    for(int i=0;i<msgObjectList.size();i++){
                        queObject = msgObjectList.get(i);
                        if(queObject != null){
                            // A non-empty question becomes a user bubble; the imgFlag key only has
                            // to be present, whatever its value, for the map to carry imgFlag "1".
                            if(queObject.hasKey("question")&&!queObject.getString("question").equals("")) {
                                message = queObject.getString("question");
                                Map<String, String> queMap = new HashMap<>();
                                queMap.put("msg",message);
                                if(queObject.hasKey("imgFlag")){
                                    queMap.put("imgFlag", "1");
                                }
                                if (activity != null) {
                                    activity.addQuestionMessage(queMap);
                                }
                                if (fragment != null) {
                                    fragment.addQuestionMessage(queMap);
                                }
                            }
                            // One entry can carry both question and msg; the answer is added after
                            // the question so the pair keeps its order, and an empty msg adds
                            // nothing.
                            if(queObject.hasKey("msg")&&!queObject.getString("msg").equals("")) {
                                message = queObject.getString("msg");
                                // Every answer entry needs timeMillis, because this Long is
                                // unboxed by Long.toString below and a null value throws
                                // NullPointerException there.
                                Long msgTimeMillis = queObject.getLong("timeMillis");
                                String commentStatus = "0";
                                String urlTitle = "";
                                String urlContent ="";
                                String url2Title = "", url2Content	= "", url2Type = "", url2Id = "";
                                JsonWrapper url1 = null;
                                JsonWrapper url2 = null;

                                // commentStatus stays "0" when alicekm or its type is absent; a
                                // faq type gives "1" unless isLike moves it to "2" or "3", and any
                                // other type gives "0".
                                if (queObject.hasKey("alicekm")) {
                                    JsonWrapper aliceKmObject = queObject.getObject("alicekm");
                                    if(aliceKmObject.hasKey("type")){
                                        if(aliceKmObject.getString("type").equals("faq")){
                                            if (aliceKmObject.hasKey("isLike")) {
                                                String isLike = aliceKmObject.getString("isLike");
				    		                    /*	isLike 为 "1" 时状态是 "2"，
				    								为 "2" 时状态是 "3"，
				    								其余情况状态是 "1"*/
                                                commentStatus = isLike.equals("1") ? "2" : (isLike.equals("2") ? "3" : "1");
                                            } else {
                                                commentStatus = "1";
                                            }
                                        } else {
                                            commentStatus = "0";
                                        }
                                    }
                                }
                                // When getObject gives null, the link fields stay empty strings;
                                // url2 also supplies a type and an id, which url does not.
                                url1 = queObject.getObject("url");
                                if(url1 != null){
                                    urlTitle = url1.getString("title");
                                    urlContent = url1.getString("content");
                                }
                                url2 = queObject.getObject("url2");
                                if(url2 != null){
                                    url2Title = url2.getString("title");
                                    url2Content = url2.getString("content");
                                    url2Type = url2.getString("type");
                                    url2Id = url2.getString("id");
                                }
                                // Action and reply texts are joined with "|" in the same order, so
                                // position k in both strings belongs to the same action, e.g.
                                // [{action:a,reply:x},{action:b,reply:y}] gives "a|b" and "x|y";
                                // without an actions list both strings are empty.
                                StringBuilder actionBuilder = new StringBuilder();
                                StringBuilder replyBuilder = new StringBuilder();
                                List<JsonWrapper> actionObjectList = queObject.getObjectList("actions");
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
                                // Every key is always set, so the views receive empty strings
                                // rather than missing keys.
                                Map<String, String> aqMap = new HashMap<>();
                                aqMap.put("timeStamp",Long.toString(msgTimeMillis));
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
                                // When both the activity and the fragment are held, both receive
                                // the same map.
                                if (activity != null) {
                                    activity.addAnswerMessage(aqMap);
                                }
                                if (fragment != null) {
                                    fragment.addAnswerMessage(aqMap);
                                }
                            }
                        }
                    }
                }
                //如果处于激活状态，才刷新聊天界面
                if(SessionManager.getInstance().isSessionActive()||(SessionManager.getInstance().getUnreadCount()>0)){
                    // fromExit is set on both views before onConversationShowClick is called on
                    // either, so it is already true when they show the conversation.
                    if (activity != null) {
                        activity.fromExit = true;
                    }
                    if (fragment != null) {
                        fragment.fromExit = true;
                    }
                    //如果激活，update current conversation
                    PreferenceStore.getInstance().setChatTimeStamp(Long.toString(timeMillis));
                    // The views are asked to show the conversation only after the timestamp
                    // returned by receiveMessages has been stored.
                    if (activity != null) {
                        activity.onConversationShowClick(null);
                    }
                    if (fragment != null) {
                        fragment.onConversationShowClick(null);
                    }
                }
                break;
            }
            // Both views are cleared and reset before receiveMessages runs and refreshed after it,
            // so the refresh reflects that call; the time it returns is not used in this branch.
            case 2://clear
                if (activity != null) {
                    activity.clearChatList();
                }
                if (activity != null) {
                    activity.resetChatView();
                }
                if (fragment != null) {
                    fragment.clearChatList();
                }
                if (fragment != null) {
                    fragment.resetChatView();
                }
                MessageReceiver.getInstance().receiveMessages(rawMessage,false);
                if (activity != null) {
                    activity.refreshChatView();
                }
                if (fragment != null) {
                    fragment.refreshChatView();
                }
                break;
            default:
                break;
        }
    }
}
