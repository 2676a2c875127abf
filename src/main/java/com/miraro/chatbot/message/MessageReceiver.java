/*
 * Turns a server response into chat UI updates. An optional evaluation block becomes an ItemGroup
 * stored in SessionManager. The chat_private object is split into the user's own messages and
 * staff replies, ordered by timestamp, and pushed to whichever of the chat activity and fragment
 * ActivityHolder currently returns. Replies newer than the user's last sent time from
 * PreferenceStore are counted as unread, and a reply state is set on the UI. The static helpers
 * detect image URLs and split a text message into a text bubble plus one bubble per embedded image
 * link.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.model.ItemGroup;
import com.miraro.chatbot.model.TimedEntry;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.util.ChatConfig;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收者的实现 <br />
 * 解析用户和gm的聊天消息（文字/图片）
 */
public class MessageReceiver {

	private static MessageReceiver instance;
	/**
	 * Configured extensions joined with "|", so png and jpg give "png|jpg", used as the
	 * alternation that ends the URL regex in buildMessages.
	 */
	private static  String imageSuffixes ;//图片后缀
	static {
		StringBuffer buffer = new StringBuffer();
		for(String extension : ChatConfig.imageExtensions){
			if(buffer.length() > 0){
				buffer.append("|");
			}
			buffer.append(extension);
		}
		imageSuffixes = buffer.toString() ;
	}
	/**
	 * Lazily creates one shared instance on the first call and returns the same one afterwards.
	 */
	public static MessageReceiver getInstance(){
		if(instance == null){
			instance = new MessageReceiver() ;
		}
		return instance ;
	}
	/**
	 * Returns the sort key of the newest entry when that entry is a reply, otherwise 0; after
	 * timestamp collisions the key can be a few milliseconds above the sent time.
	 */
	@SuppressWarnings("null")
	public long receiveMessages (JsonWrapper json, boolean isRefresh){
		long lastMsgTime = 0;//最新一条消息时间

		JsonWrapper evaluation;
		// Evaluation settings are parsed and stored even when no chat screen is present.
		if(json.hasKey("evaluation")){
			
			evaluation = json.getObject("evaluation");
			int starSetting = evaluation.getInt("detailStar");
			String likeTip = evaluation.getString("tip");
			String dislike = evaluation.getString("dislike");
			String like = evaluation.getString("like");
			String strQuestion = evaluation.getString("new_cov");
			
			ItemGroup itemGroup = new ItemGroup(likeTip, dislike, like, strQuestion, starSetting);
			List<JsonWrapper> dislikeInfoList = evaluation.getObjectList("detail");
				
			// Each detail entry adds an id and message pair to the group before the group is
			// handed to SessionManager.
			for(JsonWrapper objInfo : dislikeInfoList){
				int id = objInfo.getInt("id");
				String msg = objInfo.getString("msg");
				itemGroup.addItem(id, msg);
			}

			SessionManager.getInstance().setConfig(itemGroup);
			
		}
		
		ChatMainActivity fMainActivity = ActivityHolder.getChatActivity();
		ChatMainFragment fMainFragment = ActivityHolder.getChatFragment();
		
		// Skipped entirely, leaving the return value 0, when no chat screen is present or
		// chat_private is missing or empty.
		if(!(fMainActivity==null && fMainFragment==null) &&
				json.hasKey("chat_private") && !json.getString("chat_private").equals("")){
			//所有的消息（用户和gm）都放在字段chat_private中
			String chatPrivate = "";
			chatPrivate = json.getString("chat_private");
			int unreadmsgmount = 0;//未读消息，只考虑gm的回消息  
			// -1 means undecided, 1 means the newest entry is a reply, and 0 means it is the
			// user's own message.
			int userLastIsGm = -1;//最后一条消息是否是gm发的
			boolean isReplyed = false;//是否有回消息
			boolean isFlag = false;
			int isMember = 0;//是否是会员
			Logger.getInstance().log("接收消息 1");

			// A JSONException stops parsing without notice; the flags keep the values they had
			// reached, and the reply state below is still applied.
			try {
				JSONObject objAll = new JSONObject(chatPrivate);
				if (objAll != null) {
					Iterator iterator = objAll.keys();
					List<Long> list = new ArrayList<Long>();
					// Entries are keyed by timestamp; an entry whose timestamp is taken already is
					// keyed one millisecond later, so both are kept.
					Map<Long, TimedEntry> map = new HashMap<Long, TimedEntry>();
					// Keys are read this way: "ticketid" is ignored, "flag" only sets isFlag, a
					// bare timestamp is the user's message, and "timestamp|name" is a reply from
					// the named sender.
					while (iterator.hasNext()) {
						String entryKey = iterator.next().toString();
						if (entryKey.equals("ticketid")) {// 唯一id

						} else if (entryKey.equals("flag")) {
							isFlag = true;
						} else {
							String[] keyParts = entryKey.split("\\|");								
							if (keyParts.length == 1) {// 自己发的消息
								
								SessionManager.getInstance().hasUpdate = true;//有新消息
								
								String value = objAll.getString(entryKey);

								TimedEntry entry = new TimedEntry();
								// Only the map key is bumped; the displayed timestamp stays the
								// raw value, so two entries at 500 get keys 500 and 501 but both
								// show 500.
								long key = Long.parseLong(entryKey);
								while (map.containsKey(key)) key++;
								list.add(key);
								entry.setTimestamp(Long.parseLong(entryKey));
								entry.setLabel(value);
								// "-1" in value marks a user message for all the checks below.
								entry.setValue("-1");
								map.put(key, entry);

							} else if (keyParts.length == 2) {

								String value = objAll.getString(entryKey);
								isReplyed = true;//是否有回消息

								TimedEntry entry = new TimedEntry();
								entry.setTimestamp(Long.parseLong(keyParts[0]));
								entry.setLabel(value);
								// The sender name after the "|" is stored as value and later
								// becomes GMName.
								entry.setValue(keyParts[1]);

								long key = Long.parseLong(keyParts[0]);
								while (map.containsKey(key)) key++;
								map.put(key, entry);
								list.add(key);
								isReplyed = true;
							}

						}
					}
					Logger.getInstance().log("接收消息 2");
					// Ascending keys give chronological order, so the last element is the newest
					// entry.
					Collections.sort(list);//对所有消息按时间戳排序

					long lastTime = PreferenceStore.getInstance().getChatTimeStamp();//用户最后发送消息的时间
					int count = list.size();
					if (count > 0){//最终回消息的是gm还是自己？
						TimedEntry entry = map
								.get(list.get(count - 1));
						if (entry == null)
							userLastIsGm = -1;
						else if (!entry.getValue().equals("-1"))
							userLastIsGm = 1;
						else {
							userLastIsGm = 0;
							Logger.getInstance().log("最新消息是自己发的！");
						}
					}
					/************************************************
					 * 以上只是统计消息
					 */
					int recordOfUser = 0;
					// Unread counting applies only when the newest entry is not the user's own.
					if (list.size() > 0 && userLastIsGm != 0) {

						lastMsgTime = list.get(list.size() - 1);
						
						if (lastTime < lastMsgTime) {
							/**
							 * 如果gm的最新消息大于用户的最新发的消息，那么才需要统计gm未读消息数
							 */
							int i = list.size() - 1;
							recordOfUser = 0;
							
							// Walks back from the newest entry, counting replies newer than
							// lastTime and stopping at the first user message. With lastTime 100,
							// keys 90 (user), 120, 130 give 2; keys 90, 110 (user), 120, 130 also
							// give 2, since the walk stops at 110.
							while (i > -1 && list.get(i) > lastTime) {
								TimedEntry entry = map.get(list
										.get(i));
								if (entry.getValue().equals("-1"))
									break;
								Logger.getInstance().log("while...."
										+ lastTime + ":"
										+ list.get(i) + ":" + i);
								i--;
								recordOfUser++;

							}
							unreadmsgmount = recordOfUser;
						} else {
							isReplyed = false;//gm的消息都不比用户最后发的消息新
						}
					} else {
						isReplyed = false;//最新消息不是gm发的
					}
					// With no entries, only the optional VIP welcome text is shown, as a reply
					// under a fixed name stamped with the current time.
					if (list.size() == 0) {
						if (json.hasKey("vip_wlcm_msg")) {
							String vip_wlcm_msg = json.getString("vip_wlcm_msg");
							if (vip_wlcm_msg != null) {
								Map<String, String> welcome = new HashMap<String, String>();
								welcome.put("msg", vip_wlcm_msg);
								welcome.put("timeStamp", Long.toString(System.currentTimeMillis()));
								welcome.put("GMName", "Maggie");
								if(fMainActivity != null){
 									fMainActivity.addGmMessage(welcome);
								}
								if(fMainFragment != null){
									fMainFragment.addGmMessage(welcome);
 								}
							}
						}
					} else {
						// Entries go out oldest first. User messages can expand into several
						// bubbles through buildMessages. Each reply becomes one bubble, flagged as
						// an image when its whole text is an image URL.
						for (int i = 0; i < list.size(); i++) {
							TimedEntry entry = map.get(list.get(i));
							if (entry.getValue().equals("-1")) {//自己
								
								for (Map<String, String> part : buildMessages(entry.getLabel(), entry.getTimestamp())) {
									if (fMainActivity != null) {
										fMainActivity.addMessage(0, part);
									}
									if (fMainFragment != null) {
										fMainFragment.addMessage(0, part);
									}
								}
							} else {//gm或system
								Map<String, String> gmMessage = new HashMap<String, String>();
								gmMessage.put("msg", entry.getLabel());
								gmMessage.put("timeStamp",
										Long.toString(entry.getTimestamp()));
								gmMessage.put("GMName",entry.getValue());
								if(isImageUrl(entry.getLabel())) {
									gmMessage.put("imgFlag", "1");
								}
								if(fMainActivity != null){
									fMainActivity.addGmMessage(gmMessage);
								}
								if(fMainFragment != null){
									fMainFragment.addGmMessage(gmMessage);
								}

							}
						}
					}


				}
			} catch (JSONException e) {
				// 解析失败时按默认状态继续处理
			}
			/******************************************************
			 * 以上是解析所有聊天消息
			 */
			if(isFlag){
				// handleFlag runs on each present UI only after all messages have been added.
				if(fMainActivity != null){
					fMainActivity.handleFlag();
				}	 
				if(fMainFragment != null){
					fMainFragment.handleFlag();
				}
			}
			// Membership comes from the session settings, and only the string "1" counts.
			if(SessionManager.getInstance().getSettings().getMemberFlag() != null && SessionManager.getInstance().getSettings().getMemberFlag().equals("1"))
			{
				isMember= 1;
				Logger.getInstance().log("接收消息 3  是会员");
			}else{
				isMember= 0;
				Logger.getInstance().log("接收消息 3  不是会员");
			}
			
			// Reply state is 3 when a newer reply exists. Otherwise it is 1 on a refresh where the
			// user is a member or the newest entry is a reply, and 0 in all other cases.
			int result = 0;
			if(!isReplyed){//不是gm回复的消息，而是自己发送的普通文本
				Logger.getInstance().log("接收消息 4 没回消息  ");
				if(isRefresh){
					if( isMember==1 || userLastIsGm == 1 ) {
						result = 1;
					}						
				}
				if(fMainActivity != null){
 					fMainActivity.setReplyState(result);
				}
				if(fMainFragment != null){
					fMainFragment.setReplyState(result);
				}

			}else{
				/**
				 * 以下是回消息了
				 */
				Logger.getInstance().log("接收消息 4 回消息了  ");
				Logger.getInstance().log("未读消息数目：unreadmsgamount = " + unreadmsgmount);
				// The unread count is pushed to SessionManager only on this branch.
				SessionManager.getInstance().setUnreadCount(unreadmsgmount);
				
				if(fMainActivity != null){
 					fMainActivity.setReplyState(3);
				}
				if(fMainFragment != null){
					fMainFragment.setReplyState(3);
				}

				
			}
	
		}
		
		return lastMsgTime;
	}
	
	public static boolean isImageUrl(String msg) {
		boolean isHttp = msg.startsWith("http");
		boolean isHttps = msg.startsWith("https");
		if ((isHttp || isHttps) && endsWithImageSuffix(msg)) {
			return true;
		} else {
			return false;
		}
	}
	
	private static boolean endsWithImageSuffix(String msg) {
		String[] suffixes = ChatConfig.imageExtensions;
		int length = suffixes.length;

		for(int i = 0; i < length; ++i) {
			String imageSuffix = suffixes[i];
			if(msg.endsWith("." + imageSuffix)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 如果消息中有图片，那么把消息分成多个气泡显示
	 * 如果消息本身就是图片地址，那么直接返回
	 * @param msg 消息内容
	 * @param time 消息时间戳
	 * @return
	 */
	public static List<Map<String, String>> buildMessages(String msg, long time) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Map<String, String> textMap = new HashMap<String, String>();
		// The text bubble is always the first element, and its msg is set last so it carries the
		// text after image links have been replaced.
		result.add(textMap);
		textMap.put("timeStamp", Long.toString(time));
		//消息本身是图片
		if(isImageUrl(msg)) {
			textMap.put("imgFlag", "1");
		} else {
			// Matches http or https links whose path ends with a dot and one of the configured
			// extensions.
			String regex = "(http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\" +
    				".|,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+\\|#])?\\.("+ MessageReceiver.imageSuffixes + ")";
	      Pattern pattern = Pattern.compile(regex);
	      Matcher matcher = pattern.matcher(msg);
	      int i = 1;
	      while (matcher.find()){
	          String url = matcher.group();
	          Map<String, String> imageMap = new HashMap<String, String>();
	          imageMap.put("msg", url);
	          imageMap.put("timeStamp", String.valueOf(time + i));
	          imageMap.put("imgFlag", "1");
	          i++;
	          msg = msg.replace(url, "[image]");
	          result.add(imageMap);
	      }
		}
		textMap.put("msg", msg);
		return result;
	}
}
