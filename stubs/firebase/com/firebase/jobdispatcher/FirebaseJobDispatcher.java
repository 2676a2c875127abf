/*
 * Stand-in for Firebase's job dispatcher (com.firebase.jobdispatcher.FirebaseJobDispatcher) under the names the
 * plug-in calls: a() = newJobBuilder, a(job) = mustSchedule.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder a() {
        return new Job.Builder();
    }

    public void a(Job job) {
        driver.schedule(job);
    }
}
