/*
 * Sends HTTP requests described by Command, AttrCommand or FileCommand objects and records the
 * outcome in a caller-supplied Response: status code, traffic-success flag, content bytes, error
 * code and message. The public send methods each build a query string, a raw body, form pairs,
 * URL-encoded bytes or a multipart stream, then hand it to a private executor that uses either a
 * fresh Apache DefaultHttpClient or an HttpURLConnection. The executors share one result scheme: a
 * 200 with a body goes to setContent, and the error codes are 3001 for cancelled, 3002 when
 * setContent throws, 3003 for no data, the HTTP status for non-200, 3004 for IOException
 * (HttpClient paths), 3005 for other exceptions and 3006 for out-of-memory in the multipart
 * upload. Instances carry state across calls: the last HttpClient response and a cancel flag that
 * no shown code clears.
 */
package com.common.evrelin.basic.network;

import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.util.Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求
 * 
 * 
 */
public class HttpRequest {

	/**
	 * Overwritten by every HttpClient-based call; the HttpURLConnection paths never assign it.
	 */
	private HttpResponse response;
	/**
	 * Set by cancel() and never reset here, so every later call on the same instance that gets a
	 * 200 reports 3001. It is read only after a 200 status arrives (and between chunks in
	 * sendFileCommand), so it cannot stop a request that is still waiting on the network.
	 */
	private boolean isCanceled = false;

	public HttpRequest() {
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		isCanceled = true;
	}

	/**
	 * 发不带result的请求，但确保请求结束
	 * 
	 * @param command
	 */
	public void sendCommandWithoutResult(Command command) {
		// Tracks whether the response stream was already released, so the finally block releases
		// it only when the try body failed after obtaining the entity.
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {
			// The command bytes are posted unchanged; the status is never read and failures are
			// only logged, so the caller gets no outcome.
			byte[] bytes = command.getStrCnt();
			HttpClient httpClient = new DefaultHttpClient();
			ByteArrayEntity inputEntity = new ByteArrayEntity(bytes);
			HttpPost httpPost = new HttpPost(command.getCommandUrl());
			httpPost.setEntity(inputEntity);
			response = httpClient.execute(httpPost);
			entity = response.getEntity();
			if (entity != null) {
				// Releasing the content frees the underlying connection; the response body itself
				// is discarded.
				entity.consumeContent();
				hasConsumed = true;
			}
		} catch (Exception e) {
			Log.error("this is sendCommandWithoutResult error " + e);
		} finally {
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
	}

	/**
	 * 组合url
	 * 
	 * @param command
	 * @return
	 */
	private String combinationUrl(Command command) {
		String strUrl = command.getCommandUrl();
		String charsetName = command.getCharsetName();
		try {
			if (command.getStrCnt() != null) {
				boolean isFirst = true;
				// If the body is not a JSON object, the exception is logged and the bare URL is
				// returned; if encoding fails mid-loop, the pairs appended so far stay in the
				// result.
				JSONObject jsobj = new JSONObject(new String(command.getStrCnt(), "UTF-8"));
				Iterator<?> iter = jsobj.keys();
				while (iter.hasNext()) {
					Object obj = iter.next();
					String key = java.net.URLEncoder.encode(obj.toString(), charsetName);
					String value = java.net.URLEncoder.encode(jsobj.optString(obj.toString()), charsetName);
					if (isFirst) {
						strUrl += "?" + key + "=" + value;
						isFirst = false;
					} else {
						strUrl += "&" + key + "=" + value;
					}
				}
			}
		} catch (Exception e) {
			Log.error("this is combinationUrl error " + e);
		}
		return strUrl;
	}

	/**
	 * 组合url get
	 * 
	 * @param command
	 * @return
	 */
	private String combinationUrl(AttrCommand command) {
		// Same string building from the entity map; a null or empty map returns the attribute URL
		// unchanged, and pair order follows HashMap iteration.
		String strUrl = command.getAttrUrl();
		String charsetName = command.getCharsetName();
		try {
			HashMap<String, String> entityMap = command.getEntityMap();
			if (entityMap != null && entityMap.size() > 0) {
				boolean isFirst = true;
				Iterator<Map.Entry<String, String>> it = entityMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = java.net.URLEncoder.encode(entry.getKey(), charsetName);
					// A null key or value makes URLEncoder throw, which the catch below logs,
					// returning the URL built up to that pair.
					String value = java.net.URLEncoder.encode(entry.getValue(), charsetName);
					if (isFirst) {
						strUrl += "?" + key + "=" + value;
						isFirst = false;
					} else {
						strUrl += "&" + key + "=" + value;
					}
				}
			}
		} catch (Exception e) {
			Log.error("this is combinationUrl error : " + e);
		}
		return strUrl;
	}

	/**
	 * 组合url post
	 * 
	 * @param command
	 * @return
	 */
	private byte[] combinationUrlPost(AttrCommand command) {
		String charsetName = command.getCharsetName();
		// Stays null when encoding or getBytes fails, and the caller then writes that null as the
		// request body.
		byte[] rtBytes = null;
		try {
			String content = "";
			HashMap<String, String> entityMap = command.getEntityMap();
			if (entityMap != null && entityMap.size() > 0) {
				boolean isFirst = true;
				Iterator<Map.Entry<String, String>> it = entityMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = java.net.URLEncoder.encode(entry.getKey(), charsetName);
					String value = java.net.URLEncoder.encode(entry.getValue(), charsetName);
					if (isFirst) {
						content = key + "=" + value;
						isFirst = false;
					} else {
						content += "&" + key + "=" + value;
					}
				}
			}
			// Keys and values are URL-encoded in the command's charset, e.g. a=1&b=x+y; no fields give an empty body.
			rtBytes = content.getBytes(charsetName);
		} catch (Exception e) {
			Log.error("this is combinationUrl error : " + e);
		}
		return rtBytes;
	}

	/**
	 * 组合url HttpPost
	 * 
	 * @param command
	 * @return
	 */
	private List<NameValuePair> combinationHttpPost(AttrCommand command) {
		// Always returns a list, empty when the map is null or empty or when iteration fails.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			HashMap<String, String> entityMap = command.getEntityMap();
			if (entityMap != null && entityMap.size() > 0) {
				Iterator<Map.Entry<String, String>> it = entityMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					// Raw pairs: UrlEncodedFormEntity encodes them in the command's charset.
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
		} catch (Exception e) {
			Log.error("this is combinationUrl error : " + e);
		}
		return params;
	}

	/**
	 * 发送Get请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommandWithGet(Command command, Response resp) {
		// The query string comes from the JSON body; the request itself goes through HttpClient.
		String spec = combinationUrl(command);
		httpClienGet(spec, resp);
	}

	/**
	 * 发送Get请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommandWithGet(AttrCommand command, Response resp) {
		String spec = combinationUrl(command);
		httpClienGet(spec, resp);
	}

	/**
	 * 发送Get请求
	 * 
	 * @param spec
	 * @param resp
	 */
	private void httpClienGet(String spec, Response resp) {
		// Runs a GET on a new DefaultHttpClient and fills resp; the entity is released on every
		// path, either in the branches or in the finally block.
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(spec);
			response = httpClient.execute(httpGet);
			entity = response.getEntity();
			// The status is stored before any branching, so callers see it on success and failure
			// alike.
			int statusCode = response.getStatusLine().getStatusCode();
			resp.setStatusCode(statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// Cancellation discards the body and sets 3001 but leaves trafficSuccess
				// untouched.
				if (isCanceled) {
					if (entity != null) {
						entity.consumeContent();
						hasConsumed = true;
					}
					resp.setErrorCode(3001);
					resp.setErrorMessage("命令已取消");
					return;
				} else {
					if (entity != null) {
						// The whole body is buffered in memory before the connection is released.
						byte[] result = EntityUtils.toByteArray(entity);
						entity.consumeContent();
						hasConsumed = true;
						// When the 200 response has no entity at all, none of these branches run
						// and only the status code is set on resp.
						if (result != null) {
							resp.setTrafficSuccess(true);
							try {
								// trafficSuccess is set first and reverted to false if setContent
								// throws while handling the bytes.
								resp.setContent(result);
							} catch (Exception e) {
								resp.setTrafficSuccess(false);
								resp.setErrorCode(3002);
								resp.setErrorMessage("结果数据解析错误");
							}
							return;
						} else {
							resp.setErrorCode(3003);
							resp.setErrorMessage("暂无数据");
						}
					}
				}
			} else {
				resp.setTrafficSuccess(false);
				resp.setErrorMessage("服务器内部错误");
				resp.setErrorCode(statusCode);
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
			}
		} catch (IOException e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3004);
			resp.setException(e);
			resp.setErrorMessage("网络异常：" + e);
			Log.error(e);
		} catch (Exception e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3005);
			resp.setErrorMessage("异常:" + e);
			Log.error(e);
		} finally {
			// Reached when an exception left the entity unreleased; a failure to release is
			// ignored.
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 发送httpPost请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommand(Command command, Response resp) {
		// Posts the command's bytes as-is through HttpClient.
		String url = command.getCommandUrl();
		byte[] bytes = command.getStrCnt();
		ByteArrayEntity inputEntity = new ByteArrayEntity(bytes);
		httpClientPost(url, inputEntity, resp);
	}

	/**
	 * 发送httpPost请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommand(AttrCommand command, Response resp) {
		String url = command.getAttrUrl();
		List<NameValuePair> pairs = combinationHttpPost(command);
		UrlEncodedFormEntity entitydata = null;
		try {
			// On an unsupported charset the exception is swallowed and entitydata stays null, so
			// the POST goes out with no entity.
			entitydata = new UrlEncodedFormEntity(pairs, command.getCharsetName());
		} catch (UnsupportedEncodingException e) {
		}
		httpClientPost(url, entitydata, resp);
	}

	/**
	 * 发送httpPost请求
	 * 
	 * @param url
	 * @param inputEntity
	 * @param resp
	 */
	private void httpClientPost(String url, HttpEntity inputEntity, Response resp) {
		// Same result handling as httpClienGet, with the given entity as the POST body; its
		// IOException branch sets code 3004 without attaching the exception.
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(inputEntity);
			// Shares the response field with every other HttpClient call on this instance.
			response = httpClient.execute(httpPost);
			entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			resp.setStatusCode(statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (isCanceled) {
					if (entity != null) {
						entity.consumeContent();
						hasConsumed = true;
					}
					resp.setErrorCode(3001);
					resp.setErrorMessage("命令已取消");
					return;
				} else {
					if (entity != null) {
						byte[] result = EntityUtils.toByteArray(entity);
						entity.consumeContent();
						hasConsumed = true;
						if (result != null) {
							resp.setTrafficSuccess(true);
							try {
								resp.setContent(result);
							} catch (Exception e) {
								resp.setTrafficSuccess(false);
								resp.setErrorCode(3002);
								resp.setErrorMessage("结果数据解析错误");
							}
							return;
						} else {
							resp.setErrorCode(3003);
							resp.setErrorMessage("暂无数据");
						}
					}
				}
			} else {
				resp.setTrafficSuccess(false);
				resp.setErrorMessage("服务器内部错误");
				resp.setErrorCode(statusCode);
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
			}

		} catch (IOException e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3004);
			resp.setErrorMessage("网络异常：" + e);
			Log.error(e);
		} catch (Exception e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3005);
			resp.setErrorMessage("异常：" + e);
			Log.error(e);
		} finally {
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 发送get请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommandWithURLConnectionGet(Command command, Response resp) {
		// Builds the same query string as the HttpClient GET but executes it over
		// HttpURLConnection.
		String spec = combinationUrl(command);
		urlConnectionGet(spec, resp);
	}

	/**
	 * 发送get请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommandWithURLConnectionGet(AttrCommand command, Response resp) {
		String spec = combinationUrl(command);
		urlConnectionGet(spec, resp);
	}

	/**
	 * 发送get请求
	 * 
	 * @param spec
	 * @param resp
	 */
	private void urlConnectionGet(String spec, Response resp) {
		// Only a 30000 ms connect timeout is set; no read timeout is set here. IOExceptions fall
		// into the single catch and are reported as 3005, not 3004.
		try {
			URL url = new URL(spec);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			// Every GET on this path carries this fixed User-Agent header.
			urlConnection.addRequestProperty("User-Agent", "J2me/MIDP2.0");
			urlConnection.connect();
			// Blocks until the server's status line is read.
			int statusCode = urlConnection.getResponseCode();
			resp.setStatusCode(statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (isCanceled) {
					resp.setErrorCode(3001);
					resp.setErrorMessage("命令已取消");
					return;
				} else {
					// The body stream is opened only for a 200, after the cancel check.
					InputStream instream = urlConnection.getInputStream();
					byte[] result = Util.InputStreamToByte(instream);
					instream.close();
					if (result != null) {
						resp.setTrafficSuccess(true);
						try {
							resp.setContent(result);
						} catch (Exception e) {
							resp.setTrafficSuccess(false);
							resp.setErrorCode(3002);
							resp.setErrorMessage("结果数据解析错误");
						}
						return;
					} else {
						resp.setErrorCode(3003);
						resp.setErrorMessage("暂无数据");
					}
				}
			} else {
				resp.setTrafficSuccess(false);
				resp.setErrorMessage("服务器内部错误");
				resp.setErrorCode(statusCode);
			}
		} catch (Exception e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3005);
			resp.setErrorMessage("异常:" + e);
			Log.error(e);
		}
	}

	/**
	 * 发送post请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommandWithURLConnectionPost(Command command, Response resp) {
		// Sends the command's raw bytes as the POST body.
		String spec = command.getCommandUrl();
		byte[] body = command.getStrCnt();
		urlConnectionPost(spec, body, resp);
	}

	/**
	 * 发送post请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendCommandWithURLConnectionPost(AttrCommand command, Response resp) {
		// The body is the URL-encoded form built by combinationUrlPost, e.g. a=1&b=x+y.
		String spec = command.getAttrUrl();
		byte[] body = combinationUrlPost(command);
		urlConnectionPost(spec, body, resp);
	}

	/**
	 * 发送post请求
	 * 
	 * @param spec
	 * @param body
	 * @param resp
	 */
	private void urlConnectionPost(String spec, byte[] body, Response resp) {
		// Request method and flags must be set before connect(), because the connection cannot be
		// reconfigured once it is open.
		try {
			URL url = new URL(spec);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(30000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.connect();

			OutputStream outstream = urlConnection.getOutputStream();
			// A null body throws here and ends up as error 3005.
			outstream.write(body);
			outstream.flush();
			outstream.close();
			// The status is read only after the body stream is closed.
			int statusCode = urlConnection.getResponseCode();
			resp.setStatusCode(statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (isCanceled) {
					resp.setErrorCode(3001);
					resp.setErrorMessage("命令已取消");
					return;
				} else {
					InputStream instream = urlConnection.getInputStream();
					byte[] result = Util.InputStreamToByte(instream);
					instream.close();
					if (result != null) {
						resp.setTrafficSuccess(true);
						try {
							resp.setContent(result);
						} catch (Exception e) {
							resp.setTrafficSuccess(false);
							resp.setErrorCode(3002);
							resp.setErrorMessage("结果数据解析错误");
						}
						return;
					} else {
						resp.setErrorCode(3003);
						resp.setErrorMessage("暂无数据");
					}
				}
			} else {
				resp.setTrafficSuccess(false);
				resp.setErrorMessage("服务器内部错误");
				resp.setErrorCode(statusCode);
			}
		} catch (Exception e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3005);
			resp.setErrorMessage("异常 : " + e);
			Log.error(e);
		}
	}

	/**
	 * 发送post带文件的请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendFileWithURLConnectionPost(FileCommand command, Response resp) {
		// Uploads the map's files over one HttpURLConnection, with or without multipart framing
		// depending on the command's sign flag.
		String commandUrl = command.getCommandUrl();
		HashMap<String, File> cntMap = command.getCntMap();
		boolean isSign = command.isSign();
		try {
			// A fresh random boundary is used per request so it is unlikely to occur inside file
			// data.
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";

			URL url = new URL(commandUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");

			// Headers must be set before connect(); the Content-Type announces multipart even when
			// isSign is false.
			urlConnection.setRequestProperty("connection", "keep-alive");
			urlConnection.setRequestProperty("Charsert", "UTF-8");
			urlConnection.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			urlConnection.connect();

			OutputStream outstream = urlConnection.getOutputStream();
			// 发送文件数据
			DataOutputStream dos = new DataOutputStream(outstream);

			// A null or empty map writes no file data; with isSign only the closing delimiter is
			// sent.
			if (cntMap != null && cntMap.size() > 0) {

				Iterator<Map.Entry<String, File>> it = cntMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, File> entry = it.next();
					String fileName = entry.getKey();
					File file = entry.getValue();
					// With isSign each file becomes a part; two files a and b give
					// "--B\r\n<headers>\r\n\r\n<a bytes>\r\n--B\r\n<headers>\r\n\r\n<b
					// bytes>\r\n--B--\r\n". Without it the file bytes are concatenated with no
					// separators.
					if (isSign) {
						StringBuilder sb1 = new StringBuilder();
						// A part after the first starts with the CRLF that belongs to its delimiter.
						if (dos.size() > 0) {
							sb1.append(LINEND);
						}
						sb1.append(PREFIX);
						sb1.append(BOUNDARY);
						sb1.append(LINEND);
						// Every part uses the form field name "file"; the map key becomes the
						// filename and is inserted without escaping.
						sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\""
								+ LINEND);
						sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
						sb1.append(LINEND);
						// getBytes() uses the platform default charset, so non-ASCII filenames
						// depend on it.
						dos.write(sb1.toString().getBytes());
					}
					// Each file is streamed in 1024-byte chunks; a missing file throws and is
					// reported as 3005.
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						dos.write(buffer, 0, len);
					}
					is.close();
				}
			}
			if (isSign) {
				// Closing delimiter: CRLF, "--", boundary, "--", CRLF.
				byte[] end_data = (LINEND + PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();// 数据结束标志
				dos.write(end_data);
			}
			outstream.close();
			dos.flush();
			dos.close();

			// The response is read only after the body streams are closed.
			int statusCode = urlConnection.getResponseCode();
			resp.setStatusCode(statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (isCanceled) {
					resp.setErrorCode(3001);
					resp.setErrorMessage("命令已取消");
					return;
				} else {
					InputStream instream = urlConnection.getInputStream();
					byte[] result = Util.InputStreamToByte(instream);
					instream.close();
					if (result != null) {
						resp.setTrafficSuccess(true);
						try {
							resp.setContent(result);
							// The connection is disconnected on the data, parse-error, no-data and
							// non-200 outcomes, but not on the cancel path or when an exception is
							// caught.
							urlConnection.disconnect();
						} catch (Exception e) {
							urlConnection.disconnect();
							resp.setTrafficSuccess(false);
							resp.setErrorCode(3002);
							resp.setErrorMessage("结果数据解析错误");
						}
						return;
					} else {
						urlConnection.disconnect();
						resp.setErrorCode(3003);
						resp.setErrorMessage("暂无数据");
					}
				}
			} else {
				urlConnection.disconnect();
				resp.setTrafficSuccess(false);
				resp.setErrorMessage("服务器内部错误");
				resp.setErrorCode(statusCode);
			}
		} catch (Exception e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3005);
			resp.setErrorMessage("异常: " + e);
			Log.error(e);
		} catch (OutOfMemoryError e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3006);
			resp.setErrorMessage("OOM错误：" + e);
			Log.error(e);
		}
	}

	/**
	 * 上传文件的请求
	 * 
	 * @param command
	 * @param resp
	 */
	public void sendFileCommand(FileCommand command, Response resp) {
		// Builds the whole upload body in memory with Util.getFileBytesUrlCnt, posts it through
		// HttpClient and reads the reply chunk by chunk so cancellation can stop the read.
		boolean hasConsumed = false;
		HttpEntity entity = null;
		try {
			byte[] bytes = Util.getFileBytesUrlCnt(command.getCntMap(), command.isSign());
			HttpClient httpClient = new DefaultHttpClient();
			ByteArrayEntity inputEntity = new ByteArrayEntity(bytes);
			HttpPost httpPost = new HttpPost(command.getCommandUrl());
			httpPost.setEntity(inputEntity);
			response = httpClient.execute(httpPost);
			entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			resp.setStatusCode(statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (isCanceled) {
					if (entity != null) {
						entity.consumeContent();
						hasConsumed = true;
					}
					resp.setErrorCode(3001);
					resp.setErrorMessage("命令已取消");
					return;
				} else {
					if (entity != null) {
						InputStream instream = entity.getContent();
						// Each chunk reallocates result and copies the old bytes across; reads of
						// 8192, 8192 and 100 bytes give arrays of 8192, 16384 and 16484.
						byte[] buff = new byte[8 * 1024];
						byte[] result = null;
						int oldlen = 0;
						// read returns -1 at end of stream; an empty body leaves result null,
						// which yields 3003.
						int readlen = instream.read(buff);
						while (readlen >= 0) {
							// Checked between chunks, so a cancel during a long download stops it
							// after the current read, releases the entity and reports 3001.
							if (isCanceled) {
								instream.close();
								if (entity != null) {
									entity.consumeContent();
									hasConsumed = true;
								}
								resp.setErrorCode(3001);
								resp.setErrorMessage("命令已取消");
								return;
							}
							if (result == null) {
								result = new byte[readlen];
								oldlen = 0;
							} else {
								oldlen = result.length;
								byte[] oldbytes = result;
								result = new byte[oldlen + readlen];
								System.arraycopy(oldbytes, 0, result, 0, oldlen);
							}
							System.arraycopy(buff, 0, result, oldlen, readlen);
							readlen = instream.read(buff);
						}
						instream.close();
						// The stream is fully drained here, so releasing the content only frees
						// the connection.
						entity.consumeContent();
						hasConsumed = true;
						if (result != null) {
							resp.setTrafficSuccess(true);
							try {
								resp.setContent(result);
							} catch (Exception e) {
								resp.setTrafficSuccess(false);
								resp.setErrorCode(3002);
								resp.setErrorMessage("结果数据解析错误");
							}
							return;
						} else {
							resp.setErrorCode(3003);
							resp.setErrorMessage("暂无数据");
						}
					}
				}
			} else {
				resp.setTrafficSuccess(false);
				resp.setErrorMessage("服务器内部错误");
				resp.setErrorCode(statusCode);
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
			}

		} catch (IOException e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3004);
			resp.setErrorMessage("网络异常：" + e);
			Log.error(e);
		} catch (Exception e) {
			resp.setTrafficSuccess(false);
			resp.setErrorCode(3005);
			resp.setErrorMessage("异常：" + e);
			Log.error(e);
		} finally {
			// Releases the entity if an exception skipped the explicit release above; errors while
			// doing so are ignored.
			if (!hasConsumed && entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
	}
}
