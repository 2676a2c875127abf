/*
 * Job service run by the jobs that MyFirebaseMessagingService schedules; a() only logs a line and
 * returns false, and b() returns false and does nothing else.
 */
package com.fenvalin.sfkr.sdk.Firebase;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    @Override
    public boolean a(JobParameters jobParameters) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean b(JobParameters jobParameters) {
        return false;
    }
}
