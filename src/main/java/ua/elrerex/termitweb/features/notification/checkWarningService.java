/*
 * Background service that checks device statuses when notifications are enabled and the network is
 * available. It sends the stored login and the MD5 hash of the stored password to the status
 * service, then posts a notification for the first device whose status code is between 5 and 10 or
 * between 19 and 22. The service calls stopSelf right after queuing the request, and onDestroy
 * sets an alarm that starts it again five minutes later while notifications stay enabled, which
 * repeats the check. The request is answered asynchronously in setDataCallback, after stopSelf has
 * already been called.
 */
package ua.elrerex.termitweb.features.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.STR_Preference;
import ua.elrerex.termitweb.common.models.StatusDevicesModel;
import ua.elrerex.termitweb.common.network.rest.client.RetrofitClient;
import ua.elrerex.termitweb.common.network.rest.servises.StatusServise;
import ua.elrerex.termitweb.features.utils.AppUtils;
import ua.elrerex.termitweb.features.utils.Preferences;

public class checkWarningService extends Service {
    private Call<StatusDevicesModel> call;
    private StatusServise statusServise;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it runs only when started, for
        // example by the alarm's PendingIntent.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.toLog("checkWarningService", "start");
        checkWarning();
        stopSelf();//Зупинка сервіса после отримання данних
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so the alarm set in onDestroy is what restarts it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Preferences sharedPreferences = new Preferences(getApplicationContext());

        // The preference is read again here, so turning notifications off ends the loop the next
        // time the service is destroyed.
        if (sharedPreferences.getBoolNotification()) {//Чи включено нотифікацію
            //Встановлює таймер на перезапуск сервіса
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; 1000 * 60 * 5 = 300000 ms.
            alarm.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (1000 * 60 * 5),//Кожні 5 хв
                    PendingIntent.getService(this, 0, new Intent(this, checkWarningService.class), 0)
            );

            AppUtils.toLog("checkWarningService", "schedule");
        }
    }

    private void checkWarning() {
        Preferences sharedPreferences = new Preferences(getApplicationContext());

        // If either check fails, no request is sent, but onDestroy still reschedules while
        // notifications are on.
        if (AppUtils.isNetworkAvailable(this) && sharedPreferences.getBoolNotification()) {
            Support support = new Support();
            STR_Preference pref = support.getPreference(this);

            statusServise = RetrofitClient.makeService(StatusServise.class);
            call = statusServise.getStatus(pref.get_Login(), AppUtils.md5(pref.get_Password()));
            call.enqueue(setDataCallback);//Виклик OnFailure або OnResponse, після відповіді сервіса
        }
    }

    //Реакція на данні що прийшли з сервера
    Callback<StatusDevicesModel> setDataCallback = new Callback<StatusDevicesModel>() {
        @Override
        public void onResponse(Call<StatusDevicesModel> call, Response<StatusDevicesModel> response) {
            // A response with no body is ignored.
            if (response.body() != null) {
                AppUtils.toLog("Retrofit", "dataStanLoaded");

                List<StatusDevicesModel.StatusDevice> statusDevice = response.body().getStatusDevices();
                for (StatusDevicesModel.StatusDevice item : statusDevice) {
                    System.out.println("DEBUG: item = " + item.getDeviceName());
                    // The ranges are inclusive: status 7 or 20 produces a warning, while 11 or 18
                    // does not.
                    if ( (item.getDeviceSta() >= 5 && item.getDeviceSta() <= 10) || (item.getDeviceSta() >= 19 && item.getDeviceSta() <= 22)) {
                        String Status = item.getDeviceSerial()+" - "+ AppUtils.getStatus(getApplicationContext(),item.getDeviceSta());
                        NotificationManagerCompat notificationManager =
                                NotificationManagerCompat.from(getApplicationContext());
                        // Fixed id 1 means a new warning replaces the shown notification instead
                        // of adding a second one.
                        notificationManager.notify(1, AppUtils.getNotification(getApplicationContext(), Status));

                        AppUtils.toLog("Create", "notification");
                        // At most one device is reported per check.
                        break;
                    }
                }
            }
        }

        // Failures are dropped silently, and the next scheduled run tries again.
        @Override
        public void onFailure(Call<StatusDevicesModel> call, Throwable t) {
        }
    };
}
