/*
 * Wraps a FAQ database and a section database behind an availability check. Every read first calls
 * isAvailable, which needs the session's faqIdle flag and a successful open of both databases, and
 * returns null when either is missing. The two writes, updateFaqFlag and saveSections, call the
 * databases directly without that check.
 */
package com.miraro.chatbot.store;

import com.miraro.chatbot.db.BaseDatabase;
import com.miraro.chatbot.db.ChatFaqDb;
import com.miraro.chatbot.db.ChatSectionDb;
import com.miraro.chatbot.db.DataAccess;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.session.SessionManager;

import java.util.List;

import org.json.JSONArray;

public class ContentRepository {

	private BaseDatabase faqDb;
	private DataAccess sectionDb;
	private boolean ready;
	
	public ContentRepository() {
		// ready records whether both databases opened. A failure here is not fatal, because
		// isAvailable retries the open on the next read.
		ready = openDatabases();
	}
	
	private boolean openDatabases() {
		boolean result = true;
		// If ChatFaqDb opens but ChatSectionDb throws, the result is still false, so the next
		// retry builds both objects again.
		try {
			faqDb = new ChatFaqDb();
			sectionDb = new ChatSectionDb();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns false whenever faqIdle is off, whatever the database state; otherwise it retries
	 * opening the databases that failed before.
	 */
	private boolean isAvailable() {
		if (!SessionManager.getInstance().faqIdle) {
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
	
	public List<Section> getSections() {
		if (!isAvailable()) {
			// Here null means the check failed, so callers must test for it before using the list.
			return null;
		}
		return sectionDb.getSections();
	}
	
	public List<Section> getSectionsByParent(String sectionId) {
		if (!isAvailable()) {
			return null;
		}
		return sectionDb.getSectionsByParent(sectionId);
	}
	
	public Section getSection(String sectionId) {
		if (!isAvailable()) {
			return null;
		}
		return sectionDb.getSection(sectionId);
	}

	public List<Faq> getFaqs(String sectionId) {
		if (!isAvailable()) {
			return null;
		}
		return faqDb.getFaqsBySection(sectionId);
	}

	public List<Faq> getAllFaqs() {
		if (!isAvailable()) {
			return null;
		}
		return faqDb.getAllFaqs();
	}

	public Faq getFaq(String faqId) {
		if (!isAvailable()) {
			return null;
		}
		return faqDb.getFaq(faqId);
	}
	
	public Faq getFaqByKey(String faqKey) {
		if (!isAvailable()) {
			return null;
		}
		return faqDb.getFaqByKey(faqKey);
	}
	
	/**
	 * Unlike the reads, this write does not consult isAvailable or the faqIdle flag.
	 */
	public void updateFaqFlag(String faqId, boolean helpful) {
		faqDb.setFaqFlag(helpful, faqId);
	}

	public boolean saveSections(JSONArray array) {
		return sectionDb.save(array);
	}
	
}
