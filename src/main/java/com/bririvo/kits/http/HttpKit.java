/*
 * Sends GET and POST requests on an Android AsyncTask through one shared, lazily built HttpClient
 * and reports each reply to an HttpPathMapResp callback. A caller gets an instance from create and
 * then calls get or post. These store the path, arguments, method and callback on the instance and
 * start BackRunThread. Its background step builds the URL from Apps.apiUrl, the path and the app
 * key. Its main-thread step hides any progress display and calls success only for JSON replies
 * with code 0; network and HTTP errors end in fail.
 */
package com.bririvo.kits.http;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.bririvo.AppConfig;
import com.bririvo.activity.intf.ProcessBarIntf;
import com.bririvo.kits.Apps;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class HttpKit {

	public enum HTTP_TYPE {
		HTTP_POST, HTTP_GET
	}

	public enum PLATFORM {
		OTHER, PHP
	}

	/**
	 * Shared by every instance, built once by getHttpClient and read directly by BackRunThread.
	 */
	private static HttpClient httpClient = null;
	private static HttpKit httpKit = null;
	public static int ConnectTimeout = 20 * 1000;
	public static int ReadTimeout = 20 * 1000;
	private String apiExtUrl;
	private HTTP_TYPE type;
	private Map<String, Object> baseArgs;
	private Map<String, Object> extraArgs;
	private HttpPathMapResp respAct;
	/**
	 * These limits are read only when the shared client is first built; changing them later has no
	 * effect on it.
	 */
	public static int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
	public static int DEFAULT_HOST_CONNECTIONS = 3;
	public static int DEFAULT_MAX_CONNECTIONS = 3;

    private Context processShowIn;
	/**
	 * PHP puts the arguments and app key in the path; OTHER puts them in the query string.
	 */
	private PLATFORM platform = PLATFORM.PHP;
	 

	/**
	 * 构造函数
	 */
	private HttpKit() {

		// Arguments gathered for the request. startHttp only adds to this map, so entries from an
		// earlier request on the same instance are sent again with the next one.
		this.baseArgs = new HashMap<String, Object>();

	}

	/**
	 * 创建对象
	 * 
	 * @return
	 */
	public static HttpKit create() {
		httpKit = new HttpKit();
		// Builds the shared client before any request, because BackRunThread uses the static field
		// without calling getHttpClient.
		getHttpClient();
		return httpKit;

	}

	public static HttpKit create(PLATFORM p) {
		httpKit = new HttpKit();
		httpKit.platform = p;
		getHttpClient();
		return httpKit;

	}

	/**
	 * Synchronized so that concurrent first calls build only one client and connection pool.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParams,
					1000); // 从连接池中取连接的超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams,
					DEFAULT_SOCKET_TIMEOUT);// 连接超时
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);// 请求超时
			// At most three connections per host and three in all. A further request waits up to
			// the one-second pool timeout above, and the resulting timeout ends as error code 101.
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));// 设置每个主机的并发数
			ConnManagerParams.setMaxTotalConnections(httpParams,
					DEFAULT_MAX_CONNECTIONS);
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
			// Redirects are not followed, so a 3xx reply reaches the status check as a non-200
			// response.
			HttpClientParams.setRedirecting(httpParams, false);
			HttpProtocolParams.setUserAgent(httpParams, "");
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, httpParams);
		}
		return httpClient;
	}

	/**
	 * 创建路径
	 * 
	 * @return
	 */
	private String contactUrl() {

		StringBuilder builder = new StringBuilder();

		if (platform == PLATFORM.PHP) {
			for (Map.Entry<String, Object> entry : baseArgs.entrySet()) {
                if(entry.getValue() == null || entry.getValue().toString().equals(""))
                    continue;
				builder.append(String.format("/%s/%s", entry.getKey(),
						entry.getValue()));
			}
			return String.format("%s%s", baseUrl(), builder.toString()
					.replace("//", "/"));

		} else {

			// Each entry with a key and value becomes &key=value, unencoded, in HashMap order.
			for (Map.Entry<String, Object> entry : baseArgs.entrySet()) {
				if (entry.getValue() == null || entry.getKey() == null)
					continue;

				builder.append(String.format("&%s=%s", entry.getKey(),
						entry.getValue()));

			}

			return (baseUrl()).indexOf("?") == -1 ? String.format("%s?%s",
					baseUrl(), builder.toString()) : String.format("%s%s",
					baseUrl(), builder.toString());

		}

	}

	/**
	 * 拼接基础路径
	 * 
	 * @return
	 */
	private String baseUrl() {
		String allurl = apiExtUrl;
		// A relative path is appended to Apps.apiUrl(); a full http or https URL is used as given.
		if (!isHttpProtocol(apiExtUrl))
			allurl = String.format("%s%s", Apps.apiUrl(), apiExtUrl);

		String appKey = Apps.appKey();

		// With app key K, PHP adds /app_key/K and OTHER adds ?app_key=K; an empty key adds
		// nothing.
		if (platform == PLATFORM.PHP && !Strings.isEmpty(appKey))
			allurl = String.format("%s/app_key/%s", allurl, appKey);

		if (platform == PLATFORM.OTHER && !Strings.isEmpty(appKey))
			allurl = String.format("%s?app_key=%s", allurl, appKey);

		return allurl;
	}

	/**
	 * 进行get请求
	 * 
	 * @param url
	 * @param args
	 * @param resp
	 */
	public void get(String url, Map<String, Object> args, HttpPathMapResp resp) {
		startHttp(url, args, null, resp, HTTP_TYPE.HTTP_GET);

	};
	
	public void get(String url, Map<String, Object> args) {
		startHttp(url, args, null, DoNothing.one(), HTTP_TYPE.HTTP_GET);

	};
	
	/**
	 * 
	 * @param context 对进度的处理
	 * @param url
	 * @param args
	 * @param resp
	 */
	public void get(Context context,String url, Map<String, Object> args, HttpPathMapResp resp) {
		
		  // Only a context that implements ProcessBarIntf gets a progress display. It is
		  // remembered so that onPostExecute can hide it.
		  if(context!=null && context instanceof ProcessBarIntf){
			  ((ProcessBarIntf)context).startLoading();
			  processShowIn = context;
		  }
		
		get(url, args, resp);

	};
	
	public void post(String url, Map<String, Object> args, HttpPathMapResp resp) {
	
		startHttp(url, args, null, resp, HTTP_TYPE.HTTP_POST);

	}
	
	public void post(String url, Map<String, Object> args) {
	
		startHttp(url, args, null, DoNothing.one(), HTTP_TYPE.HTTP_POST);

	}
	
	
	/**
	 * post请求
	 * 
	 * @param url
	 * @param args
	 * @param resp
	 */
	public void post(Context context,String url, Map<String, Object> args, HttpPathMapResp resp) {
	
		  // Same as the GET variant, but the progress display is started with startSubmit.
		  if(context!=null && context instanceof ProcessBarIntf){
			  ((ProcessBarIntf)context).startSubmit();
			  processShowIn = context;
		  }
		  post(url, args, resp);
	}

	/**
	 * 启动后台
	 * 
	 * @param url
	 * @param args
	 * @param resp
	 * @param type
	 */
	private void startHttp(String url, Map<String, Object> args, Object ower,
			HttpPathMapResp resp, HTTP_TYPE type) {

		Map<String, Object> map;

		if (args == null)
			map = new HashMap<String, Object>();
		else
			map = args;

		// Extra arguments are merged into the caller's own map when one is given, so the caller
		// sees them after the call.
		if (extraArgs != null && !extraArgs.isEmpty())
			map.putAll(extraArgs);

		baseArgs.putAll(map);

		this.apiExtUrl = url;

		// The task reads these fields when it runs and does not copy them. Starting another
		// request on this instance before the first one finishes can change what the first one
		// reads.
		this.respAct = resp;

		this.type = type;

		// AsyncTask runs doInBackground off the main thread and onPostExecute back on it; the
		// string argument is not used.
		new BackRunThread().execute("");
	}

	/**
	 * 检测当的网络（WLAN、3G/2G）状态
	 * 
	 * @param c
	 *            上下文
	 * @return true 表示网络可用
	 */

	public static boolean isConnectInternet(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as not connected.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {

			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 进行URLEncode
	 */
	public static String encode(String encode) {
		String s = "";
		// Any encoding failure returns an empty string.
		try {
			s = URLEncoder.encode(encode, "UTF-8");
		} catch (Exception ex) {
		}
		return s;
	}

	/**
	 * 验证是否是http
	 * 
	 * @param _url
	 * @return
	 */
	public static boolean isHttpProtocol(String _url) {

		return _url.startsWith("http://") || _url.startsWith("https://");
	}

	/**
	 * Carries one request. The background step returns the reply text or error JSON, and the
	 * main-thread step routes that string to the callback.
	 */
	private class BackRunThread extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;

			try {

				// Checked first, so an offline request ends as error code 102 without touching the
				// client.
				if (!isConnectInternet(AppConfig.getStaticContext()))
					throw new NetworkErrorException();

				if (type == HTTP_TYPE.HTTP_GET) {
					Log.v("HttpKit", "GET URL:" + contactUrl());
					HttpGet httpGet = new HttpGet(contactUrl());
					HttpResponse response = httpClient.execute(httpGet);

					if (response.getStatusLine().getStatusCode() == 200) {
						s = EntityUtils.toString(response.getEntity(), "UTF-8");
					} else {
						// The reply body is read off so the pooled connection is released; the
						// plain text then fails JSON parsing and goes to fail in onPostExecute.
						if (response.getEntity() != null)
							response.getEntity().consumeContent();
						s = "请求发生异常!";
					}

				} else if (type == HTTP_TYPE.HTTP_POST) {
					// POST sends the arguments in the body, so the URL is baseUrl without any
					// argument segments.
					Log.v("HttpKit", "POST URL:" + baseUrl());
					Log.v("HttpKit", "POST DATA:" + baseArgs.toString());
					List<NameValuePair> list_params = new ArrayList<NameValuePair>();
					MultipartEntity multipartEntity = new MultipartEntity();
					// A single HttpFile value switches the whole body to multipart; otherwise a
					// URL-encoded form is sent. Either way, null values are sent as empty strings.
					boolean hasFile = false;
					for (Map.Entry<String, Object> e : baseArgs.entrySet()) {
						if (e.getValue() instanceof HttpFile) {
							hasFile = true;
						}
					}
					if (!hasFile) {
						for (Map.Entry<String, Object> e : baseArgs.entrySet()) {
							list_params.add(new BasicNameValuePair(e.getKey(),
									e.getValue() == null ? "" : e.getValue().toString()));
						}
					} else {
						for (Map.Entry<String, Object> e : baseArgs.entrySet()) {
							if (e.getValue() instanceof HttpFile) {
								HttpFile tmpFile = (HttpFile) e.getValue();
								// Writes the file's bytes to private storage before attaching
								// them; an IOException there ends as error code 103.
								multipartEntity.addPart(e.getKey(), tmpFile.getFileBody());
							} else {
								if (e.getValue() != null) {
									multipartEntity.addPart(e.getKey(),
											new StringBody(e.getValue().toString(), Charset.forName("UTF-8")));
								} else {
									multipartEntity.addPart(e.getKey(),
											new StringBody("", Charset.forName("UTF-8")));
								}
							}
						}
					}
					HttpPost httpPost = new HttpPost(baseUrl());
					if(!hasFile){
						httpPost.setEntity(new UrlEncodedFormEntity(list_params,"UTF-8"));
					} else {
						httpPost.setEntity(multipartEntity);
					}
					HttpResponse response = httpClient.execute(httpPost);
					s = EntityUtils.toString(response.getEntity(), "UTF-8");
					Log.v("HttpKit", "RESP DATA:" + s);
					if (response.getStatusLine().getStatusCode() != 200) {
						// The non-200 body is logged, then replaced by an empty string, which also
						// fails JSON parsing and goes to fail.
						s = "";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

                // Timeouts map to 101, the no-network case to 102 and anything else to 103. The
                // JSON holds the code under status, not code, so onPostExecute passes it to fail.
                if (e instanceof SocketTimeoutException) {
                    s = Json.toJson(HttpError.error("101", e));
                } else if (e instanceof ConnectTimeoutException) {
                    s = Json.toJson(HttpError.error("101", e));
                } else if (e instanceof NetworkErrorException) {
                    s = Json.toJson(HttpError.error("102", e));
                } else {
                    s = Json.toJson(HttpError.error("103", e));
                }
			}

			return s;
		}
       
		@Override
		protected void onPostExecute(String result) {
			try {

                // Hidden before the callback runs, whatever the outcome.
                if(processShowIn!=null && processShowIn instanceof ProcessBarIntf){
                    ((ProcessBarIntf)processShowIn).stopLoadAndHide();
                }

                // A null result goes to fail with an empty string.
                if (result == null) {
                    respAct.fail("");
                } else {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        // A non-200 reply is plain text or empty, not JSON: it goes to fail as it is.
                        respAct.fail(result);
                        return;
                    }
                    try {
                        // Only an object whose code is 0 goes to success: {"code":0,...} succeeds,
                        // while {"code":5} or an object with no code fails. A non-numeric code
                        // makes getInt throw and also fails. The callback gets the object
                        // re-serialized, so its key order may differ from the reply.
                        if (json.has("code")) {
                            if (json.getInt("code") == 0) {
                                respAct.success(json.toString());
                            } else {
                                respAct.fail(json.toString());
                            }
                        } else {
                            respAct.fail(json.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        respAct.fail(json.toString());
                    }
                }
            } catch(Exception e){
                // Any other exception here, including a callback's own, is printed and swallowed.
                System.out.println("隐藏掉对应的进度跳异常：" + e.getMessage());
            }
		}

	}

}
