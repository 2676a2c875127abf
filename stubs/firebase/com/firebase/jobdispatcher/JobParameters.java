/* Stand-in for a running job's parameters (com.firebase.jobdispatcher.JobParameters). */
package com.firebase.jobdispatcher;

public final class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
