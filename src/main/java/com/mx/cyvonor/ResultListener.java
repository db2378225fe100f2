/*
 * Receives a parsed JSON result; implementations may throw JSONException while reading its fields.
 */
package com.mx.cyvonor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract interface ResultListener {
	public abstract void showResult(JSONObject jsonobject) throws JSONException;
}
