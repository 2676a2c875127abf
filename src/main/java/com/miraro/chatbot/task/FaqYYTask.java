/*
 * Refreshes the YY FAQ sections, which are stored through LocalContentRepository under their own
 * faq key and idle flag. run posts the app id, language, stored YY faq key and SDK version to the
 * YY FAQ URL. On a reported change, requestFaq saves the sections and the new key. A failed first
 * attempt with a non-English language is followed by one more with "en", and faqYYIdle returns to
 * true whatever happens.
 */
package com.miraro.chatbot.task;

import android.text.TextUtils;

import com.miraro.chatbot.store.LocalContentRepository;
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

public class FaqYYTask implements Runnable {
    /**
     * 拉取 faq 线程
     */
    public FaqYYTask() {

    }

    @Override
    public void run() {
        try {
            PreferenceStore cfg = PreferenceStore.getInstance();
            String currFaqKey = cfg.getFaqYYDbKey();
            String language = cfg.getLanguage();

            ClientConfig serverInfo = SessionManager.getInstance().getServerInfo();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", serverInfo.getUserToken());
            params.put("l", language);
            params.put("faqkey", currFaqKey);
            params.put("sdkVersion", ChatConfig.sdkVersion);

            boolean ret = requestFaq(params);

            // Success means either no change on the server or a saved list; otherwise a
            // non-English language gets one retry in "en". For language "de" and an empty body,
            // the second request goes out with l=en.
            if (ret)
                return;
            if (!StringUtils.emptyIfNull(language).toLowerCase().equals("en")) {
                params.put("l", "en");
                requestFaq(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SessionManager.getInstance().faqYYIdle = true;
        }
    }

    private boolean requestFaq(Map<String, String> params) throws JSONException {
        boolean ret = false;
        String serverHost = MqttManager.getFaqYYDataUrl();
        // With no YY URL configured, nothing is sent and the result is false.
        if (serverHost.isEmpty()) {
            return false;
        }
        HttpClient httpClient = new HttpClient(serverHost);
        httpClient.setParams(params);
        String body = httpClient.send();
        if (TextUtils.isEmpty(body))
            return false;

        JSONObject retObj = new JSONObject(body);
        String isRefresh = retObj.getString("isrefresh");
        String faqKey = retObj.getString("faqkey");
        Logger.getInstance().log("1 SendFaqYYTask result:" + isRefresh + ",faqKey,,currFaqKey," + faqKey);
        if (StringUtils.isEqual("0", isRefresh)) {
            return true;
        }
        JSONArray sections = retObj.getJSONArray("faqlist");
        if (sections != null) {
            // Marks the YY list busy from here until run's finally block sets the flag back.
            SessionManager.getInstance().faqYYIdle = false;
            LocalContentRepository repository = new LocalContentRepository();
            boolean res = repository.saveSections(sections);
            // The new key is saved regardless of the save result.
            PreferenceStore.getInstance().setFaqYYDbKey(faqKey);
            Logger.getInstance().log("2 SendFaqYYTask result:" + isRefresh + ",faqKey,,currFaqKey," + faqKey);
            ret = res;
        }
        return ret;
    }
}
