package edu.umd.mobile.library;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the new book list, a JSON array of objects with title, author, location and call_no.
 */
public class RESTClient {

	/**
	 * Returns the books in the order the service lists them, or null on any failure.
	 */
	public static ArrayList<Book> connect(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			ArrayList<Book> books = new ArrayList<Book>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				books.add(new Book(o.getString("title"), o.getString("author"),
						o.getString("location"), o.getString("call_no")));
			}
			return books;
		} catch (Exception e) {
			return null;
		}
	}
}
