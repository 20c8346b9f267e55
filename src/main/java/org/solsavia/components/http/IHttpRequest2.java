package org.solsavia.components.http;

import android.content.Context;

import java.util.Map;

/**
 * Extends the request contract with client setup, a debug switch and per-request headers.
 */
public interface IHttpRequest2 extends IHttpRequest {

	/**
	 * Create HttpClient, this method must be called before HttpClient of the
	 * POST or GET.
	 */
	public void createHttpClient(Context ctx, boolean isHttps, String certFileName);

	/** Sets the debug mode. */
	public void setDebug(boolean debug);

	/**
	 * Start POST request.
	 */
	public void POST(Context ctx, String url, Map<String, String> headers, Map<String, Object> params, OnResponseListener listener);

	/**
	 * Start POST request.
	 * 
	 * @param mediaType
	 *            The mediaType is HTTP Header Content-Type.
	 */
	public void POST(Context ctx, String url, String mediaType, Map<String, String> headers, String body, OnResponseListener listener);

	/**
	 * Start GET request.
	 */
	public void GET(Context ctx, String url, Map<String, String> headers, Map<String, Object> params, OnResponseListener listener);
}
