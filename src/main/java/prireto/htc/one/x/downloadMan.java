/*
 * Streams a URL's body into a file under splash.PATH and creates the parent folders first, so a
 * fileName with subfolders works.
 */
package prireto.htc.one.x;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves files from the feed site under splash.PATH.
 */
public class downloadMan {

	/** Saves what url answers as splash.PATH + fileName. A failure is logged and leaves no file. */
	public void DownloadFromUrl(String url, String fileName) {
		File file = new File(splash.PATH + fileName);
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				// read answers -1 at the end of the stream, which ends the loop; bytes are copied
				// in chunks of up to 8192.
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			Log.e("downloadMan", "Could not download " + url, e);
			// Removes a partly written file so a broken download leaves no truncated copy; this
			// also runs when the file was never created.
			file.delete();
		}
	}
}
