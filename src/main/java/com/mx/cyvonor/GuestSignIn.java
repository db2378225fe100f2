/*
 * A JsInterface object whose registration name is the guest constant.
 */
package com.mx.cyvonor;

public class GuestSignIn implements JsInterface.JsObject {

	@Override
	public String getObjectName() {
		return JsObjectDefine.JS_OBJECT_GUEST;
	}
}
