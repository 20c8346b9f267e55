/*
 * Sends form POSTs, raw-body POSTs and query-string GETs through one OkHttpClient, funnelling
 * every request into enqueue. enqueue adds headers, optionally logs, and runs the call
 * asynchronously. Results arrive on OkHttp's callback thread: a 2xx response goes to onResponse
 * with its code, a header map and the body text, and anything else goes to onFailure.
 * createHttpClient must run before any request, since it is the only place client is set.
 */
package org.solsavia.components.http;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.solsavia.components.logger.LogUtil;

/**
 * IHttpRequest2 over OkHttp: each request runs asynchronously and reports to its listener on
 * OkHttp's thread.
 */
public class OkHttpHandler implements IHttpRequest2 {

	/**
	 * Null until createHttpClient runs; enqueue dereferences it for every request.
	 */
	private OkHttpClient client;
	private boolean debug;

	@Override
	public void createHttpClient(Context ctx, boolean isHttps, String certFileName) {
		// https uses the platform's trusted certificates.
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@Override
	public void POST(Context ctx, String url, Map<String, Object> params, OnResponseListener listener) {
		// The overloads without headers pass null, which enqueue treats as no extra headers.
		POST(ctx, url, null, params, listener);
	}

	@Override
	public void POST(Context ctx, String url, String mediaType, String body, OnResponseListener listener) {
		POST(ctx, url, mediaType, null, body, listener);
	}

	@Override
	public void GET(Context ctx, String url, Map<String, Object> params, OnResponseListener listener) {
		GET(ctx, url, null, params, listener);
	}

	@Override
	public void POST(Context ctx, String url, Map<String, String> headers, Map<String, Object> params, OnResponseListener listener) {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// Values become text through String.valueOf, so a null value is sent as the text
				// "null" and a number such as 5 as "5".
				form.add(param.getKey(), String.valueOf(param.getValue()));
			}
		}
		enqueue(new Request.Builder().url(url).post(form.build()), headers, listener);
	}

	@Override
	public void POST(Context ctx, String url, String mediaType, Map<String, String> headers, String body, OnResponseListener listener) {
		// MediaType.parse gives null for a type string it cannot parse, and the body is then sent
		// without a content type.
		RequestBody requestBody = RequestBody.create(body, MediaType.parse(mediaType));
		enqueue(new Request.Builder().url(url).post(requestBody), headers, listener);
	}

	@Override
	public void GET(Context ctx, String url, Map<String, String> headers, Map<String, Object> params, OnResponseListener listener) {
		HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// addQueryParameter percent-encodes each key and value and appends them after any
				// query already in url.
				httpUrl.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
			}
		}
		enqueue(new Request.Builder().url(httpUrl.build()).get(), headers, listener);
	}

	private void enqueue(Request.Builder builder, Map<String, String> headers, final OnResponseListener listener) {
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// header() replaces an earlier value of the same name instead of adding a second
				// one.
				builder.header(header.getKey(), header.getValue());
			}
		}
		final Request request = builder.build();
		if (debug) {
			LogUtil.d("request: " + request);
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Transport failures such as a timeout or a refused connection have no HTTP
				// status, so -1 marks them.
				listener.onFailure(-1, e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				int code = response.code();
				// string() reads the whole body and closes it. It runs before the success check so
				// that error responses can pass the server's text on to onFailure.
				String body = response.body().string();
				if (debug) {
					LogUtil.d("response: " + code + " " + body);
				}
				// isSuccessful covers codes 200 to 299; a 404, for example, becomes onFailure(404,
				// body).
				if (response.isSuccessful()) {
					Map<String, String> header = new HashMap<String, String>();
					for (String name : response.headers().names()) {
						// response.header(name) gives the last value when a header repeats, so the
						// listener sees one value per name.
						header.put(name, response.header(name));
					}
					listener.onResponse(code, header, body);
				} else {
					listener.onFailure(code, body);
				}
			}
		});
	}
}
