/*
 * Sends a fixed 9-byte request over UDP to port 29955 at the given address, three times and 200 ms
 * apart, with broadcast enabled, on a background AsyncTask so the caller is not blocked. UDPServer
 * listens on the same port number.
 */
package ua.elrerex.termitweb.common.network.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import ua.elrerex.termitweb.features.utils.AppUtils;

public class UDPClient {
    private final int PORT = 29955;
    private InetAddress inetAddress;
    public String Message;
    private AsyncTask<Void,Void,Void> async_cient;

    /**
     * Fixed request frame; its byte 4 (0xB0) sits where TCPConnection reads the command byte.
     */
    private byte[] getIpMessage = {0x55,(byte) 0xAA,0x00,0x01,(byte) 0xB0,0x00,0x00,0x39,(byte) 0xC0};

    public UDPClient (InetAddress inetAddress) throws UnknownHostException {
        this.inetAddress = inetAddress;
    }

    @SuppressLint("NewApi")
    public void startSend(){
        async_cient = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                AppUtils.toLog("UDP Client","Start");

                DatagramSocket ds = null;
                try {
                    ds = new DatagramSocket();
                    // setBroadcast lets the address be a broadcast address; the same packet is
                    // sent three times because UDP gives no delivery guarantee.
                    DatagramPacket dp = new DatagramPacket(getIpMessage, getIpMessage.length , inetAddress, PORT);
                    ds.setBroadcast(true);
                    int countSend = 0;
                    while(countSend < 3){
                        ds.send(dp);
                        Thread.sleep(200);

                        countSend ++;
                    }

                    AppUtils.toLog(">>>>>|UDP",dp.getData());


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ds != null) {
                        ds.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        };

        // On API 11 and up the task runs on the shared thread pool, so it does not wait behind
        // other AsyncTasks on the serial default executor.
        if (Build.VERSION.SDK_INT >= 11)
            async_cient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            async_cient.execute();
    }

}
