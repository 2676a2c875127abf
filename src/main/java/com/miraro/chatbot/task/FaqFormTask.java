/*
 * Refreshes the form FAQ list. run posts the app id, language, stored form faq key and SDK version
 * to the form FAQ URL. When the server reports a change, requestFaq saves the list through
 * FaqRepository and stores the returned key. If the request doesn't succeed and the language is
 * not English, it is retried once with "en". faqFormIdle is set back to true however run ends.
 */
package com.miraro.chatbot.task;

import android.text.TextUtils;

import com.miraro.chatbot.store.FaqRepository;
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

public class FaqFormTask implements Runnable {

    public FaqFormTask() {

    }

    @Override
    public void run() {
        try {
            PreferenceStore cfg = PreferenceStore.getInstance();
            String currFaqKey = cfg.getFaqDbKeyForm();
            String language = cfg.getLanguage();

            ClientConfig serverInfo = SessionManager.getInstance().getServerInfo();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", serverInfo.getUserToken());
            params.put("l", language);
            params.put("faqkey", currFaqKey);
            params.put("sdkVersion", ChatConfig.sdkVersion);

            boolean ret = requestFaq(params);

            // ret is true when the server reports no change or the save succeeds; an empty URL, an
            // empty body or a failed save all fall through to the retry.
            if (ret)
                return;
            // A null language counts as empty, so it is retried with "en"; "EN" or "En" skip the
            // retry.
            if (!StringUtils.emptyIfNull(language).toLowerCase().equals("en")) {
                params.put("l", "en");
                requestFaq(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SessionManager.getInstance().faqFormIdle = true;
        }
    }

    private boolean requestFaq(Map<String, String> params) throws JSONException {
        boolean ret = false;
        String serverHost = MqttManager.getFaqFormDataUrl();
        if (serverHost.isEmpty()) {
            return false;
        }
        HttpClient httpClient = new HttpClient(serverHost);
        httpClient.setParams(params);
        String body = httpClient.send();
        if (TextUtils.isEmpty(body))
            return false;

        JSONObject retObj = new JSONObject(body);
        // A missing key throws JSONException, which reaches run's catch and skips the retry.
        String isRefresh = retObj.getString("isrefresh");
        String faqKey = retObj.getString("faqkey");
        Logger.getInstance().log("1 SendFaqTaskForm result:" + isRefresh + ",faqKey,,currFaqKey," + faqKey);
        if (StringUtils.isEqual("0", isRefresh)) {
            return true;
        }
        JSONArray sections = retObj.getJSONArray("faqlist");
        if (sections != null) {
            SessionManager.getInstance().faqFormIdle = false;
            FaqRepository repository = new FaqRepository();
            boolean res = repository.saveFaqs(sections);
            // Stored even when saveFaqs returns false, so the next run sends the new key.
            PreferenceStore.getInstance().setFaqDbKeyForm(faqKey);
            Logger.getInstance().log("2 SendFaqTaskForm result:" + isRefresh + ",faqKey,,currFaqKey," + faqKey);
            ret = res;
        }
        return ret;
    }
}
