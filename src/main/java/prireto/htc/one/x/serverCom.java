/*
 * Each call opens a fresh HttpURLConnection, sends a GET and reads the whole body into memory as
 * UTF-8 text. Callers such as Lead get either that text or a fixed message string, never null, and
 * must tell the two apart by content.
 */
package prireto.htc.one.x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the feed site over HTTP.
 */
public class serverCom {

	/**
	 * Answers the body of an HTTP GET of url, or the "no feed" sentence when the server answers
	 * other than 200. A server that can't be reached throws IOException.
	 */
	public String getAns(String url, String param, String value) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The request goes out in getResponseCode, so a 404 or 500 gives the message text here
			// rather than an exception.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "No RSS feed seems to be available in the URL which was entered, please try again.";
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, including the early return and an IOException while reading.
			con.disconnect();
		}
	}
}
