package org.solsavia.components.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.xml.ConfigXmlParser;

/**
 * Thin wrapper that forwards every call to the IHttpRequest2 with the stored context.
 */
public class HttpHandler {

	protected Context context;
	protected IHttpRequest2 request;

	private HttpHandler(Builder builder) {
		this.context = builder.context;
		this.request = builder.request;
		// Fails at build time rather than on the first request.
		if (null == request) {
			throw new IllegalArgumentException("IHttpRequest is null!");
		}
	}

	/**
	 * Start the GET http request.
	 */
	private void GET(String url, Map<String, String> headers, Map<String, Object> params, OnResponseListener listener) {
		request.GET(context, url, headers, params, listener);
	}

	/**
	 * Start the POST http request.
	 */
	private void POST(String url, Map<String, String> headers, Map<String, Object> params, OnResponseListener listener) {
		request.POST(context, url, headers, params, listener);
	}

	/**
	 * Start the POST http request with a body of the given media type.
	 */
	private void POST(String url, String mediaType, Map<String, String> headers, String body, OnResponseListener listener) {
		request.POST(context, url, mediaType, headers, body, listener);
	}

	/**
	 * Fluent request builder. Call createHttpClient once, then host. For each request call post or
	 * get, then the optional setters, then execute. The same HttpHandler is reused across
	 * requests.
	 */
	public static class Builder {
		private static final int ACTION_POST = 0;
		private static final int ACTION_GET = 1;
		private Context context;
		private IHttpRequest2 request;
		private HttpHandler httpHandler;
		private String domainUrl;
		private String relativeUrl;
		private String mediaType;
		private String body;
		private Map<String, String> headers = new HashMap<String, String>();
		private Map<String, Object> params = new HashMap<String, Object>();
		private Map<String, String> globalHeaders = new HashMap<String, String>();
		private Map<String, Object> globalParams = new HashMap<String, Object>();
		private boolean isCreateHttpClient;
		private boolean debug;
		private ConfigXmlParser sParser;
		private int requestMethod = -1;

		/**
		 * 
		 * Get ConfigXmlParser.
		 */
		private ConfigXmlParser getConfigXmlParser(Context context) {
			// Parsed once and cached; a null result is not cached, so the next call tries again.
			if (null == sParser) {
				InputStream is = null;
				try {
					is = context.getResources().getAssets().open(ConfigXmlParser.FILENAME);
					sParser = new ConfigXmlParser(context, is);
				} catch (Exception e) {
				} finally {
					try {
						// When the asset could not be opened, is is null; the NullPointerException
						// here is swallowed.
						is.close();
					} catch (Exception e2) {
					}
				}

				// No config in assets, fall back to the parser's own xml file.
				if (null == is) {
					try {
						sParser = new ConfigXmlParser(context);
						File f = sParser.getXmlFile();

						// A parser without an xml file is treated as no config.
						if (null == f) {
							sParser = null;
						}
					} catch (Exception e) {
					}
				}
			}
			return sParser;
		}

		public Builder(Context context, IHttpRequest2 request) {
			this.context = context;
			this.request = request;
		}

		/**
		 * Lazily creates the {@link HttpHandler}.
		 */
		private HttpHandler builder() {
			if (null == httpHandler) {
				httpHandler = new HttpHandler(this);
			}
			return httpHandler;
		}

		/**
		 * Clears per-request state. Global headers and params, the domain and the debug flag
		 * survive between requests.
		 */
		private void init() {
			requestMethod = -1;
			relativeUrl = null;
			// JSON with a charset; global headers and params go with a body of this type.
			mediaType = "application/json; charset=UTF-8";
			body = null;
			headers.clear();
			params.clear();
		}

		/** Get request absolute url. */
		private String getAbsoluteUrl(String domainUrl, String relativeUrl) {
			if (TextUtils.isEmpty(domainUrl)) {
				throw new IllegalArgumentException("DomainUrl is null");
			}
			String url = domainUrl;
			if (!TextUtils.isEmpty(relativeUrl)) {
				url = new StringBuilder(domainUrl).append(relativeUrl).toString();
			}
			return url;
		}

		public Builder createHttpClient() {
			return createHttpClient(false, null);
		}

		/**
		 * Create HttpClient, this method must be called before call post or get
		 * method.
		 * 
		 * @param isHttps
		 *            True is https request, else is http request.
		 * @param certFileName
		 *            If https, the certificate file name.
		 */
		public Builder createHttpClient(boolean isHttps, String certFileName) {
			request.createHttpClient(context, isHttps, certFileName);
			isCreateHttpClient = true;
			return this;
		}

		/**
		 * Sets the debug mode; in debug mode {@link #host(String)} uses the
		 * test server from the config.
		 * 
		 * @param debug
		 *            True is the debug mode, else is release mode.
		 */
		public Builder debug(boolean debug) {
			this.debug = debug;
			request.setDebug(debug);
			return this;
		}

		/**
		 * Send POST request and set the relative url.
		 * 
		 * @param relativeUrl
		 *            eg: /rest/api/getInventory
		 */
		public Builder post(String relativeUrl) {
			// Clears headers, params and body, so it must be called before headers, params or body
			// for this request.
			init();
			// With no host set, the first post url becomes the domain, and relativeUrl stays null.
			if (null == domainUrl) {
				domainUrl = relativeUrl;
			} else {
				this.relativeUrl = relativeUrl;
			}
			requestMethod = ACTION_POST;
			return this;
		}

		/**
		 * Send GET request and set the relative url.
		 */
		public Builder get(String relativeUrl) {
			// Also clears earlier headers and params, like post.
			init();
			this.relativeUrl = relativeUrl;
			requestMethod = ACTION_GET;
			return this;
		}

		/**
		 * Set the mediaType, if the server just recognition the header:
		 * "Content-Type ** application/json".
		 * 
		 * example:application/json; charset=utf-8"
		 * 
		 * If without specifying the charset application/json defaults to
		 * "UTF-8" , like this:"application/json"
		 */
		public Builder mediaType(String mediaType) {
			this.mediaType = mediaType;
			return this;
		}

		/**
		 * The content of the request.
		 */
		public Builder body(String body) {
			this.body = body;
			return this;
		}

		/**
		 * Get the domain url, if the debug mode is true is get the debug mode
		 * url, else is use normal url.
		 */
		public Builder host(String domainUrl) {
			// Only takes effect if debug was called first. Parser or lookup failures leave the
			// domain unchanged.
			if (debug) {
				try {
					this.domainUrl = getConfigXmlParser(context).getTestServer();
				} catch (Exception e) {
				}
			}

			LogUtil.d("domainUrl: " + domainUrl);
			// The argument is used only while no domain is set. After the first non-null value,
			// later calls keep the old domain.
			if (null == this.domainUrl) {
				this.domainUrl = domainUrl;
			}
			return this;
		}

		/**
		 * If required some headers to placed on the top of each request, can be
		 * set in here, and will be auto placed on header while POST request.
		 */
		public Builder setGlobalHeaders(String key, String value) {
			globalHeaders.put(key, value);
			return this;
		}

		/**
		 * If required some params to placed on the top of each request, can be
		 * set in here, and will be auto placed in the params or JSON body while
		 * POST request.
		 */
		public Builder setGlobalParams(String key, String value) {
			// Applied only to POST requests; GET never receives global headers or params.
			globalParams.put(key, value);
			return this;
		}

		/**
		 * Set request headers. This is optional, like medial="session", set
		 * headers("session", "1234567")
		 */
		public Builder headers(String key, String value) {
			headers.put(key, value);
			return this;
		}

		/**
		 * Set request parameters. This is optional, like firstName="Super",
		 * set("firstName", "Super")
		 */
		public Builder params(String key, Object value) {
			params.put(key, value);
			return this;
		}

		/**
		 * You must be call it if you want to started a request to the server.
		 * The response is delivered to the given listener.
		 */
		public void execute(OnResponseListener listener) {

			// Both checks must pass before any request is sent. createHttpClient stays in effect
			// for later requests.
			if (!isCreateHttpClient) {
				throw new IllegalArgumentException("You must be call createHttpClient method first!");
			}
			if (requestMethod == -1) {
				throw new IllegalArgumentException("You must be call post/get method!");
			}
			String url = getAbsoluteUrl(domainUrl, relativeUrl);

			/* Start request http POST or GET. */
			if (requestMethod == ACTION_POST) {
				// The form-style POST is used unless both a media type and a body are given.
				if (TextUtils.isEmpty(mediaType) || TextUtils.isEmpty(body)) {
					// Set global headers.
					try {
						Set<String> set = globalHeaders.keySet();
						for (Iterator<String> it = set.iterator(); it.hasNext();) {
							String key = it.next();
							String value = globalHeaders.get(key);
							// Global values overwrite request headers or params with the same key.
							headers.put(key, value);
						}
					} catch (Exception e) {
					}

					// Set global params.
					try {
						Set<String> set = globalParams.keySet();
						for (Iterator<String> it = set.iterator(); it.hasNext();) {
							String key = it.next();
							Object value = globalParams.get(key);
							params.put(key, value);
						}
					} catch (Exception e) {
					}

					// headers and params, normal.
					builder().POST(url, headers, params, listener);
				} else {
					String postBody = body;

					// A JSON media type, with or without a charset, takes the global headers and
					// params; any other media type sends the body unchanged and without them.
					if (mediaType.startsWith("application/json")) {
						// Set global headers.
						try {
							Set<String> set = globalHeaders.keySet();
							for (Iterator<String> it = set.iterator(); it.hasNext();) {
								String key = it.next();
								String value = globalHeaders.get(key);
								headers.put(key, value);
							}
						} catch (Exception e) {
						}

						try {
							// A body that is not a JSON object throws here. It is then sent as
							// given, without global params.
							JSONObject jo = new JSONObject(body);

							Set<String> set = globalParams.keySet();
							for (Iterator<String> it = set.iterator(); it.hasNext();) {
								String key = it.next();
								Object value = globalParams.get(key);
								jo.put(key, value);
							}

							postBody = jo.toString();
						} catch (JSONException e) {
						}
					}

					// headers, Content-Type, body.
					builder().POST(url, mediaType, headers, postBody, listener);
				}
			} else if (requestMethod == ACTION_GET) {
				// Sent with only the request's own headers and params.
				builder().GET(url, headers, params, listener);
			} else {
				throw new IllegalArgumentException("Call unknown http method: " + requestMethod);
			}
		}
	}
}
