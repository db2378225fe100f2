/*
 * Builds a JSON object field by field: each setter stores its string under a fixed key, and toJson
 * serializes whatever has been set so far.
 */
package com.mx.garralia.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsJsonBuilder {
	private JSONObject json;
	
	public StatisticsJsonBuilder() {
		// Each setter passes on the JSONException from JSONObject.put; setting a key twice
		// replaces the earlier value.
		json = new JSONObject();
	}
	
	public final void setDateRange(String v) throws JSONException {
		json.put("dateRange", v);
	}
	
	public final void setParamM(String v) throws JSONException {
		json.put("m", v);
	}
	
	public final void setParamN(String v) throws JSONException {
		json.put("n", v);
	}
	
	public final void setParamO(String v) throws JSONException {
		json.put("o", v);
	}

	public final void setParamP(String v) throws JSONException {
		json.put("p", v);
	}
	
	public final void setParamQ(String v) throws JSONException {
		json.put("q", v);
	}
	
	public final void setParamV(String v) throws JSONException {
		json.put("v", v);
	}
	
	public final void setNum(String v) throws JSONException {
		json.put("num", v);
	}
	
	public final String toJson(){
		return json.toString();
	}
}
