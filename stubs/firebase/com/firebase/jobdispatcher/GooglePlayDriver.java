/*
 * Stand-in for the job dispatcher's Play-services driver (com.firebase.jobdispatcher.GooglePlayDriver): a job has
 * no constraints here, so scheduling it starts its JobService with ACTION_EXECUTE at once.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        context.startService(new Intent(JobService.ACTION_EXECUTE).setClass(context, job.service));
    }
}
