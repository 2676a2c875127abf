/*
 * Refreshes the main FAQ sections. run sends the app id, language, stored faq key and SDK version
 * to the FAQ URL. If the server reports a change, requestFaq saves the returned sections through
 * ContentRepository and records the new key. When that doesn't succeed and the language isn't
 * English, it asks once more in "en". faqIdle is reset to true in every case.
 */
package com.miraro.chatbot.task;

import android.text.TextUtils;

import com.miraro.chatbot.store.ContentRepository;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.model.ClientConfig;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.ChatConfig;
import com.miraro.chatbot.util.HttpClient;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqTask implements Runnable {
    /**
     * 拉取 faq 线程
     */
    public FaqTask() {

    }

    @Override
    public void run() {
        try {
            PreferenceStore cfg = PreferenceStore.getInstance();
            String currFaqKey = cfg.getFaqDbKey();
            String language = cfg.getLanguage();

            ClientConfig serverInfo = SessionManager.getInstance().getServerInfo();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", serverInfo.getUserToken());
            params.put("l", language);
            params.put("faqkey", currFaqKey);
            params.put("sdkVersion", ChatConfig.sdkVersion);

            boolean ret = requestFaq(params);

            // There is no retry when the server answers isrefresh "0" or the save worked; an empty
            // response or a failed save goes on to the English request.
            if (ret)
                return;
            if (!StringUtils.emptyIfNull(language).toLowerCase().equals("en")) {
                params.put("l", "en");
                requestFaq(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SessionManager.getInstance().faqIdle = true;
        }
    }

    private boolean requestFaq(Map<String, String> params) throws JSONException {
        boolean ret = false;
        String serverHost = MqttManager.getFaqDataUrl();
        HttpClient httpClient = new HttpClient(serverHost);
        httpClient.setParams(params);
        String body = httpClient.send();
        if (TextUtils.isEmpty(body))
            return false;

        JSONObject retObj = new JSONObject(body);
        String isRefresh = retObj.getString("isrefresh");
        String faqKey = retObj.getString("faqkey");
        Logger.getInstance().log("1 SendFaqTask result:" + isRefresh + ",faqKey,,currFaqKey," + faqKey);
        // isrefresh "0" means the key sent is current: nothing is saved and the call counts as
        // success.
        if (StringUtils.isEqual("0", isRefresh)) {
            return true;
        }
        JSONArray sections = retObj.getJSONArray("faqlist");
        if (sections != null) {
            // faqIdle stays false from here until run's finally block resets it.
            SessionManager.getInstance().faqIdle = false;
            ContentRepository repository = new ContentRepository();
            boolean res = repository.saveSections(sections);
            // The returned key is kept even if saveSections fails, so later runs send it as
            // current.
            PreferenceStore.getInstance().setFaqDbKey(faqKey);
            Logger.getInstance().log("2 SendFaqTask result:" + isRefresh + ",faqKey,,currFaqKey," + faqKey);
            ret = res;
        }
        return ret;
    }
}
