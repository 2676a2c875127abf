/*
 * Serves form content: sections come from FormDataDb and FAQs from FormFaqDb, and each read goes
 * through isAvailable and returns null when it fails. saveSections writes through the same
 * FormDataDb object that getSections reads, without the availability check, so a save still runs
 * while reads are refused.
 */
package com.miraro.chatbot.store;

import com.miraro.chatbot.db.BaseDatabase;
import com.miraro.chatbot.db.DataAccess;
import com.miraro.chatbot.db.FormDataDb;
import com.miraro.chatbot.db.FormFaqDb;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.session.SessionManager;

import java.util.List;

import org.json.JSONArray;

/**
 * Same pattern as ContentRepository, gated on faqFormIdle.
 */
public class LocalContentRepository {

	private BaseDatabase faqDb;
	private DataAccess sectionDb;
	private boolean ready;
	
	public LocalContentRepository() {
		ready = openDatabases();
	}
	
	private boolean openDatabases() {
		boolean result = true;
		// Both constructors run inside one try, so if either throws, the pair is marked not ready
		// and both are rebuilt on the next retry.
		try {
			faqDb = new FormFaqDb();
			sectionDb = new FormDataDb();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Reads return null when faqFormIdle is off or the databases still cannot be opened.
	 */
	private boolean isAvailable() {
		if (!SessionManager.getInstance().faqFormIdle) {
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
			return null;
		}
		return sectionDb.getSections();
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

	public boolean saveSections(JSONArray array) {
		return sectionDb.save(array);
	}
	
}
