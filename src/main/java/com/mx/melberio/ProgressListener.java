/*
 * Callback receiving a single integer status code through onStatus.
 */
package com.mx.melberio;

public interface ProgressListener {
	void onStatus(int i);
}
