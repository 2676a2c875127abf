/*
 * Activity that holds the chat fragment and forwards each chat call to the same method on it. It
 * registers itself in ActivityHolder when created, and clears that entry on destroy only while it
 * is still the registered instance. On create it reuses a fragment already attached to the content
 * container and adds a new one otherwise. The forwarding methods need onCreate to have set
 * fragment first.
 */
package com.miraro.chatbot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.miraro.chatbot.view.ActivityHolder;

import java.util.Map;

/**
 * Hosts the chat screen (ChatMainFragment) and hands the SDK's calls on to it.
 */
public class ChatMainActivity extends AppCompatActivity {
    public boolean fromExit;
    private ChatMainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHolder.setChatActivity(this);
        // Looking up by container id first keeps a fragment that the system restores with the
        // activity from being added a second time.
        fragment = (ChatMainFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new ChatMainFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the entry only if it is still this instance, since a newer ChatMainActivity may
        // already have registered itself in its own onCreate.
        if (ActivityHolder.getChatActivity() == this) {
            ActivityHolder.setChatActivity(null);
        }
        super.onDestroy();
    }

    public void showFeedback(String feedback) {
        fragment.showFeedback(feedback);
    }

    public void updateLikeStatus(String timeStamp, int isLike, String feedback) {
        fragment.updateLikeStatus(timeStamp, isLike, feedback);
    }

    public void addQuestionMessage(Map<String, String> message) {
        fragment.addQuestionMessage(message);
    }

    public void addAnswerMessage(Map<String, String> message) {
        fragment.addAnswerMessage(message);
    }

    public void onConversationShowClick(View view) {
        fragment.onConversationShowClick(view);
    }

    public void clearChatList() {
        fragment.clearChatList();
    }

    public void resetChatView() {
        fragment.resetChatView();
    }

    public void refreshChatView() {
        fragment.refreshChatView();
    }

    public void addGmMessage(Map<String, String> message) {
        fragment.addGmMessage(message);
    }

    /**
     * type 0 is shown as the user's message and any other type as customer service.
     */
    public void addMessage(int type, Map<String, String> message) {
        fragment.addMessage(type, message);
    }

    public void handleFlag() {
        fragment.handleFlag();
    }

    public void setReplyState(int state) {
        fragment.setReplyState(state);
    }

    public void onLoginSuccess() {
        fragment.onLoginSuccess();
    }

    /**
     * Reads the fragment's volatile visible flag, which onResume and onPause set, so callers on
     * other threads see the latest value.
     */
    public boolean isChatVisible() {
        return fragment.isChatVisible();
    }

    public void setChatState(int state) {
        fragment.setChatState(state);
    }

    public void onChatFinished() {
        fragment.onChatFinished();
    }

    public void addServerMessage(Map<String, String> message) {
        fragment.addServerMessage(message);
    }
}
