/*
 * Feeds JSON answers to MessageReceiver, LoginCommand and MessageCommand and reads what they pass
 * to a ChatTestSupport.Recorder installed as the chat fragment. setUp clears the member flag, the
 * session-active flag and the unread count on the shared SessionManager, so each test starts from
 * the same state, and tearDown resets the whole SDK. Results are read from the recorder's list of
 * message maps and its list of reply states.
 */
package com.miraro.chatbot.message;

import static com.miraro.chatbot.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miraro.chatbot.ChatTestSupport;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the chat jobs rest on: history order, unread counting, image bubbles, answer fields. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    /**
     * The recorder stands in for the chat screen: each shown message becomes a map in messages,
     * and each reply-state change is appended to replyStates.
     */
    private ChatTestSupport.Recorder screen;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.host();
        screen = new ChatTestSupport.Recorder();
        ActivityHolder.setChatFragment(screen);
        // The member flag starts null because the unread test shows that a member flag of "1"
        // changes the reply state.
        SessionManager.getInstance().getSettings().setMemberFlag(null);
        SessionManager.getInstance().setSessionActive(false);
        SessionManager.getInstance().setUnreadCount(0);
    }

    @After
    public void tearDown() throws Exception {
        ChatTestSupport.reset();
    }

    /**
     * Single quotes become double quotes so JSON can be written in Java strings without escapes.
     * Any apostrophe inside message text would be turned into a quote as well.
     */
    private static JsonWrapper json(String json) throws Exception {
        return new JsonWrapper(new JSONObject(json.replace('\'', '"')));
    }

    /**
     * Each message is paired with its kind, e.g. "gm:Ann", and a missing key shows as "null".
     */
    private List<String> field(String key) {
        List<String> values = new ArrayList<String>();
        for (Map<String, String> message : screen.messages) values.add(message.get("kind") + ":" + message.get(key));
        return values;
    }

    @Test
    public void historyIsReplayedInTimeOrder() throws Exception {
        // Keys of chat_private are timestamps, with "|name" added for agent messages, and the
        // "ticketid" entry is skipped. Messages are replayed sorted by time (100, 200, 300)
        // whatever the key order. A bare timestamp becomes a user "message0", and a named one
        // becomes "gm" with GMName set.
        MessageReceiver.getInstance().receiveMessages(json("{'chat_private':{'300|Ann':'c','100':'a','ticketid':'t','200|Ann':'b'}}"), false);
        assertEquals(Arrays.asList("message0:a", "gm:b", "gm:c"), field("msg"));
        assertEquals(Arrays.asList("message0:null", "gm:Ann", "gm:Ann"), field("GMName"));
    }

    @Test
    public void unreadCountsAgentMessagesAfterTheLastRead() throws Exception {
        // With the last read stamp at 150, the agent messages at 200 and 300 count as unread (2).
        // The call returns the newest stamp, 300, and an agent message being newest gives reply
        // state 3.
        PreferenceStore.getInstance().setChatTimeStamp("150");
        long last = MessageReceiver.getInstance().receiveMessages(json("{'chat_private':{'100':'a','200|Ann':'b','300|Ann':'c'}}"), true);
        assertEquals(300, last);
        assertEquals(2, SessionManager.getInstance().getUnreadCount());
        assertEquals(Integer.valueOf(3), screen.replyStates.get(0));

        // newest from the user: nothing unread; a refresh tells a member that a reply may come
        SessionManager.getInstance().setUnreadCount(0);
        // When the newest message (500) is the user's, nothing is unread and the reply state is 0.
        // The same history again with member flag "1" gives state 1.
        MessageReceiver.getInstance().receiveMessages(json("{'chat_private':{'400|Ann':'d','500':'e'}}"), true);
        SessionManager.getInstance().getSettings().setMemberFlag("1");
        MessageReceiver.getInstance().receiveMessages(json("{'chat_private':{'400|Ann':'d','500':'e'}}"), true);
        assertEquals(Arrays.asList(3, 0, 1), screen.replyStates);
        assertEquals(0, SessionManager.getInstance().getUnreadCount());
    }

    @Test
    public void imagesInAMessageGetTheirOwnBubbles() {
        // Each image URL (.png, .jpg) in the text is replaced by "[image]" and also gets a message
        // of its own. These follow the text message, with the second part stamped 1001, one past
        // the given time, and the last image part flagged with imgFlag "1".
        List<Map<String, String>> parts = MessageReceiver.buildMessages("look https://a.io/x.png and http://b.io/y.jpg", 1000);
        assertEquals(3, parts.size());
        assertEquals("look [image] and [image]", parts.get(0).get("msg"));
        assertNull(parts.get(0).get("imgFlag"));
        assertEquals("https://a.io/x.png", parts.get(1).get("msg"));
        assertEquals("1001", parts.get(1).get("timeStamp"));
        assertEquals("http://b.io/y.jpg", parts.get(2).get("msg"));
        assertEquals("1", parts.get(2).get("imgFlag"));

        // A message that is only an image URL yields a single image-flagged part, and a .html link
        // is not treated as an image, so its message stays whole.
        assertEquals("1", MessageReceiver.buildMessages("https://a.io/x.png", 1).get(0).get("imgFlag"));
        assertEquals(1, MessageReceiver.buildMessages("see https://a.io/page.html", 1).size());
    }

    @Test
    public void loginAnswersGetCommentStatusAndJoinedActions() throws Exception {
        // A question in the first answer is shown before it as a "question" message. For faq
        // answers, isLike "1" gives comment status 2, "2" gives 3 and no isLike gives 1, while a
        // "chat" answer gets 0. Actions and replies are joined with "|".
        new LoginCommand(null).handleResponse(json("{'re_type':1,'msgs':["
                + "{'question':'q','msg':'a1','timeMillis':1,'alicekm':{'type':'faq','isLike':'1'},"
                + "'actions':[{'action':'A','reply':'x'},{'action':'B','reply':'y'}]},"
                + "{'msg':'a2','timeMillis':2,'alicekm':{'type':'faq','isLike':'2'}},"
                + "{'msg':'a3','timeMillis':3,'alicekm':{'type':'faq'}},"
                + "{'msg':'a4','timeMillis':4,'alicekm':{'type':'chat'}}]}"));
        assertEquals(Arrays.asList("question:q", "answer:a1", "answer:a2", "answer:a3", "answer:a4"), field("msg"));
        assertEquals(Arrays.asList("question:null", "answer:2", "answer:3", "answer:1", "answer:0"), field("commentStatus"));
        assertEquals("A|B", screen.messages.get(1).get("actionStr"));
        assertEquals("x|y", screen.messages.get(1).get("replyStr"));
    }

    @Test
    public void url2AnswersOtherThanType9GetTheirFaqPage() throws Exception {
        // A url2 of type 9 shows its content directly. Type 2 builds a FAQ page URL with type=2
        // and sectionid=7, which appears only later, hence the await.
        new MessageCommand("q", "0").handleResponse(json("{'msg':'m9','timeMillis':5,'url2':{'title':'t','content':'c','type':'9','id':'7'}}"));
        assertEquals("c", screen.messages.get(0).get("url2Content"));

        new MessageCommand("q", "0").handleResponse(json("{'msg':'m2','timeMillis':6,'url2':{'title':'t','content':'c','type':'2','id':'7'}}"));
        await("section page", () -> screen.messages.size() == 2);
        String url = screen.messages.get(1).get("url2Content");
        assertEquals(true, url.contains("?type=2&") && url.endsWith("&sectionid=7"));

        // An answer without timeMillis, or with feedback but no msg, adds no message.
        new MessageCommand("q", "0").handleResponse(json("{'msg':'no time'}"));
        new MessageCommand("q", "0").handleResponse(json("{'feedback':'x','timeMillis':7}"));
        assertEquals(2, screen.messages.size());
    }
}
