/*
 * Runnable that rebuilds the given ProjectsActivity's project list when run.
 */
package com.gardelio.activities;

/**
 * Reload the project list
 */
public class ReloadProjectsRunnable implements Runnable {

	public final ProjectsActivity activity;

	public ReloadProjectsRunnable(ProjectsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.reloadProjectList();
	}
}
