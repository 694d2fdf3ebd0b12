package com.lorlavan.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the server and reads its reply as a JSON object.
 */
public class JSONParser {

	/**
	 * @param url the address of the service
	 * @param method the HTTP method, "GET" for every service of the server
	 * @param params sent as the query string
	 * @return the reply
	 * @throws JSONException if the reply is not a JSON object
	 * @throws RuntimeException without a message if the server can't be reached
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws JSONException {
		StringBuilder reply = new StringBuilder();
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// The first pair opens with "?" and later ones with "&". For example, name "a"
				// with value "b c" gives "?a=b+c".
				query.append(query.length() == 0 ? "?" : "&");
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append("=");
				query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// The parameters always go on the URL, whatever the method.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			connection.setRequestMethod(method);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined again with '\n'. The JSON parser ignores that whitespace.
				reply.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			// Any IOException becomes an unchecked exception with a null message, keeping the
			// cause. This includes the one getInputStream throws on an HTTP error status.
			throw new RuntimeException(null, e);
		}
		// An empty reply fails here with a JSONException.
		return new JSONObject(reply.toString());
	}
}
