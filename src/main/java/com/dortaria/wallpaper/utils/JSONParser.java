/*
 * Sends one HTTP request with HttpURLConnection and reads the whole answer into a JSONObject.
 */
package com.dortaria.wallpaper.utils;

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

public class JSONParser {

	/**
	 * Sends the params as the query string (GET) or as a form body (POST) and returns the answer
	 * parsed. When the request or the parse fails it returns an empty JSONObject.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			// Builds name=value pairs joined by '&', with each part URL-encoded as UTF-8. Example:
			// a tag "deep sea" becomes "tag=deep+sea".
			for (NameValuePair param : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			boolean post = method.equals("POST");
			// GET with params appends "?" and the query. POST, or no params, keeps the url as it
			// is.
			HttpURLConnection connection = (HttpURLConnection) new URL(
					post || query.length() == 0 ? url : url + "?" + query).openConnection();
			if (post) {
				// Must come before getOutputStream, which sends the form body.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder json = new StringBuilder();
			// Reads until the end of the stream. The re-added newlines are only whitespace to the
			// JSON parser.
			for (String line; (line = reader.readLine()) != null;)
				json.append(line).append('\n');
			reader.close();
			return new JSONObject(json.toString());
		} catch (Exception e) {
			// Every failure lands here: a bad URL, an IO error, a status of 400 or more from
			// getInputStream, or invalid JSON.
			Log.e("JSON Parser", "Request to " + url + " failed: " + e);
			return new JSONObject();
		}
	}
}
