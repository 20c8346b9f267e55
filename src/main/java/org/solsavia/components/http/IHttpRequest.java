/*
 * Contract for GET and POST calls: POST takes either a params map or a raw body typed by
 * mediaType, and each call takes a listener for the response.
 */
package org.solsavia.components.http;

import android.content.Context;

import java.util.Map;

/**
 * Http request contract interface
 */
public interface IHttpRequest {
	public void POST(Context ctx, String url, Map<String, Object> params, OnResponseListener listener);

	public void POST(Context ctx, String url, String mediaType, String body, OnResponseListener listener);

	public void GET(Context ctx, String url, Map<String, Object> params, OnResponseListener listener);
}
