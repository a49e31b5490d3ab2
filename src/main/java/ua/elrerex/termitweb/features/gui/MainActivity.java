/*
 * Main screen of the app: it hosts one fragment at a time in a single container and connects to
 * the chosen device either over the web, through Loaders, or over a local TCP socket after a UDP
 * broadcast search. Stored preferences decide at start which path to take. Results from either
 * path are parsed, kept in fields, and pushed to the matching fragment only while that fragment is
 * visible. EventBus brings discovered device addresses and error packets back to the UI thread.
 * Pausing or leaving the screen closes the socket and the UDP server, and may schedule the
 * warning-check service.
 */
package ua.elrerex.termitweb.features.gui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.DeviceTCPModel;
import ua.elrerex.termitweb.common.models.ErrorPacketTCPModel;
import ua.elrerex.termitweb.common.models.STR_Device;
import ua.elrerex.termitweb.common.models.STR_Params;
import ua.elrerex.termitweb.common.models.STR_Preference;
import ua.elrerex.termitweb.common.models.STR_Temperature;
import ua.elrerex.termitweb.common.models.STR_Timezone;
import ua.elrerex.termitweb.common.network.tcp.TCPConnection;
import ua.elrerex.termitweb.common.network.udp.UDPClient;
import ua.elrerex.termitweb.common.network.udp.UDPServer;
import ua.elrerex.termitweb.common.network.web.LoaderLogin;
import ua.elrerex.termitweb.common.network.web.MyLoaderData;
import ua.elrerex.termitweb.features.gui.connection.FragmentQRSettings;
import ua.elrerex.termitweb.features.gui.connection.WifiNetworkFragment;
import ua.elrerex.termitweb.features.gui.timezone.FragmentTimezone;
import ua.elrerex.termitweb.features.notification.checkWarningService;
import ua.elrerex.termitweb.features.renomeProtocol.tcp.ParcerProtocol;
import ua.elrerex.termitweb.features.renomeProtocol.web.ParcerWEB;
import ua.elrerex.termitweb.features.utils.AppUtils;

/**
 * Serves as the drawer menu listener and as the callback target for every Loader this screen
 * starts; all results come back as raw strings.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<String> {

    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on these values to pick the loader
     * class and the parser.
     */
    public static final int LOADER_LOGIN = 1;
    public static final int LOADER_PARAMS = 2;
    public static final int LOADER_TEMPERATURE = 3;
    public static final int LOADER_TIMEZONE = 4;
    public static final int LOADER_STAN = 5;

    /**
     * Static, so the selected device is shared by every instance of this activity; onCreate
     * replaces it with an empty STR_Device, so the selection resets on each creation.
     */
    private static STR_Device _Device;
    /**
     * Reloaded by onStartCheck each time the connection starts, so settings changes take effect on
     * the next start.
     */
    private STR_Preference PreferenceSTR;
    /**
     * Last parsed result for each screen, kept so a fragment can read it through the getters even
     * if it wasn't visible when the data arrived.
     */
    private STR_Timezone _TimezoneSTR;
    private STR_Params _ParamSTR;
    private STR_Temperature _TempSTR;
    private ArrayList<STR_Device> _DeviceList;

    /**
     * Dismissed in onPause when set; nothing in the code shown assigns it.
     */
    private AlertDialog dialogTypeConnect = null;

    /**
     * References to the most recently created fragment of each kind; the SendData methods call
     * these, but only after checking visibility by tag.
     */
    private FragmentChangedevice _FChangedevice;
    private FragmentParams _FParams;
    private FragmentTemperature _FTemperature;
    private FragmentTimezone _FTimezone;
    /**
     * Shared by every method that swaps fragments; each one begins a new transaction here and
     * commits it before returning.
     */
    private FragmentTransaction _FTrans;
    private SettingsFragment settingsFragment;
    private MenuConnectFragment menuConnectFragment;

    private Support _Support = new Support();

    /**
     * Web loaders are created once through initLoader and reused afterwards with forceLoad; a null
     * value means the loader hasn't been started yet.
     */
    private Loader<String> mChangeDeviceLoader = null;
    private Loader<String> mParamsLoader = null;
    private Loader<String> mTemperatureLoader = null;
    private Loader<String> mTimezoneLoader = null;

    /**
     * Open socket to the device, or null. A cancelled connection can stay here after onPause, so
     * startTCP checks isClosed before reusing it.
     */
    private TCPConnection _TCP = null;
    //  Тип подключения (0 - WEB, 1 - TCP)
    private int _TypeConnect = -1;


    /**
     * True while the user has opened settings from the options menu; error packets then don't
     * replace the screen with FragmentError.
     */
    private boolean openSettings = false;

    /**
     * Created on the first incoming TCP chunk and kept, so data split across several reads is
     * appended to the same parser.
     */
    private ParcerProtocol PParcer = null;

    //  List of devices found broadkastom on the network
    private List<String> deviceBroadkastList = new ArrayList<>();

    //  EventBus for notify from Fragments to MainActivity and UDP-Server
    private EventBus eventBus = EventBus.getDefault();

    //  Handlers for TCP message queries
    //  ============================================================================================
    public Handler myHandleSendDataTimezone = new Handler() {
        // These four handlers only push stored data to the visible fragment. Built with the
        // no-argument Handler constructor as activity fields, they bind to the main thread's
        // Looper, so any thread can post a message to update the UI.
        public void handleMessage(Message msg) {
            FTimezoneSendData();
        }
    };
    public Handler myHandleSendDataTemperature = new Handler() {
        public void handleMessage(Message msg) {
            FTemperatureSendData();
        }
    };
    public Handler myHandleSendDataParameters = new Handler() {
        public void handleMessage(Message msg) {
            FParametersSendData();
        }
    };
    public Handler myHandleSendDataChangeDevice = new Handler() {
        public void handleMessage(Message msg) {
            FChangedeviceSendData();
        }
    };
    //  ============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The UI setup and EventBus registration come before onStartCheck, since that call may
        // replace fragments or post error events that this activity must receive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //  Register EventBus
        //  ===========================
        eventBus.register(this);

        // The empty device must exist before onStartCheck, because changeMenuItem reads its name.
        setDefaultDevice();
        onStartCheck();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On the first start onCreate has already registered with EventBus, so this block is skipped
     * and the connection isn't started twice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //  After a pause, register EventBus again and restart the connection that onPause closed
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
            onStartCheck();
        }
    }

    @Override
    protected void onPause() {

        // The socket is only cancelled, not set to null; on resume startTCP sees it is closed and
        // opens a new one.
        if (_TCP != null) {
            _TCP.cancel();
            UDPServer myUDPServer = UDPServer.getInstance(this);
            myUDPServer.stop();
            deactivateScreen();
        }

        if (dialogTypeConnect != null)
            dialogTypeConnect.dismiss();

        //  Unregister EventBus
        //  ===========================
        eventBus.unregister(this);

        // Runs on every pause, so leaving the screen sets up the background check when
        // notifications are enabled.
        startCheckWarningService();

        super.onPause();
    }

    @Override
    public synchronized void onBackPressed(){
        // Back is handled as a chain: close the open drawer, then leave settings by restarting the
        // connection, then go from the QR screen back to settings, then ask to save unsaved
        // timezone entries, and only then close the connection and finish.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else{
            Fragment settingsFragment = getFragmentManager().
                    findFragmentByTag("settingsFragment");

            Fragment qrFragment = getFragmentManager().
                    findFragmentByTag("fragmentQRSettings");

            // Leaving settings goes through onStartCheck, so changed connection preferences are
            // applied at once.
            if (settingsFragment != null && settingsFragment.isVisible())
                onStartCheck();
            else if (qrFragment != null && qrFragment.isVisible())
                changeMenuItem(R.id.nav_manage_options);
            else if (_FTimezone != null && _FTimezone.getInList() > 0)
                _FTimezone.showSaveDialog();
            else{
                // The keep-screen-on flag set for the TCP session is cleared before the activity
                // goes away.
                if (_TCP != null){
                    _TCP.cancel();

                    UDPServer myUDPServer = UDPServer.getInstance(this);
                    myUDPServer.stop();

                    deactivateScreen();
                }

                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set before changeMenuItem, which clears it again for every id except the settings item,
        // so it stays true only when settings is opened from this menu.
        openSettings = true;

        changeMenuItem(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The drawer is closed after the fragment swap has been committed.
        changeMenuItem(id);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    //  Обработчик данных с UDP-сервера или TCP-клиента
    //  При получении записи класса DeviceTCPModel добавляемm
    //  ее в список функцинальных устройств
    //  При полученни класса-ошибки ErrorPacketTCPModel, отображает
    //  фрагмент ошибки FragmentError
    //  ===========================================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        // Replies from the UDP search arrive here; each IP is stored once, so repeated replies
        // from one device still give one list entry.
        if (event instanceof DeviceTCPModel) {
            AppUtils.toLog("Found Kotel with IP", ((DeviceTCPModel)event).getIp());
            //  Add device to list of devices on network
            if (!deviceBroadkastList.contains(((DeviceTCPModel)event).getIp()))
                deviceBroadkastList.add(((DeviceTCPModel)event).getIp());
        }
        if (event instanceof ErrorPacketTCPModel) {
            // Uses the class name as a generic error type for failures, including missing Wi-Fi,
            // lost connection and wrong network, posted from this activity.
            System.out.println("DEBUG: error event ");
            Fragment settingsFragment = getFragmentManager().
                    findFragmentByTag("settingsFragment");
            if (settingsFragment != null) {
                AppUtils.toLog("settingsFragment", "settingsFragment != null");
                AppUtils.toLog("settingsFragment.isVisible()", String.valueOf(settingsFragment.isVisible()));
            } else {
                AppUtils.toLog("settingsFragment", "settingsFragment == null");
                AppUtils.toLog("openSettings", openSettings);
            }

            // The error screen is skipped while settings is shown or being opened, so a failed
            // connection doesn't push the user out of settings.
            if ((settingsFragment == null || !settingsFragment.isVisible()) && !openSettings) {
                _FTrans = this.getFragmentManager().beginTransaction();

                FragmentError _FE = new FragmentError();
                _FE.setTvErrorMessage(((ErrorPacketTCPModel) event).getMessage());
                _FTrans.replace(R.id.frgmCont, _FE, "fragmentError");

                _FTrans.commit();
            }

            // After any error the connection state is reset to none (-1), so the load methods send
            // nothing until a new connection starts.
            if (_TCP != null){
                _TCP.cancel();
                _TCP = null;
                _TypeConnect = -1;

                UDPServer myUDPServer = UDPServer.getInstance(this);
                myUDPServer.stop();
            }
        }
    }
    //  ===========================================================================================
    private void selectTypeConnect(){
        // Shown when neither or both methods are enabled; the fragment lets the user choose web or
        // Wi-Fi.
        _FTrans = this.getFragmentManager().beginTransaction();

        _FTrans.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

        menuConnectFragment = new MenuConnectFragment();
        _FTrans.replace(R.id.frgmCont, menuConnectFragment, "menuConnectFragment");

        _FTrans.commit();
    }

    public void startWEB(){
        // Stored credentials go into the login loader; its result later fills the device list
        // through onLoadFinished.
        Bundle bundle = new Bundle();
        bundle.putString(LoaderLogin.ARG_LOGIN, PreferenceSTR.get_Login());
        bundle.putString(LoaderLogin.ARG_PASSWORD, PreferenceSTR.get_Password());
        // Kept in mChangeDeviceLoader because the device list comes from the login request;
        // loadDevice and changeDeviceForceLoad rerun this same loader.
        mChangeDeviceLoader = this.getSupportLoaderManager().initLoader(LOADER_LOGIN, bundle, this);

        _TypeConnect = Support.APP_TYPE_CONNECT_WEB;

        // The device list screen opens at once; it gets its data when the login loader finishes
        // and FChangedeviceSendData runs.
        changeMenuItem(R.id.nav_changedevice);
    }

    //  Ищем устройства в текущей WiFi сети путем отправки на широковещательный адрес
    //  UDP пакета, после ожидания 1 сек. вызываем диалоговое окно выбора найденных устройств
    //  --------------------------------------------------------------------------------------------
    public void checkBroadkast(){
        // The list is cleared first, so only replies to this search count. The server starts
        // reading before the client sends, so early replies are not lost. After 1000 ms the
        // collected list decides what happens next.
        if (AppUtils.isNetworkAvailable(this)){
            try {
                deviceBroadkastList.clear();

                //  Start sending broadcast packets
                UDPClient uClient = new UDPClient(AppUtils.getBroadcast(AppUtils.getIpAddress()));

                //  Start UDPService SINGLETON
                UDPServer myUDPServer = UDPServer.getInstance(this);
                myUDPServer.startRead();

                uClient.startSend();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createDialogChooseDevice();
                    }
                }, 1000);
            } catch (UnknownHostException e) {
                // If the broadcast address can't be resolved, the method returns after printing
                // the trace: no search, no dialog, no error event.
                e.printStackTrace();
            }
        }else{
            // Without a network, an error event is posted instead, which onEvent shows as
            // FragmentError.
            ErrorPacketTCPModel errorPacket = new ErrorPacketTCPModel();
            errorPacket.setMessage(getString(R.string.error_message_no_wifi_enabled));

            eventBus.post(errorPacket);
        }
    }
    //  ===========================================================================================
    //  Открываем TCP соединение с устройством по заданному адресу
    //  ===========================================================================================
    public synchronized void startTCP(String IP){
        // A closed connection is dropped, so the next branch makes a fresh one.
        if (_TCP != null && _TCP.isClosed())
            _TCP = null;

        AppUtils.toLog("IP", IP);
        if (_TCP == null){
            // Port 9988 is fixed for every device; a new connection also keeps the screen on while
            // it lasts.
            _TCP = new TCPConnection(IP, 9988, this);

            _TypeConnect = Support.APP_TYPE_CONNECT_WIFI;

            activateScreen();
        }else{
            // An open connection is reused and only asked again for its device list.
            getDeviceList();
            _TypeConnect = Support.APP_TYPE_CONNECT_WIFI;
        }
    }
    //  ===========================================================================================
    //  Вызываем диалоговое окно выбора устройства из полученного списка
    //  ===========================================================================================
    private void createDialogChooseDevice(){
        // One reply connects directly without a dialog; no reply falls back to the IP saved in
        // preferences; two or more show a picker of the found addresses.
        if (deviceBroadkastList.size() == 1){
            //  Start TCP
            startTCP(deviceBroadkastList.get(0));

            changeMenuItem(R.id.nav_changedevice);
        }else
            if (deviceBroadkastList.size() == 0){
                startTCP(PreferenceSTR.get_IPAddress());
                changeMenuItem(R.id.nav_changedevice);
            }else{
                try{
                    // Copied to an array because the dialog's item list and its click callback
                    // both index it by the same position.
                    final String[] deviceIpArray = new String[deviceBroadkastList.size()];
                    deviceBroadkastList.toArray(deviceIpArray);

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.dialog_choose_device_title))
                            .setItems(deviceIpArray, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startTCP(deviceIpArray[which]);

                                    changeMenuItem(R.id.nav_changedevice);
                                }
                            });
                    //  Create and show the AlertDialog
                    Dialog d = builder.create();
                    d.show();
                }catch(Exception uke){
                    uke.printStackTrace();
                }
            }
    }
    //  ===========================================================================================
    //  Запуск через 5 минут службы проверки предупреждений "checkWarningService"
    //  ===========================================================================================
    private void startCheckWarningService(){
        // 1000 * 60 * 5 = 300000 ms, so the service starts five minutes after the pause, waking
        // the device if needed. The same intent and request code 0 give a matching PendingIntent,
        // so a newer alarm replaces an earlier one.
        if (PreferenceSTR.get_EnableNotification()){
            AlarmManager _AlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            _AlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 5) ,
                    PendingIntent.getService(this, 0, new Intent(this, checkWarningService.class), 0));

            AppUtils.toLog("checkWarningService", "schedule");
        }
    }
    //  ===========================================================================================
    //  Закрываем TCP подключение, вызывая функцию происходит закрытие сокета и входящего трафика
    //  ===========================================================================================
    public void closeTCP(){
        // Only cancels the socket and keeps the reference; startTCP later replaces it because it
        // is closed.
        if (_TCP != null)
            _TCP.cancel();
    }
    //  ===========================================================================================
    public void onStartCheck(){
        // A start count of zero opens settings first. Otherwise web adds 1 and Wi-Fi adds 2, so
        // each combination maps to one number: web only gives 1 and starts the login, Wi-Fi only
        // gives 2 and starts the search, and both (3) or neither (0) show the chooser.
        PreferenceSTR = readPreference();

        if (PreferenceSTR.get_CountStart() == 0)
            changeMenuItem(R.id.nav_manage_options);
        else{
            int CountEnableMetods = 0;
            if (PreferenceSTR.get_EnableWeb()) CountEnableMetods++;
            if (PreferenceSTR.get_EnableWiFi()) CountEnableMetods = CountEnableMetods + 2;

            switch(CountEnableMetods){
                case 1:
                    startWEB();
                    break;
                case 2:
                    //  Ищем устройства в текущей WiFi сети путем отправки на широковещательный адрес
                    //  UDP пакета, после ожидания 1 сек. вызываем диалоговое окно выбора найденных устройств
                    checkBroadkast();
                    break;
                default:
                    selectTypeConnect();
            }
        }
    }
    //  ===========================================================================================
    //  Считываем настройки из Preferences
    //  ===========================================================================================
    public STR_Preference readPreference(){
        // Reads through the application context, so the result doesn't hold a reference to this
        // activity.
        return _Support.getPreference(getApplicationContext());
    }
    //  ===========================================================================================
    //  Запускаем загрузку параметров с сервера, если Loader уже создан, то используем forceLoad
    //  ===========================================================================================
    public void loadParams(){
        // With no connection (-1) nothing is sent. The web branch needs _Device to hold the serial
        // and UID; the Wi-Fi branch needs an open _TCP.
        switch(_TypeConnect){
            case Support.APP_TYPE_CONNECT_WEB:
                // initLoader runs the loader the first time; later calls use forceLoad to get
                // fresh data.
                if (mParamsLoader == null){
                    Bundle bundleParams = new Bundle();
                    bundleParams.putString(MyLoaderData.ARG_SERIAL, _Device.get_DeviceSerial());
                    bundleParams.putString(MyLoaderData.ARG_UID, _Device.get_DeviceUID());
                    bundleParams.putString(MyLoaderData.ARG_TYPE_LOADER, "paramall");
                    mParamsLoader = this.getSupportLoaderManager().initLoader(LOADER_PARAMS, bundleParams, this);
                }else
                    mParamsLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                //  Отправляем запрос 0x09
                _TCP.writeMsg(ParcerProtocol.getQuery((byte)0x09, null));
                break;
        }
    }
    //  ===========================================================================================
    //  Запускаем загрузку температур с сервера, если Loader уже создан, то используем forceLoad
    //  ===========================================================================================
    public void loadTemperature(){
        switch(_TypeConnect){
            case Support.APP_TYPE_CONNECT_WEB:
                if (mTemperatureLoader == null){
                    Bundle bundle = new Bundle();
                    bundle.putString(MyLoaderData.ARG_SERIAL, _Device.get_DeviceSerial());
                    bundle.putString(MyLoaderData.ARG_UID, _Device.get_DeviceUID());
                    bundle.putString(MyLoaderData.ARG_TYPE_LOADER, "tempall");
                    mTemperatureLoader = this.getSupportLoaderManager().initLoader(LOADER_TEMPERATURE, bundle, this);
                }else
                    mTemperatureLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                //  Отправляем запрос 0x23 (35)
                _TCP.writeMsg(ParcerProtocol.getQuery((byte)0x23, null));
                break;
        }
    }
    //  ===========================================================================================
    //  Запускаем загрузку устройств с сервера, если Loader уже создан, то используем forceLoad
    //  ===========================================================================================
    public void loadDevice(){
        // The web branch needs the login loader that startWEB created; the Wi-Fi branch asks the
        // socket for the device list.
        switch(_TypeConnect) {
            case Support.APP_TYPE_CONNECT_WEB:
                mChangeDeviceLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                getDeviceList();
                break;
        }
    }
    //  ===========================================================================================
    //  Запускаем загрузку часовых поясов с сервера, если Loader уже создан, то используем forceLoad
    //  ===========================================================================================
    public void loadTimezone(){
        // Same pattern as loadParams: create the web loader once, then force reloads, or send a
        // query over TCP.
        switch(_TypeConnect){
            case Support.APP_TYPE_CONNECT_WEB:
                if (mTimezoneLoader == null){
                    Bundle _timeZoneBundle = new Bundle();
                    _timeZoneBundle.putString(MyLoaderData.ARG_SERIAL, _Device.get_DeviceSerial());
                    _timeZoneBundle.putString(MyLoaderData.ARG_UID, _Device.get_DeviceUID());
                    _timeZoneBundle.putString(MyLoaderData.ARG_TYPE_LOADER, "tzall");

                    mTimezoneLoader = this.getSupportLoaderManager().initLoader(LOADER_TIMEZONE, _timeZoneBundle, this);
                }else
                    mTimezoneLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                //  Отправляем запрос 0x09
                _TCP.writeMsg(ParcerProtocol.getQuery((byte)0x09, null));
                break;
        }
    }
    //  ===========================================================================================
    //  Заменяем содержимое FrameLayout на FragmentQRSettings
    //  ===========================================================================================
    public void showQRCode(){
        // Clearing openSettings lets errors show FragmentError again after the user moves from
        // settings to the QR screen.
        openSettings = false;

        _FTrans = this.getFragmentManager().beginTransaction();

        _FTrans.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

        FragmentQRSettings fragmentQRSettings = new FragmentQRSettings();
        _FTrans.replace(R.id.frgmCont, fragmentQRSettings, "fragmentQRSettings");

        _FTrans.commit();
    }
    //  ===========================================================================================
    //  Отображаем список сетей для подключения
    //  ===========================================================================================
    public void showNetworks(){
        // Clears openSettings too, for the same reason as showQRCode.
        openSettings = false;

        AppUtils.toLog("showNetworks", "showNetworks");

        _FTrans = this.getFragmentManager().beginTransaction();
        _FTrans.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

        WifiNetworkFragment wifiNetworkFragment = new WifiNetworkFragment();
        _FTrans.replace(R.id.frgmCont, wifiNetworkFragment, "wifiNetworkFragment");

        _FTrans.commit();
    }
    //  ===========================================================================================
    //  Смена меню активити и загрузка соответствующего фрагмента
    //  ===========================================================================================
    public synchronized void changeMenuItem(int ID){
        // Two guards can override the requested id. With no device chosen (empty name) every item
        // except settings goes to the device list. With unsaved timezone entries the id becomes 0,
        // which matches no case, so an empty transaction is committed and the current screen
        // stays.
        _FTrans = this.getFragmentManager().beginTransaction();
        _FTrans.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

        if (_Device.get_DeviceName().length() == 0 && ID != R.id.nav_manage_options){
            Toast.makeText(this, getString(R.string.no_choose_device), Toast.LENGTH_SHORT).show();

            ID = R.id.nav_changedevice;
        }

        // The timezone check comes second, so it wins: with no device and unsaved timezone
        // entries, the id still ends up 0.
        if (_FTimezone != null && _FTimezone.getInList() > 0){
            Toast.makeText(this, getString(R.string.no_exit_timezone), Toast.LENGTH_SHORT).show();

            ID = 0;
        }

        if (ID != R.id.nav_manage_options)
            openSettings = false;

        switch(ID){
            case R.id.nav_params :
                // The params screen starts no load of its own.
                _FParams = new FragmentParams();
                _FTrans.replace(R.id.frgmCont, _FParams, "FParams");

                break;
            case R.id.nav_temperature:
                _FTemperature = new FragmentTemperature();
                // The load starts before the fragment is attached; if the result arrives first, it
                // is stored but not pushed, since the fragment isn't visible yet.
                loadTemperature();

                _FTrans.replace(R.id.frgmCont, _FTemperature, "FTemperature");
                break;
            case R.id.nav_timezone:
                _FTimezone = new FragmentTimezone();
                loadTimezone();

                _FTrans.replace(R.id.frgmCont, _FTimezone, "FTimezone");
                break;
            case R.id.nav_changedevice:
                _FChangedevice = new FragmentChangedevice();
                loadDevice();

                _FTrans.replace(R.id.frgmCont, _FChangedevice, "FChangedevice");
                break;
            // This case commits on its own and then closes any open socket, so settings can't be
            // changed while a connection is live.
            case R.id.nav_manage_options:
                settingsFragment = new SettingsFragment();
                _FTrans.replace(R.id.frgmCont, settingsFragment, "settingsFragment");
                _FTrans.commit();

                //  Закрываем соединение, если было открыто
                if (_TCP != null && !_TCP.isClosed()){
                    _TCP.cancel();
                    _TCP = null;

                    deactivateScreen();
                }
                break;
        }

        // Every other id, including 0, is committed here; settings was committed inside its case.
        if (ID != R.id.nav_manage_options)
            _FTrans.commit();
    }
    //  ===========================================================================================
    //  Создаем Loader
    //  Bundle может передаваться Loader'у, когда он создается. Он содержит информацию, которая
    //  помогает загрузчику делать свое дело.
    //  ===========================================================================================
    @Override
    public Loader<String> onCreateLoader(int Loader_id, Bundle args) {
        // One of the three MyLoaderData ids is chosen by the loader-type string in args, not by
        // the id. Any id without a case returns null.
        Loader<String> mLoader = null;

        switch (Loader_id){
            case LOADER_LOGIN:
                mLoader = new LoaderLogin(this, args);
                break;
            case LOADER_PARAMS:
                mLoader = new MyLoaderData(this, args);
                break;
            case LOADER_TEMPERATURE:
                mLoader = new MyLoaderData(this, args);
                break;
            case LOADER_TIMEZONE:
                mLoader = new MyLoaderData(this, args);
                break;
        }
        return mLoader;
    }
    //  ===========================================================================================
    //  Функция вызывается после загрузки webPage
    //  ===========================================================================================
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // When the current Wi-Fi name contains either of these strings, the result is dropped and
        // an error event is posted; the loader data is not parsed.
        if (AppUtils.getSSIDName(this).contains("SMART") || AppUtils.getSSIDName(this).contains("SMI")){
            ErrorPacketTCPModel errorPacket = new ErrorPacketTCPModel();
            errorPacket.setMessage(getString(R.string.error_message_wrong_wifi_connection));

            eventBus.post(errorPacket);
        }else{
            // Each case stores the parsed result first and then pushes it, so a fragment shown
            // later can still read it through the getters.
            switch (loader.getId()) {
                case LOADER_LOGIN:
                    System.out.println("DEBUG: LoaderLoginFinish - " + data);
                    //  Разбираем полученный ответ и рассылаем данные фрагментам для установки в объекты форм
                    FChangedeviceSetData(ParcerWEB.parceLoginDevice(getApplicationContext(), data));

                    FChangedeviceSendData();
                    break;
                case LOADER_PARAMS:
                    System.out.println("DEBUG: LoaderParamsFinish - " + data);
                    FParametersSetData(ParcerWEB.parceParametersDevice(this, data));
                    FParametersSendData();
                    break;
                case LOADER_TEMPERATURE:
                    System.out.println("DEBUG: LoaderTemperatureFinish - " + data);
                    FTemperatureSetData(ParcerWEB.parceTemperature(this, data));
                    FTemperatureSendData();
                    break;
                case LOADER_TIMEZONE:
                    System.out.println("DEBUG: LoaderTimezoneFinish - " + data);
                    FTimezoneSetData(ParcerWEB.parceTimezone(data));
                    FTimezoneSendData();
                    break;
            }
        }
    }
    //  ===========================================================================================
    @Override
    public void onLoaderReset(Loader<String> loader) {
    }
    //  ===========================================================================================
    //  Запускаем обновление Timezone с сервера
    //  ===========================================================================================
    public void timezoneForceLoad(){
        // The web branch needs mTimezoneLoader to exist, which loadTimezone ensures when the
        // timezone screen opens.
        switch(_TypeConnect){
            case Support.APP_TYPE_CONNECT_WEB:
                mTimezoneLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                //  Отправляем запрос 0x09
                _TCP.writeMsg(ParcerProtocol.getQuery((byte)0x09, null));
                break;
        }
    }

    /**
     * Only stores the value; FTimezoneSendData pushes it to the screen.
     */
    public void FTimezoneSetData(STR_Timezone Timezone){
        this._TimezoneSTR = Timezone;
    }
    //  ===========================================================================================
    //  Передаем данные фрагменту, если он видим
    //  ===========================================================================================
    public void FTimezoneSendData(){
        // Looked up by tag because _FTimezone may refer to a fragment that has since been
        // replaced; the push happens only while it is on screen.
        Fragment myFragment = getFragmentManager().findFragmentByTag("FTimezone");
        if (myFragment != null && myFragment.isVisible())
            _FTimezone.setData(_TimezoneSTR);
    }

    /**
     * Returns null until the first timezone result has arrived.
     */
    public STR_Timezone get_TimezoneSTR(){
        return this._TimezoneSTR;
    }
    //  ===========================================================================================
    //  Запускаем обновление температур с сервера
    //  ===========================================================================================
    public void temperatureForceLoad(){
        // The web branch needs mTemperatureLoader, created by loadTemperature.
        switch(_TypeConnect){
            case Support.APP_TYPE_CONNECT_WEB:
                mTemperatureLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                //  Отправляем запрос 0x23 (35)
                _TCP.writeMsg(ParcerProtocol.getQuery((byte)0x23, null));
                break;
        }
    }

    /**
     * Only stores the value; FTemperatureSendData pushes it.
     */
    public void FTemperatureSetData(STR_Temperature Temperature){
        this._TempSTR = Temperature;
    }
    //  ===========================================================================================
    //  Передаем данные фрагменту, если он видим
    //  ===========================================================================================
    public void FTemperatureSendData(){
        // The push is skipped when the temperature fragment is missing or hidden; the data stays
        // in _TempSTR.
        Fragment myFragment = getFragmentManager().findFragmentByTag("FTemperature");
        if (myFragment != null && myFragment.isVisible())
            _FTemperature.setData(_TempSTR);
    }
    //  ---------------------------------------------------------------------------------------------
    public STR_Temperature get_TempSTR(){
        // Returns null until the first temperature result has arrived.
        return this._TempSTR;
    }
    //  ===========================================================================================
    //  Запускаем обновление Параметеров с сервера
    //  ===========================================================================================
    public void paramsForceLoad(){
        // The web branch needs mParamsLoader, created by loadParams.
        switch(_TypeConnect){
            case Support.APP_TYPE_CONNECT_WEB:
                mParamsLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                //  Отправляем запрос 0x09
                _TCP.writeMsg(ParcerProtocol.getQuery((byte)0x09, null));
                break;
        }
    }
    //  Получаем параметры
    //  ===========================================================================================
    public void FParametersSetData(STR_Params Params){
        // Only stores the value; FParametersSendData pushes it.
        this._ParamSTR = Params;
    }
    //  ===========================================================================================
    //  Передаем данные фрагменту, если он видим
    //  ===========================================================================================
    public void FParametersSendData(){
        // The push happens only while the params fragment is on screen.
        Fragment myFragment = getFragmentManager().findFragmentByTag("FParams");
        if (myFragment != null && myFragment.isVisible())
            _FParams.setData(_ParamSTR);
    }
    //  ---------------------------------------------------------------------------------------------
    public STR_Params get_ParamSTR(){
        // Returns null until the first parameters result has arrived.
        return this._ParamSTR;
    }
    //  ===========================================================================================
    //  Запускаем обновление списка устройств с сервера
    //  ===========================================================================================
    public void changeDeviceForceLoad(){
        // Both branches reload the device list; Wi-Fi also resets the chosen device's network
        // address to a fixed two-byte value.
        switch(_TypeConnect) {
            case Support.APP_TYPE_CONNECT_WEB:
                mChangeDeviceLoader.forceLoad();
                break;
            case Support.APP_TYPE_CONNECT_WIFI:
                getDeviceList();

                //  Reset device net address
                _Device.set_NetAddress(new byte[] { 127, 0 });
                break;
        }
    }

    /**
     * Keeps the list as given; the fragment receives this same reference.
     */
    public void FChangedeviceSetData(ArrayList<STR_Device> Device){
        this._DeviceList = Device;
    }

    /**
     * The list goes to the fragment only while it is visible; callers run this after storing a new
     * list.
     */
    public void FChangedeviceSendData(){
        Fragment myFragment = getFragmentManager().findFragmentByTag("FChangedevice");
        if (myFragment != null && myFragment.isVisible())
            _FChangedevice.setDataList(this._DeviceList);
    }
    //  ===========================================================================================
    //  Инициализируем STR_Device
    //  ===========================================================================================
    private void setDefaultDevice(){
        // An empty device has an empty name, which makes changeMenuItem send the user to the
        // device list.
        _Device = new STR_Device();
    }
    //  ===========================================================================================
    //  Устанавливаем Device при выборе устройства
    //  ===========================================================================================
    public void setChooseDevice(STR_Device Device){
        // A null argument is ignored, so the previous selection stays.
        if (Device != null){
            _Device = Device;

            Toast.makeText(this,
                    getString(R.string.fragment_choosen_device_title) + " " + Device.get_DeviceName(),
                    Toast.LENGTH_SHORT).show();
        }
    }
    //  ===========================================================================================
    //  Возвращаем Device выбранный пользователем
    //  ===========================================================================================
    public STR_Device getChooseDevice(){
        // Returns the shared static device, which is never null after onCreate.
        return _Device;
    }
    //  ===========================================================================================
    //  Разбираем протокол TCP
    //  ===========================================================================================
    public void parceTCPData(byte[] arr){
        // Bytes from all reads go to one parser, which builds messages across chunk boundaries.
        if (PParcer == null)
            PParcer = new ParcerProtocol(this);

        PParcer.appendData(arr);
    }
    //  ===========================================================================================
    //  Возвращаем текущее сосотояние _TypeConnect
    //  ===========================================================================================
    public int get_TypeConnect(){
        // -1 when there is no connection, otherwise one of the Support connection-type constants.
        return _TypeConnect;
    }
    //  ===========================================================================================
    //  Отправка данных через TCPClient
    //  ===========================================================================================
    public void writeTCP(byte command, byte[] data){
        // Builds the framed message for a command and payload; an open _TCP is required.
        _TCP.writeMsg(ParcerProtocol.getQuery(command, data));
    }
    //  ===========================================================================================
    //  Загружаем список устройств доступных по локальной сети
    //  ===========================================================================================
    public void getDeviceList(){
        // A null socket shows up as NullPointerException and becomes a lost-connection error event
        // instead of a crash.
        try{
            _TCP.writeMsg(_Support.APP_Select_NetMap);
        }catch(NullPointerException npe){
            ErrorPacketTCPModel errorPacket = new ErrorPacketTCPModel();
            errorPacket.setMessage(getString(R.string.error_message_connectLost));

            eventBus.post(errorPacket);
        }
    }
    //  ===========================================================================================
    //  Запрос списка wifi сетей с котла
    //  ===========================================================================================
    public void getWifiNetworks(){
        // Connects to a fixed address and then sends the network-list request at once; startTCP
        // makes sure _TCP is set before the write.
        startTCP("192.168.4.1");

        _TCP.writeMsg(_Support.APP_Select_Wifi_Networks);
    }
    //  ===========================================================================================
    //  Подключение устройства к выбраной сети
    //  ===========================================================================================
    public void connectDeviceTo(String ssid, String password){
        // Builds the payload as SSID bytes, a comma, then password bytes each raised by one. For
        // SSID "ab" and password "xy" the payload is 'a','b',',','y','z'. A byte of 127 wraps to
        // -128 through the cast. getBytes uses the platform default charset.
        byte[] ssidArr = ssid.getBytes();
        byte[] pointArr = ",".getBytes();
        byte[] passArr = password.getBytes();

        //  Add 1 to every byte element for access point
        for (int i = 0; i < passArr.length; i ++)
            passArr[i] = (byte) (passArr[i] + 1);

        byte[] data = new byte[ssidArr.length + pointArr.length + passArr.length];

        System.arraycopy(ssidArr, 0, data, 0, ssidArr.length);
        System.arraycopy(pointArr, 0, data, ssidArr.length, pointArr.length);
        System.arraycopy(passArr, 0, data, ssidArr.length + pointArr.length, passArr.length);

        //  Log only the SSID, the password stays out of the log
        AppUtils.toLog("connectDeviceTo", ssidArr);
        // Framed with command 0xB4 through AppUtils.getQuery, not ParcerProtocol, and written to
        // the open socket.
        byte[] msg = AppUtils.getQuery((byte)0xB4, data);

        _TCP.writeMsg(msg);
    }

    public void connectToDeviceByWifi(){
        // Forwards only while a connection menu fragment has been created.
        if (menuConnectFragment != null)
            menuConnectFragment.connectToDeviceByWifi();
    }

    /**
     * Set when a new TCP connection opens; each path that closes the socket clears it again.
     */
    public void activateScreen(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void deactivateScreen(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    //  ===========================================================================================
}
