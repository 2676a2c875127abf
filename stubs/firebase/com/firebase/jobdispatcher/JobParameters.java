/* Stand-in for a running job's parameters (com.firebase.jobdispatcher.JobParameters); the plug-in reads none. */
package com.firebase.jobdispatcher;

public final class JobParameters {
    JobParameters() {
    }
}
