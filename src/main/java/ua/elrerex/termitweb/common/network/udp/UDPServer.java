/*
 * Listens for UDP datagrams on port 29955 on all interfaces and hands each one's data to
 * MainActivity.parceTCPData, the same entry point TCPConnection uses. One shared instance exists;
 * startRead starts a background AsyncTask that blocks in receive until stop clears serverAction
 * and closes the socket.
 */
package ua.elrerex.termitweb.common.network.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.utils.AppUtils;

public class UDPServer {

    private MainActivity _MA;

    private AsyncTask<Void,Void,Void> async;

    private final int PORT = 29955;

    private volatile boolean serverAction = true;

    private volatile DatagramSocket datagramSocket=null;

    private static UDPServer instance;

    private UDPServer(MainActivity MA){
        _MA = MA;
    }

    /**
     * Creates the instance on the first call and swaps in the given activity on every call, so
     * received data goes to the latest caller.
     */
    public static UDPServer getInstance(MainActivity MA){
        if(instance == null){
            instance = new UDPServer(MA);
        }
        instance._MA = MA;
        return instance;
    }

    @SuppressLint("NewApi")
    public void startRead(){
        // Reset so that listening can start again after stop; each call builds a new task and a
        // new socket.
        serverAction = true;

        async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                AppUtils.toLog("UDP Server","Start");

                try {

                    try {
                        // If binding this fixed port fails with BindException, it is caught below
                        // and the task ends without a log.
                        datagramSocket = new DatagramSocket(PORT, InetAddress.getByName("0.0.0.0"));
                        datagramSocket.setBroadcast(true);

                        while (serverAction){
                            // A new 15000-byte buffer per packet; the full buffer is passed on,
                            // with the datagram at the front and zeros after its length.
                            byte[] recvBuff = new byte[15000];
                            DatagramPacket datagramPacket = new DatagramPacket(recvBuff, recvBuff.length);
                            datagramSocket.receive(datagramPacket);

                            AppUtils.toLog("UDP Packet received from |<<<<<",datagramPacket.getAddress().getHostAddress());

                            AppUtils.toLog("UDP|<<<<<",datagramPacket.getData());
                            _MA.parceTCPData(datagramPacket.getData());

                        }

                        // Reached only if the flag clears between packets; when stop closes the
                        // socket instead, receive throws a SocketException that the outer catch
                        // handles.
                        if(!serverAction){
                            datagramSocket.close();
                            datagramSocket = null;
                        }
                    } catch (BindException e) {

                    }


                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return null;
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            async.execute();
    }

    public void stop(){
        // Closing the socket unblocks a pending receive, which is how the listening task actually
        // ends.
        serverAction = false;
        if (datagramSocket != null)
            datagramSocket.close();
    }

}
