/*
 * FaqTask asks MqttManager's FAQ data URL for the list in the default locale's language and asks
 * again in English when there is no answer. It keeps the returned FAQ key and FAQs. A later run
 * sends the kept key, and an answer with isrefresh "0" ends it without a new download.
 */
package com.miraro.chatbot.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miraro.chatbot.ChatTestSupport;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.store.ContentRepository;
import com.miraro.chatbot.store.PreferenceStore;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTaskTest {
    /**
     * The default locale is saved because the test switches it to German, and tearDown restores
     * it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A language the server lacks falls back to English; a current key ("isrefresh" 0) ends the run. */
    @Test
    public void englishFallbackAndRefreshKey() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        ChatTestSupport.host();
        // The server returns a list only for English requests. A body carrying faqkey=k1 gets
        // isrefresh "0", and any other language gets null.
        ChatTestSupport.Http server = new ChatTestSupport.Http((path, body) -> {
            if (body.contains("faqkey=k1")) return "{'isrefresh':'0','faqkey':'k1'}".replace('\'', '"');
            if (!body.contains("l=en")) return null;
            return ("{'isrefresh':'1','faqkey':'k1','faqlist':[{'sectionId':'1','title':'S','faqs':"
                    + "[{'faqId':'9','publishId':'p9','title':'Q9','isValid':'1'}]}]}").replace('\'', '"');
        });
        MqttManager.setFaqDataUrl(server.base + "/faq");
        try {
            new FaqTask().run();
            List<String> requests = server.requests();
            // The first request asks for de_DE and the second for en, which is where the list and
            // the key k1 come from.
            assertEquals(2, requests.size());
            assertTrue(requests.get(0).contains("l=de_DE") && requests.get(1).contains("l=en"));
            assertEquals("k1", PreferenceStore.getInstance().getFaqDbKey());
            assertEquals("Q9", new ContentRepository().getFaqByKey("p9").get("title"));

            // The second run sends k1 and stops on isrefresh "0": only one more request is made,
            // and the single stored FAQ is still the only one.
            new FaqTask().run();
            assertEquals(3, server.requests().size());
            assertEquals(1, new ContentRepository().getAllFaqs().size());
        } finally {
            server.stop();
        }
    }
}
