/*
 * Builds a URL-encoded form query from the pairs. A POST sends it as the body; any other method
 * appends it to the URL. The whole reply is read as UTF-8 text and parsed as one JSON object. Any
 * failure is logged and becomes null, so callers must check for null: no network, an HTTP error
 * status, or text that isn't a JSON object.
 */
package com.bririvia.rb.ladyload;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a GET (parameters in the query) or a POST (parameters in the body) and parses the reply
 * as a JSON object; null when there is no reply or it isn't one.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair pair : params) {
				if (query.length() > 0)
					query.append('&');
				// Names and values are encoded separately, so an '&' or '=' inside them can't
				// split a pair.
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}

			HttpURLConnection connection;
			if (method.equals("POST")) {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			} else {
				// GET is HttpURLConnection's default method, so this branch sets none. With no
				// parameters the URL is used without a trailing '?'.
				String full = query.length() == 0 ? url : url + "?" + query;
				connection = (HttpURLConnection) new URL(full).openConnection();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				reply.append(line).append('\n');
			reader.close();
			connection.disconnect();
			return new JSONObject(reply.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "No reply from " + url + ": " + e);
			return null;
		}
	}
}
