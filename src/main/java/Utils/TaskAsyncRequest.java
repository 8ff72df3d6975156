/*
 * Runs one HTTP call off the main thread with AsyncTask and hands the response string to a Handler
 * as a Message whose what is wich and whose obj is the response.
 */
package Utils;

import android.os.AsyncTask;
import android.os.Handler;

public class TaskAsyncRequest  {
    Handler mHandler;
    int wich;
    public TaskAsyncRequest(Handler mh, int wc)   {
        mHandler = mh; wich = wc;
    }
    public void runAsync(String url, String method, String params){
        new async().execute(url, method, params);
    }
    class async extends AsyncTask<String, String, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override protected void  onPostExecute(String output) {
            super.onPostExecute(output);
                mHandler.obtainMessage(wich, output).sendToTarget();
        }
        @Override
        protected String doInBackground(String... params) {
            // The arguments arrive in runAsync's order: url, method, params.
            return httpurlconnection.httpRequest(params[0], params[1], params[2]);
        }
    }
}
