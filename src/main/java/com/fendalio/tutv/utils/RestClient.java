/*
 * Runs one HTTP request as an AsyncTask and reports back to an OnExecuteRest listener. Callers
 * build it with the URL and a context, then set the method, an optional body and the listener,
 * then call execute. The string passed to execute is ignored; the URL from the constructor is used
 * instead. The background step stores the status code and body in fields, and onPostExecute hands
 * the whole client to the listener to read them.
 */
package com.fendalio.tutv.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.fendalio.tutv.interfaces.OnExecuteRest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.apache.http.entity.StringEntity;

public class RestClient extends AsyncTask<String, Void, Void> {

	public enum RequestMethod { GET, POST }

	private String url;
	private Context context;
	private RequestMethod requestMethod = RequestMethod.GET;
	private StringEntity entity;
	private int restType = 0;
	private OnExecuteRest onExecuteRest;
	private int responseCode = 0;
	private String response = "";

	public RestClient(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	// The server in the "tutv.server" system property, when set, takes the place of the url's own scheme and host
	public static String serverUrl(String url) {
		String server = System.getProperty("tutv.server");
		if (server == null) {
			return url;
		}
		try {
			// getFile keeps the path and query, so a url with path /rest/json/changeEmail becomes
			// the property value followed by /rest/json/changeEmail.
			return server + new URL(url).getFile();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	public void setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void AddEntity(StringEntity entity) throws UnsupportedEncodingException {
		this.entity = entity;
	}

	public void setRestType(int restType) {
		this.restType = restType;
	}

	public int getRestType() {
		return restType;
	}

	public void setOnExecuteRest(OnExecuteRest onExecuteRest) {
		this.onExecuteRest = onExecuteRest;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setRequestMethod(requestMethod.name());
			conn.setRequestProperty("TUTV_APIKEY", "YOUR_API_KEY");
			String token = Utils.getPreferencesItem(context, "token");
			// The session token is read from the "token" preference on every request; without one,
			// an empty header is sent.
			conn.setRequestProperty("TUTV_TOKEN", token == null ? "" : token);
			if (requestMethod == RequestMethod.POST && entity != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			// A status of 400 or above carries its body on the error stream, which can be null.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				// The \A delimiter makes the whole stream a single token, so next reads the full
				// body; an empty body gives an empty string.
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				response = scanner.hasNext() ? scanner.next() : "";
				scanner.close();
			}
			responseCode = code;
		} catch (IOException e) {
			e.printStackTrace();
			// On any I/O failure the code is 0, so callers checking for 200 take their failure
			// path.
			responseCode = 0;
			response = "";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The listener must be set before execute, because it is called here without a null check.
		onExecuteRest.OnRestExecute(this);
	}
}
