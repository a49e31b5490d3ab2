/*
 * Fetches a text response from the server's get.php endpoint on a background thread, as a
 * support-library Loader result. The constructor takes serial, UID and request type from a Bundle.
 * Each forceLoad then replaces serial and UID with those of the device currently chosen in the
 * MainActivity, so only the type stays fixed. Each start of the loader triggers a new load. The
 * result is the response body as text, or null when any of the three values is missing.
 */
package ua.elrerex.termitweb.common.network.web;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.features.gui.MainActivity;

public class MyLoaderData extends AsyncTaskLoader<String> {

    public static final String ARG_SERIAL = "serial";
    public static final String ARG_UID = "uid";
    public static final String ARG_TYPE_LOADER = "typeloader";

    private MainActivity _Context;
    private String _Serial;
    private String _UID;
    private String _TypeLoader;

    public MyLoaderData(MainActivity context, Bundle args) {
        super(context);
        _Context = context;
        if (args != null) {
            _Serial = args.getString(ARG_SERIAL);
            _UID = args.getString(ARG_UID);
            _TypeLoader = args.getString(ARG_TYPE_LOADER);
        }
    }

    @Override
    public String loadInBackground() {
        String result = null;

        // All three values must be non-null, otherwise null is delivered. Because forceLoad
        // refills serial and UID first, in practice this mostly depends on the type key having
        // been put in the Bundle.
        if ((_Serial != null) && (_UID != null) && (_TypeLoader != null)) {
            InputStream in = null;
            try {
                URL url = new URL("http://" + _Context.getString(R.string.domain_name) + "/get.php?s=" + _Serial + "&uid=" + _UID + "&typeget=" + _TypeLoader + "&typed=1");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = Support.getStringFromInputStream(in);
        }

        return result;
    }

    @Override
    public void forceLoad() {
        // Rereading the chosen device here means a reused loader follows the user's current device
        // selection rather than the one in its creation Bundle.
        _Serial = _Context.getChooseDevice().get_DeviceSerial();
        _UID = _Context.getChooseDevice().get_DeviceUID();

        super.forceLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is cached, so every start, such as returning to the screen, issues a fresh
        // request.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void deliverResult(String data) {
        super.deliverResult(data);
    }
}
