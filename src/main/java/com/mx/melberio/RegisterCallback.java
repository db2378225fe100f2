/*
 * Receives registration step codes, error codes, and the registered email and password.
 */
package com.mx.melberio;

public interface RegisterCallback {
	void onError(int i);
	
	void onRegistered(String email, String password);
	
	void onStep(int i);
}
