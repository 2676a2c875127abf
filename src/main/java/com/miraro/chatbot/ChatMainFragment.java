/*
 * Chat screen whose fields (messages, conversation, loggedIn, rate, chatState, statusText) hold
 * all state, and render() rewrites every widget from them. Public methods may be called off the
 * main thread, so each change to messages runs inside ui(), which applies the change and renders
 * on the main thread, posting through a main-looper Handler when needed; flag setters assign
 * fields and then request a render. render() does nothing while adapter is null, before
 * onCreateView and after onDestroyView, so state set then appears at the next onCreateView. User
 * actions (send, rate, like, logout) are handed to ChatTaskScheduler as command objects.
 */
package com.miraro.chatbot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miraro.chatbot.message.ChatCommand;
import com.miraro.chatbot.message.EvaluateCommand;
import com.miraro.chatbot.message.LikeCommand;
import com.miraro.chatbot.message.LogoutCommand;
import com.miraro.chatbot.message.MessageCommand;
import com.miraro.chatbot.message.MessageReceiver;
import com.miraro.chatbot.session.ChatTaskScheduler;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.task2.ServerConnectTask;
import com.miraro.chatbot.util.StringUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat screen: the messages as a list, an input with a send button, a "contact us" button
 * that turns the robot chat into a conversation with customer service, like buttons on FAQ
 * answers, and a rating bar once a conversation is flagged or finished. It connects on create
 * and logs out on destroy. The public members may be called from any thread.
 */
public class ChatMainFragment extends Fragment {
    public boolean fromExit;
    /**
     * Bound to the main looper so ui() can post work to the main thread from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Backing list of the adapter, changed only inside ui() runnables. Each row is a copy of the
     * caller's map plus a "from" key of user, answer or gm.
     */
    private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    /**
     * Written in onResume and onPause and read by isChatVisible from other threads, hence
     * volatile.
     */
    private volatile boolean visible;
    /**
     * True from "contact us" until onChatFinished; it makes send use ChatCommand instead of
     * MessageCommand and hides the contact button.
     */
    private boolean conversation;
    private boolean loggedIn;
    /**
     * Shows the rating bar. handleFlag and onChatFinished set it; a user rating, showFeedback and
     * resetChatView clear it.
     */
    private boolean rate;
    /**
     * Only 3 is acted on, and onResume resets it to 0 after handling it.
     */
    private int chatState;
    /**
     * Kept apart from the TextView so it can be set while no view exists; render copies it into
     * the view.
     */
    private volatile CharSequence statusText = "";
    private ArrayAdapter<Map<String, String>> adapter;
    private TextView status;
    private RatingBar rating;
    private ListView list;
    private EditText input;
    private Button send;
    private Button contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered only when hosted outside ChatMainActivity. Inside that activity, calls reach
        // this fragment through the activity's forwarding methods.
        if (!(getActivity() instanceof ChatMainActivity)) {
            ActivityHolder.setChatFragment(this);
        }
        // The connection runs on its own thread so onCreate does not block the main thread.
        new Thread(new ServerConnectTask(0), "窗口一").start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.chat_main, container, false);
        status = root.findViewById(R.id.chat_status);
        rating = root.findViewById(R.id.chat_rating);
        list = root.findViewById(R.id.chat_list);
        input = root.findViewById(R.id.chat_input);
        send = root.findViewById(R.id.chat_send);
        contact = root.findViewById(R.id.chat_contact);
        // The adapter wraps messages directly, so a row shows once it is in the list and render
        // calls notifyDataSetChanged.
        adapter = new ArrayAdapter<Map<String, String>>(getActivity(), R.layout.chat_item, messages) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item, parent, false);
                }
                // Recycled views are rebound in full, like listeners included, so a reused view
                // never keeps the previous row's timestamp.
                bindRow(view, getItem(position));
                return view;
            }
        };
        list.setAdapter(adapter);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConversationShowClick(v);
            }
        });
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float stars, boolean fromUser) {
                // fromUser skips changes made in code, so only a user's tap sends an evaluation.
                if (fromUser) {
                    rate = false;
                    // The float star count is truncated, so 3.5 stars sends 3; with rate now
                    // false, the render hides the bar.
                    ChatTaskScheduler.getInstance().submitTask(new EvaluateCommand((int) stars, 0));
                    render();
                }
            }
        });
        // Draws the state gathered while no view existed.
        render();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null adapter is what render checks to skip drawing once the views are gone; messages
        // and flags are kept for the next onCreateView.
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // A message came while the screen was hidden. The unread count goes into the status before
        // it is reset to zero, and the current time in milliseconds is stored as the chat time
        // stamp. chatState returns to 0, so this runs once for each time state 3 is set.
        if (chatState == 3) {
            chatState = 0;
            statusText = getString(R.string.chat_unread, SessionManager.getInstance().getUnreadCount());
            SessionManager.getInstance().setUnreadCount(0);
            PreferenceStore.getInstance().setChatTimeStamp(Long.toString(System.currentTimeMillis()));
            render();
        }
    }

    @Override
    public void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (ActivityHolder.getChatFragment() == this) {
            ActivityHolder.setChatFragment(null);
        }
        // Logs out each time the fragment is destroyed; the next onCreate connects again.
        ChatTaskScheduler.getInstance().submitTask(new LogoutCommand(1, ""));
        super.onDestroy();
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Whitespace-only input sends nothing and leaves the field unchanged.
        if (text.length() == 0) {
            return;
        }
        // Clearing first means a second tap finds an empty field and returns.
        input.setText("");
        // imgFlag is computed from the whole text, while the display may split it into several
        // rows, all tagged as the user's.
        String imgFlag = MessageReceiver.isImageUrl(text) ? "1" : "0";
        for (Map<String, String> part : MessageReceiver.buildMessages(text, System.currentTimeMillis())) {
            add("user", part);
        }
        // One command carries the whole text, ChatCommand during a customer-service conversation
        // and MessageCommand otherwise.
        ChatTaskScheduler.getInstance().submitTask(conversation ? new ChatCommand(text, imgFlag) : new MessageCommand(text, imgFlag));
    }

    /**
     * Text order is an optional "GMName: " prefix, msg, one line per url title with its content,
     * one "> " line per action, then a liked or disliked line. commentStatus "1" shows the like
     * bar; "2" and "3" show the verdict instead.
     */
    private void bindRow(View view, final Map<String, String> row) {
        boolean user = "user".equals(row.get("from"));
        TextView text = view.findViewById(R.id.chat_item_text);
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(row.get("GMName"))) {
            sb.append(row.get("GMName")).append(": ");
        }
        sb.append(StringUtils.emptyIfNull(row.get("msg")));
        appendLine(sb, row.get("urlTitle"), row.get("urlContent"));
        appendLine(sb, row.get("url2Title"), row.get("url2Content"));
        if (!StringUtils.isEmpty(row.get("actionStr"))) {
            // The pipe is escaped because split takes a regex; actionStr "Yes|No" gives lines ">
            // Yes" and "> No".
            for (String action : row.get("actionStr").split("\\|")) {
                appendLine(sb, "> " + action, null);
            }
        }
        String comment = row.get("commentStatus");
        if ("2".equals(comment) || "3".equals(comment)) {
            appendLine(sb, getString("2".equals(comment) ? R.string.chat_liked : R.string.chat_disliked), null);
        }
        text.setText(sb);
        text.setBackgroundColor(ContextCompat.getColor(view.getContext(), user ? R.color.chat_user_bubble : R.color.chat_gm_bubble));
        ((LinearLayout.LayoutParams) text.getLayoutParams()).gravity = user ? Gravity.END : Gravity.START;
        view.findViewById(R.id.chat_item_like_bar).setVisibility("1".equals(comment) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.chat_item_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like sends "1" and dislike "2", keyed by the row's timeStamp. The row changes
                // only when updateLikeStatus is called.
                ChatTaskScheduler.getInstance().submitTask(new LikeCommand("1", row.get("timeStamp")));
            }
        });
        view.findViewById(R.id.chat_item_dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatTaskScheduler.getInstance().submitTask(new LikeCommand("2", row.get("timeStamp")));
            }
        });
    }

    /**
     * Appends a newline, first and, if present, a space and second, so ("Guide", "abc") gives
     * "\nGuide abc". Nothing is added when first is empty, even if second is set.
     */
    private static void appendLine(StringBuilder sb, String first, String second) {
        if (!StringUtils.isEmpty(first)) {
            sb.append('\n').append(first);
            if (!StringUtils.isEmpty(second)) {
                sb.append(' ').append(second);
            }
        }
    }

    private void render() {
        if (adapter == null) {
            return;
        }
        status.setText(statusText);
        rating.setVisibility(rate ? View.VISIBLE : View.GONE);
        send.setEnabled(loggedIn);
        contact.setVisibility(conversation ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        // Scrolls to the newest row after every render.
        list.setSelection(adapter.getCount() - 1);
    }

    /**
     * Runs the change (if any) and shows the state on the main thread.
     */
    private void ui(final Runnable change) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (change != null) {
                    change.run();
                }
                render();
            }
        };
        // On the main thread the change runs at once and is visible when ui returns. From other
        // threads it runs later, in the order the runnables were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            handler.post(run);
        }
    }

    private void add(final String from, Map<String, String> message) {
        // The caller's map is copied before "from" is added, so it is left unchanged and later
        // edits to it do not reach the list.
        final Map<String, String> row = new HashMap<String, String>(message);
        row.put("from", from);
        ui(new Runnable() {
            @Override
            public void run() {
                messages.add(row);
            }
        });
    }

    private void setStatus(int resId) {
        // getString needs an attached activity; when detached, the old status text stays, but a
        // render is still requested.
        if (getActivity() != null) {
            statusText = getString(resId);
        }
        refreshChatView();
    }

    public void addQuestionMessage(Map<String, String> message) {
        add("user", message);
    }

    public void addAnswerMessage(Map<String, String> message) {
        add("answer", message);
    }

    public void addGmMessage(Map<String, String> message) {
        add("gm", message);
    }

    public void addServerMessage(Map<String, String> message) {
        add("gm", message);
    }

    /**
     * type 0: the user's own message, 1: one from customer service.
     */
    public void addMessage(int type, Map<String, String> message) {
        // Any type other than 0, not only 1, is shown as customer service.
        add(type == 0 ? "user" : "gm", message);
    }

    public void clearChatList() {
        ui(new Runnable() {
            @Override
            public void run() {
                messages.clear();
            }
        });
    }

    public void resetChatView() {
        // Resets only the rating and the status; messages and conversation stay as they are.
        rate = false;
        statusText = "";
        refreshChatView();
    }

    public void refreshChatView() {
        ui(null);
    }

    public void onLoginSuccess() {
        loggedIn = true;
        setStatus(R.string.chat_connected);
    }

    public void onConversationShowClick(View view) {
        // The session is marked active, and conversation set, so the next send goes as ChatCommand
        // and the contact button hides.
        SessionManager.getInstance().setSessionActive(true);
        conversation = true;
        setStatus(R.string.chat_conversation);
    }

    /**
     * 3: replied, 1: waiting for a reply; 0 leaves the status as it is.
     */
    public void setReplyState(int state) {
        // Other states leave the status unchanged and trigger no render.
        if (state == 3) {
            setStatus(R.string.chat_replied);
        } else if (state == 1) {
            setStatus(R.string.chat_waiting);
        }
    }

    public void handleFlag() {
        rate = true;
        setStatus(R.string.chat_rate);
    }

    public void onChatFinished() {
        SessionManager.getInstance().setSessionActive(false);
        // The next send goes back to MessageCommand, the contact button shows again and the rating
        // bar appears.
        conversation = false;
        rate = true;
        setStatus(R.string.chat_finished);
    }

    public void showFeedback(String feedback) {
        rate = false;
        statusText = feedback;
        refreshChatView();
    }

    public void updateLikeStatus(final String timeStamp, final int isLike, String feedback) {
        // An empty feedback keeps the current status, but the rows are updated either way.
        if (!StringUtils.isEmpty(feedback)) {
            statusText = feedback;
        }
        ui(new Runnable() {
            @Override
            public void run() {
                for (Map<String, String> row : messages) {
                    // Only answer rows whose timestamp matches are marked, every one of them.
                    // isLike 1 gives "2" (liked) and any other value gives "3" (disliked); either
                    // value hides the like bar in bindRow.
                    if ("answer".equals(row.get("from")) && StringUtils.isEqual(timeStamp, row.get("timeStamp"))) {
                        row.put("commentStatus", isLike == 1 ? "2" : "3");
                    }
                }
            }
        });
    }

    public boolean isChatVisible() {
        return visible;
    }

    /**
     * 3: a message came while the screen was hidden; it is marked read when the screen shows.
     */
    public void setChatState(int state) {
        // Only stores the state; onResume acts on 3.
        chatState = state;
    }
}
