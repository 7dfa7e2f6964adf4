/*
 * Fetches a URL with a GET request and returns the body decoded with the given charset, or the
 * literal string "Error" when anything fails.
 */
package app.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    public static String fetchPage(String urlStr, String charset) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.getResponseCode();
            // readLine strips line terminators and the loop appends lines without them, so a body
            // of "a\nb" comes back as "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            StringBuffer buffer = new StringBuffer();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line);
            }
            reader.close();
            return buffer.toString();
        } catch (Exception e) {
            Log.d("Get_Http_Page", e.getMessage());
            return "Error";
        }
    }
}
