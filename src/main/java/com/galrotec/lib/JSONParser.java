/*
 * Sends the pairs as a form-encoded body, which setDoOutput turns into a POST, and parses the
 * whole reply as one JSON object. Every exception, including an HTTP error status raised by
 * getInputStream, is printed and yields null.
 */
package com.galrotec.lib;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/** POSTs the pairs form-encoded in UTF-8 and parses the reply; null when either fails. */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// \\A matches only at the start of input, so next() returns the whole stream as one
			// token; an empty reply becomes "", which fails to parse and so returns null.
			Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			String reply = in.hasNext() ? in.next() : "";
			in.close();
			return new JSONObject(reply);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
