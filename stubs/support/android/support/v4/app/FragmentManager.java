package android.support.v4.app;

import android.app.FragmentTransaction;

/** Stand-in for the support library's FragmentManager: hands on to the framework's android.app.FragmentManager. */
public class FragmentManager {
	private final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	/**
	 * Gives the framework's FragmentTransaction, not the support library's own class.
	 */
	public FragmentTransaction beginTransaction() {
		return manager.beginTransaction();
	}
}
