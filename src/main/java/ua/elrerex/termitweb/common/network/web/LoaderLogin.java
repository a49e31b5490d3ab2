/*
 * Fetches the web server's login reply on a loader thread and returns it as a string. The
 * constructor copies the login and password from the Bundle once. Each time the loader starts,
 * onStartLoading forces a new load. loadInBackground builds a GET request to login.php on the host
 * named by the domain_name resource, sends the password as its MD5 hash, and reads the whole
 * response body.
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
import ua.elrerex.termitweb.features.utils.AppUtils;

/**
 * Loads the web server's login reply: the user and the list of his boilers.
 */
public class LoaderLogin extends AsyncTaskLoader<String> {

    public static final String ARG_LOGIN = "login";
    public static final String ARG_PASSWORD = "password";

    private MainActivity _Context;
    private String _Login;
    private String _Password;

    public LoaderLogin(MainActivity context, Bundle args) {
        super(context);
        _Context = context;
        // With no Bundle, the login and password stay null.
        if (args != null) {
            _Login = args.getString(ARG_LOGIN);
            _Password = args.getString(ARG_PASSWORD);
        }
    }

    @Override
    public String loadInBackground() {
        InputStream in = null;
        try {
            URL url = new URL("http://" + _Context.getString(R.string.domain_name) + "/login.php?login=" + _Login + "&password=" + AppUtils.md5(_Password));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Support.getStringFromInputStream(in);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // AsyncTaskLoader's own onStartLoading starts nothing, so without forceLoad
        // loadInBackground would never run.
        forceLoad();
    }
}
