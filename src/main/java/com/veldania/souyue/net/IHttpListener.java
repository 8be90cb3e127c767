/*
 * The one callback every Http listener must have; success methods are found by name at run time,
 * so the interface does not declare them.
 */
package com.veldania.souyue.net;

import com.androidquery.callback.AjaxStatus;

/**
 * Listener of Http. A request's result goes to the listener's public method named after the
 * request plus "Success"; a failed request to onHttpError with the request's name.
 */
public interface IHttpListener {
	void onHttpError(String methodName, AjaxStatus status);
}
