/*
 * Runnable that runs DetailedProjectsActivity's state action handling for the activity it was
 * given.
 */
package com.gardelio.activities;

public class StateActionRunnable implements Runnable {
    public final DetailedProjectsActivity activity;

    public StateActionRunnable(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DetailedProjectsActivity.handleStateAction(activity);
    }
}
