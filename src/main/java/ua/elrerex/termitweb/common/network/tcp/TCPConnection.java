/*
 * Keeps one TCP link to a device and sends queued byte frames over it, resending each until it is
 * acknowledged. The constructor picks the address, registers on the default EventBus and starts
 * ClientThread, which connects and then starts ReadThread and WriteThread; both loop while
 * _shouldSocketListen is true. writeMsg queues a frame keyed by its byte 4. WriteThread sends the
 * oldest queued frame every cycle and sets expectedCommand to the reply it waits for, and onEvent
 * removes that frame once a DataPacketTCPModel with that command arrives. Received bytes go
 * straight to MainActivity.parceTCPData, and failures end in cancel plus an ErrorPacketTCPModel on
 * the bus.
 */
package ua.elrerex.termitweb.common.network.tcp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.common.models.DataPacketTCPModel;
import ua.elrerex.termitweb.common.models.ErrorPacketTCPModel;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.utils.AppUtils;

public class TCPConnection {
    private String _IP = "";
    private int _Port = 0;

    private Socket _socket = null;
    private BufferedReader _in = null;
    private OutputStream _Out = null;

    /**
     * Outgoing frames keyed by the decimal string of byte 4, in insertion order; putting an
     * existing key replaces its frame but keeps its place in the queue, so at most one frame per
     * command byte waits.
     */
    private Map<String,byte[]> sendDataLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String,byte[]>());
    /**
     * Key of the frame WriteThread last sent, which onEvent removes when the matching reply
     * arrives.
     */
    private volatile String currentKey;

    private EventBus eventBus = EventBus.getDefault();
    /**
     * Run flag for both worker loops; set true only after the socket opens and cleared by cancel.
     */
    private volatile boolean _shouldSocketListen = false;

    private MainActivity _MA;

    /**
     * Command byte of the awaited reply; 0x00 means nothing is awaited, so onEvent ignores
     * replies.
     */
    private volatile byte expectedCommand;
    /**
     * Sends of the current head frame without a matching reply; once it passes 4 the link is
     * dropped.
     */
    private volatile int countRepeate;

    /**
     * @param IP - IP-адрес сервера
     * @param port - TCP-порт сервера
     * @param MA - основной класс
     */
    public TCPConnection(String IP, int port, MainActivity MA)
    {
        _MA = MA;

        // When the joined Wi-Fi network name contains any of these markers, the fixed address
        // replaces IP; otherwise IP is used as given.
        if(getNameNetwork().toUpperCase().contains("KOTEL")){
            _IP = "192.168.4.1";
        }else if(getNameNetwork().toUpperCase().contains("SMI-")){
            _IP = "192.168.4.1";
        }else if(getNameNetwork().toUpperCase().contains("SMART-")){
            _IP = "192.168.4.1";
        }else if(getNameNetwork().toUpperCase().contains("ESP-")){
            _IP = "192.168.4.1";
        }else{
            _IP = IP;
        }
        _Port = port;
        // Registering before the connect thread starts means replies can be matched as soon as
        // frames go out.
        eventBus.register(this);
        new Thread(new ClientThread()).start();
    }

    private String getNameNetwork() {

        WifiManager wifiManager = (WifiManager) _MA.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid="";
        // A null BSSID yields an empty name, which matches none of the markers; Android usually
        // returns the SSID wrapped in quotes, which does not affect the contains checks.
        if (wifiInfo.getBSSID() != null) {
            ssid = wifiInfo.getSSID();
        }
        return  ssid;
    }

    /**
     * обработчик приема ответа от сервера
     */
    @Subscribe
    public void onEvent(Object packetTCPModel)
    {
        // Subscribed to Object, so every event on the default bus arrives here, including this
        // class's own error packets; only a DataPacketTCPModel whose command equals
        // expectedCommand acknowledges the frame under currentKey. Example: after a frame with
        // byte 4 = 0x09 is sent, a reply with command 0x0A removes key "9" and resets the repeat
        // count.
        if(packetTCPModel instanceof DataPacketTCPModel){
            if(expectedCommand != 0x00){
                if(expectedCommand == ((DataPacketTCPModel)packetTCPModel).getCommand()){

                    AppUtils.toLog("Delete sendDataLinkedHashMap key", Byte.toString(((DataPacketTCPModel)packetTCPModel).getCommand()));
                    AppUtils.toLog("sendDataLinkedHashMap size",sendDataLinkedHashMap.size());
                    sendDataLinkedHashMap.remove(this.currentKey);
                    AppUtils.toLog("sendDataLinkedHashMap delete size",sendDataLinkedHashMap.size());

                    expectedCommand = 0x00;
                    countRepeate = 0;
                }
            }
        }
    }

    /**
     * обработчик подключения к серверу
     */
    class ClientThread implements Runnable
    {
        public void run()
        {
            try {
                // new Socket blocks until it connects or fails, which is why this runs on its own
                // thread; the flag becomes true only once the socket exists.
                _shouldSocketListen = false;
                InetAddress serverAddr = InetAddress.getByName(_IP);
                if (serverAddr != null)
                {
                    _socket = new Socket(serverAddr, _Port);
                    System.out.println("DEBUG: Socket created!");
                    _shouldSocketListen = true;
                }
            }
            catch (UnknownHostException e1)
            {
                _shouldSocketListen = false;
                cancel();
                makeErrorMessage(_MA.getString(R.string.error_connect_msg_ioerror));
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                _shouldSocketListen = false;
                cancel();
                makeErrorMessage(_MA.getString(R.string.error_message_connectLost));
                e1.printStackTrace();
            }

            // Workers start only after a successful connect; both stop when cancel clears the
            // flag.
            if(_shouldSocketListen){
                try
                {
                    _Out = _socket.getOutputStream();
                    _in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), "ISO-8859-15"));
                    new Thread(new ReadThread()).start();
                    new Thread(new WriteThread()).start();
                }
                catch (IOException e)
                {
                    cancel();
                    makeErrorMessage(_MA.getString(R.string.error_connect_msg_ioerror));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * обработчик приема данных от сервера
     */
    class ReadThread implements Runnable {
        public void run()
        {
            try
            {
                // пока соединение будет прослушиваться, будет работать цикл
                while (_shouldSocketListen)
                {
                    if (_socket != null)
                    {
                        if (_socket.isConnected()&&!_socket.isClosed())
                        {
                            // Polls available() and reads exactly that many bytes, so one buffer
                            // may hold part of a frame or several frames; parceTCPData receives
                            // them as they come.
                            if (_socket.getInputStream().available() > 0 ){
                                byte[] buffer = new byte[_socket.getInputStream().available()];
                                _socket.getInputStream().read(buffer, 0, buffer.length);

                                System.out.println("========================================================================");
                                AppUtils.toLog("<<<<<<|TCP", buffer);

                                _MA.parceTCPData(buffer);
                            }
                        }else if (_shouldSocketListen) {

                            // A closed or unconnected socket while still listening counts as a
                            // lost link; cancel clears the flag, so the loop ends after this pass.
                            cancel();

                            ErrorPacketTCPModel errorPacketTCP = new ErrorPacketTCPModel();
                            errorPacketTCP.setMessage(_MA.getString(R.string.error_message_connectLost));
                            eventBus.post(errorPacketTCP);

                        }
                    }
                }

                //закрываем соединение
                if (_socket != null)
                {
                    _socket.close();
                    _socket = null;
                }
            }
            catch (IOException e)
            {
                cancel();
            }

        }
    }

    /**
     * обработчик передачи данных серверу
     */
    class WriteThread implements Runnable {
        public void run()
        {
            try
            {
                // пока соединение будет прослушиваться, будет работать цикл
                while (_shouldSocketListen)
                {
                    if (_socket != null)
                    {
                        // Checked each cycle so that a link which dropped without an exception
                        // still raises the lost-connection error.
                        if (_shouldSocketListen && (!_socket.isConnected()||_socket.isClosed())){
                            makeErrorMessage(_MA.getString(R.string.error_message_connectLost));
                            cancel();
                        }

                        // Waits 350 ms before each send while frames are queued, which paces
                        // writes and gives the device time to answer before the head frame is sent
                        // again.
                        if(sendDataLinkedHashMap.size() > 0){
                            Thread.sleep(350);
                        }

                        if(sendDataLinkedHashMap.size() > 0){
                            // The head frame stays queued until acknowledged, so it is resent
                            // every cycle; after five unanswered sends the count is 5, no-response
                            // is reported and cancel closes the socket, which then ends the thread
                            // at the check below.
                            if(countRepeate > 4){
                                makeErrorMessage(_MA.getString(R.string.error_message_notResponse));
                                cancel();
                            }
                            byte[] data;
                            // Iterating a synchronized map's key set needs a lock on the map
                            // itself; if the head is already gone, the cycle starts again.
                            synchronized (sendDataLinkedHashMap) {
                                Iterator<String> Iter = sendDataLinkedHashMap.keySet().iterator();
                                if (!Iter.hasNext())
                                    continue;
                                currentKey = Iter.next();

                                data = sendDataLinkedHashMap.get(currentKey);
                            }

                            // Replies to command bytes at or above 0xA0 (160, read unsigned) are
                            // expected two higher, lower ones one higher, with byte wraparound.
                            // Example: 0xB4 expects 0xB6 and 0x09 expects 0x0A.
                            if((data[4]&0xff) >= 160) {
                                expectedCommand = (byte) (data[4] + 2);
                            }else{
                                expectedCommand = (byte) (data[4] + 1);
                            }

                            if(_socket!=null&&!_socket.isClosed()){

                                _socket.getOutputStream().write(data);
                                _socket.getOutputStream().flush();

                                System.out.println("========================================================================");
                                AppUtils.toLog("TCP|>>>>>>", data);

                                // Counted per send, not per frame; onEvent resets it when the
                                // awaited reply arrives.
                                countRepeate ++;

                                AppUtils.toLog("expectedCommand",expectedCommand);

                                // Commands 0x09 and 0xB4 get an extra pause after sending, 1800 ms
                                // and 4800 ms, before the next cycle.
                                if(data[4] == 0x09){
                                    Thread.sleep(1800);
                                }
                                if(data[4] == (byte) 0xB4){
                                    Thread.sleep(4800);
                                }
                            }else {
                                // The socket is already closed, for example after cancel, so the
                                // writer stops.
                                return;
                            }

                        }
                    }
                }
                return;
            }catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                cancel();
                makeErrorMessage(_MA.getString(R.string.error_message_connectLost));
                e.printStackTrace();
            }
        }
    }

    /**
     * метод записи для отправки сообщений от клиента
     */
    public boolean writeMsg(byte[] str){
        AppUtils.toLog("ADD TO MAP KEY",Byte.toString(str[4]));
        AppUtils.toLog("ADD TO MAP",str);

        // The frame needs at least 5 bytes because byte 4 is the key; 0xB4, for example, is stored
        // under "-76". Always returns true.
        sendDataLinkedHashMap.put(Byte.toString(str[4]),str);
        return true;
    }

    /**
     * метод для опроса соединения
     */
    public boolean isClosed(){
        // No socket, whether not yet created or already dropped, counts as closed.
        return  _socket != null? _socket.isClosed():true;
    }

    /**
     * метод для закрытия соединения
     */
    public void cancel()
    {
        // Clearing the flag stops both worker loops and unregistering stops acknowledgements;
        // ClientThread and both workers call this, so it can run more than once.
        _shouldSocketListen = false;
        eventBus.unregister(this);
        try
        {
            // Streams are closed before the socket; an IOException on one skips closing the rest.
            if(_in != null){
                _in.close();
            }
            if(_Out != null){
                _Out.close();
            }
            if(_socket != null){
                _socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * метод для передачи сообщения об ошибке
     */
    private void makeErrorMessage(String msg){
        // Posted on the default bus; onEvent also receives it while registered but ignores it.
        ErrorPacketTCPModel errorPacketTCP = new ErrorPacketTCPModel();
        errorPacketTCP.setMessage(msg);
        eventBus.post(errorPacketTCP);
    }
}
