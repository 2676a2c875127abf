/*
 * Reads FAQs from YyFaqDb and saves incoming FAQ JSON through a separate YyDataDb object, so
 * lookups and saves go to different database objects. getFaqs and getFaq return null unless
 * isAvailable passes, while saveFaqs writes without checking it.
 */
package com.miraro.chatbot.store;

import com.miraro.chatbot.db.BaseDatabase;
import com.miraro.chatbot.db.DataAccess;
import com.miraro.chatbot.db.YyDataDb;
import com.miraro.chatbot.db.YyFaqDb;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.session.SessionManager;

import java.util.List;

import org.json.JSONArray;

/**
 * Same pattern as ContentRepository, gated on faqYYIdle instead.
 */
public class FaqRepository {

	private BaseDatabase faqDb;
	private DataAccess dataDb;
	private boolean ready;
	
	public FaqRepository() {
		// A failed open only clears ready, and isAvailable tries again on a later read.
		ready = openDatabases();
	}
	
	private boolean openDatabases() {
		boolean result = true;
		try {
			faqDb = new YyFaqDb();
			dataDb = new YyDataDb();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	private boolean isAvailable() {
		// The flag is checked before ready, so while faqYYIdle is off no reopen is attempted even
		// if the databases never opened.
		if (!SessionManager.getInstance().faqYYIdle) {
			return false;
		}
		if (!ready) {
			ready = openDatabases();
		}
		if (!ready) {
			return false;
		}
		
		return true;
	}
	
	public List<Faq> getFaqs(String sectionId) {
		if (!isAvailable()) {
			return null;
		}
		return faqDb.getFaqsBySection(sectionId);
	}
	
	public Faq getFaq(String faqId) {
		if (!isAvailable()) {
			return null;
		}
		return faqDb.getFaq(faqId);
	}
	
	public boolean saveFaqs(JSONArray array) {
		return dataDb.save(array);
	}
	
}
