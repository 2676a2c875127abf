/*
 * Runnable that passes its file to StringUtils.deleteFile when it runs.
 */
package com.miraro.chatbot.task2;

import android.content.Context;

import com.miraro.chatbot.util.StringUtils;

import java.io.File;

public class FileDeleteTask implements Runnable {

	private Context context;
	private File file;
	public FileDeleteTask(Context context, File file) {
		this.file = file;
        this.context = context;
	}

	@Override
	public void run() {
		StringUtils.deleteFile(file);

	}

}
