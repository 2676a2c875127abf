/*
 * Stand-in for a dispatcher job (com.firebase.jobdispatcher.Job); builder names as the plug-in calls them:
 * a(Class) = setService, a(String) = setTag, j() = build. Jobs run at once here, so the tag that would name a
 * pending one is not kept.
 */
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;

    private Job(Class<? extends JobService> service) {
        this.service = service;
    }

    public static final class Builder {
        private Class<? extends JobService> service;

        public Builder a(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder a(String tag) {
            return this;
        }

        public Job j() {
            return new Job(service);
        }
    }
}
