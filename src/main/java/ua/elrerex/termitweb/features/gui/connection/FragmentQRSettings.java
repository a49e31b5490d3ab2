/*
 * Scans a QR code with the back camera, treats the decoded text as a Wi-Fi network name, and tries
 * to join that network. onCreateView inflates the layout and builds the reader right away when
 * camera permission is already held; otherwise it asks for the permission. initQRCodeReaderView is
 * what assigns rlLoader and qrCodeReaderView, so onQRCodeRead depends on it having run first.
 * After a read, checkConnected waits 8 seconds and then hands control back to MainActivity, which
 * shows either the network list or the QR screen again.
 */
package ua.elrerex.termitweb.features.gui.connection;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.utils.AppUtils;

public class FragmentQRSettings extends Fragment implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Kept so requestCameraPermission can anchor its Snackbar to the parent view.
     */
    private ViewGroup container;
    private View rootView;
    private QRCodeReaderView qrCodeReaderView;
    /**
     * Null until initQRCodeReaderView runs, which happens in onCreateView only when permission was
     * already granted.
     */
    private RelativeLayout rlLoader;
    /**
     * Request code passed with every camera permission request made here.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;


    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.container = container;
        // Inflated without attaching (false) because the framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_qr_settings, container, false);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        } else {
            requestCameraPermission();
        }

        return rootView;
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Stopping the camera and clearing the listener first keeps later frames from calling
        // onQRCodeRead again for the same code.
        qrCodeReaderView.stopCamera();
        qrCodeReaderView.setOnQRCodeReadListener(null);

        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        AppUtils.toLog("READ QR", text);

        // The loader replaces the preview while the phone tries to join the network.
        rlLoader.setVisibility(View.VISIBLE);
        qrCodeReaderView.setVisibility(View.GONE);
        // The decoded text is used as the network name, together with a fixed password literal.
        AppUtils.connectToWiFiThread(getActivity(), text, "12345678");
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
        // The result check is scheduled only after the connection attempt has started.
        checkConnected(text);
    }

    // Gives the device time to join the scanned network, then checks the result
    private void checkConnected(final String text) {
        // A Handler built with no Looper argument binds to the current thread's Looper, so the
        // Runnable later runs on the UI thread, where Toasts and activity calls are allowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 8 s the fragment may already be detached, and getActivity would then
                // return null.
                if (!isAdded())
                    return;
                // Success is judged only by AppUtils.isWifiAvailable; both branches hand the
                // screen back to MainActivity.
                if(AppUtils.isWifiAvailable(getActivity())){
                    ((MainActivity) getActivity()).showNetworks();
                    AppUtils.toLog("CONNECTED TO WIFI", text);
                    return;
                }else {
                    Toast.makeText(getActivity(),
                            getString(R.string.settings_message_not_connected_to_dest_wifi) + " " + text,
                            Toast.LENGTH_SHORT).show();
                    ((MainActivity) getActivity()).showQRCode();
                }
            }
        }, 8000);
    }

    private void initQRCodeReaderView() {
        rlLoader = (RelativeLayout) rootView.findViewById(R.id.rlLoader);
        rlLoader.setVisibility(View.GONE);
        qrCodeReaderView = (QRCodeReaderView) rootView.findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        // Autofocus runs every 1000 ms, and the torch is switched on to light the code.
        qrCodeReaderView.setAutofocusInterval(1000L);
        qrCodeReaderView.setTorchEnabled(true);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.setBackgroundResource(R.drawable.rectangle);
        // The camera is started last, after the listener and all settings are in place.
        qrCodeReaderView.startCamera();
    }

    // Check for permission to use camera
    private void requestCameraPermission() {
        // This is true after the user has denied the permission before; the request is then made
        // only once they tap OK on an indefinite Snackbar.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            Snackbar.make(container, "Camera access is required to display the camera preview.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.CAMERA
                    }, MY_PERMISSION_REQUEST_CAMERA);
                }
            }).show();
        } else {
            // Without a rationale, the request is made at once and a short notice is shown.
            Snackbar.make(container, "Permission is not available. Requesting camera permission.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.CAMERA
            }, MY_PERMISSION_REQUEST_CAMERA);
        }
    }
}
