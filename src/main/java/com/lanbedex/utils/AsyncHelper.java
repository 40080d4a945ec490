/*
 * Runs a Runnable on a new thread named after the tag, logging its start, its finish and any
 * throwable it raises.
 */
package com.lanbedex.utils;

import android.util.Log;

public class AsyncHelper {
	public static void runInBackground(final String TAG, final Runnable runnable) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "async thread start:  " + Thread.currentThread().getId());
				// Catching Throwable keeps the finish log running and stops the error from leaving
				// the thread.
				try {
					runnable.run();
				} catch (Throwable ex) {
					Log.e(TAG, "thread exception", ex);
				}
				Log.d(TAG, "async thread finish: " + Thread.currentThread().getId()); 
			}
		}, TAG + "-Thread").start();
	}
}
