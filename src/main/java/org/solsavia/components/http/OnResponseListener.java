package org.solsavia.components.http;

import java.util.Map;

/**
 * Receives the outcome of one HTTP request.
 */
public interface OnResponseListener {

	/**
	 * Called on OkHttp's thread, and only for 2xx answers. The header map has String names and
	 * String values.
	 */
	void onResponse(int statusCode, Map header, String responseBody);

	void onFailure(int statusCode, String errorResponse);
}
