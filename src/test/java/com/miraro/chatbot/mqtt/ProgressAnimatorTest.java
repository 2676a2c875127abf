/*
 * Sends an upload through HttpClient to a ChatTestSupport.Http server, then runs ProgressAnimator
 * for that URL on a ProcessImageView subclass that records each progress value, and finally
 * removes the upload folder with FileDeleteTask.
 */
package com.miraro.chatbot.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miraro.chatbot.ChatTestSupport;
import com.miraro.chatbot.task2.FileDeleteTask;
import com.miraro.chatbot.util.HttpClient;
import com.miraro.chatbot.util.StringUtils;
import com.miraro.chatbot.view.ProcessImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressAnimatorTest {

    /** An upload's progress drives the image view to done, then the uploaded file is deleted. */
    @Test
    public void uploadProgressEndsDoneAndFileIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "upload");
        dir.mkdirs();
        File image = new File(dir, "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        // 20000 zero bytes give the file a size to report, and that size is sent in the JSON body.
        out.write(new byte[20000]);
        out.close();
        ChatTestSupport.Http server = new ChatTestSupport.Http((path, body) -> "{}");
        HttpClient upload = new HttpClient(server.base + "/upload");
        upload.setJsonBody(new JSONObject().put("file", image.getName()).put("size", image.length()));
        upload.send();
        // The server is stopped before the animator runs, so the animation works from the progress
        // kept for the URL, which StringUtils.getProgress reports as 0 afterwards.
        server.stop();

        final List<Integer> shown = new ArrayList<Integer>();
        // setProgress is overridden to record values instead of drawing them.
        ProcessImageView view = new ProcessImageView(app) {
            @Override
            public void setProgress(int progress) {
                shown.add(progress);
            }
        };
        new ProgressAnimator(view, server.base + "/upload").run();
        // The run ends with 100 followed by 101 and starts below 100.
        assertEquals(Integer.valueOf(101), shown.get(shown.size() - 1));
        assertEquals(Integer.valueOf(100), shown.get(shown.size() - 2));
        assertTrue(shown.get(0) < 100);
        assertEquals(0, StringUtils.getProgress(server.base + "/upload"));

        // The task removes both the file and the folder that held it.
        new FileDeleteTask(app, dir).run();
        assertFalse(image.exists() || dir.exists());
    }
}
