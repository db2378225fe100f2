/*
 * Extends the status callback with integer progress and failure notifications.
 */
package com.mx.melberio;

public interface DetailedProgressListener extends ProgressListener {
	void onProgress(int i);
	
	void onFailure(int i);
}
