/*
 * Passes the activity and the player's details to ChatFacade. The constructor initialises it,
 * setUserId forwards a device token, and reportPlayerInfo opens a conversation.
 */
package com.fenvalin.sfkr.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class AiHelpSDK extends SDKBase {
    public AiHelpSDK(Activity _activity) {
        super(_activity);

        // Exceptions from init are caught and only logged, so construction still succeeds when
        // init throws.
        try {
            com.miraro.chatbot.g.ChatFacade.init(_activity,"YOUR_AIHELP_APP_KEY","YOUR_AIHELP_DOMAIN","YOUR_AIHELP_APP_ID");
        } catch (Exception e) {
          Log.e(TAG, "invalid init params : ", e);
        }
    }

    public void reportPlayerInfo(String httpurl, String httpUser, String _customerid, String _lvl, String _vip){
        com.miraro.chatbot.g.ChatFacade.setUserName(httpUser);
        // Construct an object for jsonobj data
        HashMap customMeta = new HashMap();
        customMeta.put("serverId", httpurl);
        customMeta.put("playerName", httpUser);
        customMeta.put("playerId", _customerid);
        customMeta.put("playerLevel", _lvl);
        customMeta.put("vipLevel", _vip);
        HashMap jsonobj = new HashMap();
        jsonobj.put("customInfo", customMeta);
        com.miraro.chatbot.g.ChatFacade.showConversation(_customerid, httpurl, jsonobj);
    }

    public void setUserId(String user) {
        // Null or empty tokens are skipped.
        if (user != null && user.length() > 0) {
            com.miraro.chatbot.g.ChatFacade.setDeviceToken(user);
        }
    }
}
