/*
 * Sends one HTTP request through HttpURLConnection and collects the response body as text. A POST
 * writes params first, then both methods read the body line by line. Any exception becomes an
 * empty string, including the one getInputStream throws for an error status.
 */
package Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class httpurlconnection {

    /**
     * Performs a GET, or a POST with params as its body, and returns the response text; "" on
     * failure.
     */
    public static String httpRequest(String url, String method, String params) {
        StringBuilder response = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // setRequestMethod only accepts upper-case method names, so "post" must become "POST".
            conn.setRequestMethod(method.toUpperCase());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                if (method.equalsIgnoreCase("post")) {
                    // Output has to be enabled before getOutputStream is called, and only for
                    // POST.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(params.getBytes("UTF-8"));
                    out.close();
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    // Each line gets "\n" back, so the result always ends with a newline; a body
                    // of "a" returns "a\n".
                    response.append(line).append("\n");
                }
                in.close();
            } finally {
                // Running in finally releases the connection even when writing or reading throws.
                conn.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
        return response.toString();
    }
}
