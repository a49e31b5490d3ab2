/*
 * Sends one setting to the server's set.php endpoint on a background thread, for the device
 * currently chosen in the MainActivity, and returns the response body as text. Callers pass the
 * setting type as the first argument and its value as the second.
 */
package ua.elrerex.termitweb.common.network.web;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.features.gui.MainActivity;

public class UrlGetRequest extends AsyncTask<String, String, String> {

    private MainActivity _MA;

    public UrlGetRequest (MainActivity Cont) {
        this._MA = Cont;
    }
    @Override
    protected String doInBackground(String... params) {
        InputStream in = null;
        try {
            // execute needs at least two arguments. Only the value is URL-encoded as UTF-8. The
            // device serial and UID are read when the task runs, on the background thread.
            URL url = new URL("http://" + _MA.getString(R.string.domain_name) + "/set.php?s=" + _MA.getChooseDevice().get_DeviceSerial() + "&uid=" + _MA.getChooseDevice().get_DeviceUID() + "&typeset=" + params[0] + "&data=" + URLEncoder.encode(params[1], "UTF-8") + "&typed=1");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            // On a connection or encoding failure the task yields null, so onPostExecute receives
            // null.
            return null;
        }
        return Support.getStringFromInputStream(in);
    }
}
