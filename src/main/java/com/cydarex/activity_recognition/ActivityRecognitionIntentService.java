/*
 * Handles activity-recognition updates on the IntentService worker thread. Each update takes the
 * most probable activity and posts a notification showing its type, code and confidence. It then
 * runs the STILL-time counting, which may bind LocationUpdateService to request a push. When a
 * moving activity differs from the last stored code with confidence of at least 75, it stores the
 * new code. If a last longitude is also known, it sends the code through
 * ActivityRecognitionController, whose reply reaches setScreenData. The counters and the
 * notification id are static, so they carry over between instances of this service in the same
 * process.
 */
package com.cydarex.activity_recognition;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dbydx.framework.ui.IActionController;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.cydarex.Push;
import com.cydarex.R;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.ActivityRecognitionController;
import com.cydarex.pref.MySharedPreference;
import com.cydarex.services.LocationUpdateService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that receives ActivityRecognition updates. It receives
 * updates in the background, even if the main Activity is not visible.
 */
public class ActivityRecognitionIntentService extends IntentService implements IActionController {
    /**
     * Set at the start of each onHandleIntent; activityChanged reads it, so it must only run after
     * that assignment.
     */
    private SharedPreferences mPrefs;
    private String TAG = "ActivityRecognitionIntentService";
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSZ";
    /**
     * Date formatting utility for converting milliseconds to a date
     */
    private SimpleDateFormat mDateFormat;
    private static final String LOG_DELIMITER = ";;";
    /**
     * Counts qualifying STILL updates that came ten or more minutes after the previous one; it is
     * reset to 0 each time it triggers a bind at 7.
     */
    private static int tenCounter = 0;

    int test = 0;
    public ActivityRecognitionIntentService() {
        // Set the label for the service's background thread
        super("ActivityRecognitionIntentService");
    }


    /**
     * Called when a new activity detection update is available.
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        // This preference file holds only the previous activity code used to suppress repeated
        // sends.
        mPrefs = getApplicationContext().getSharedPreferences("com.example.android.activityrecognition.SHARED_PREFERENCES", MODE_PRIVATE);

        try {
            // The default date-time format is cast so its pattern can be replaced by the fixed one
            // below.
            mDateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        } catch (Exception e) {

            Log.e(TAG, "Exception is : " + e.toString());
        }

        // Set the date pattern
        mDateFormat.applyPattern(DATE_FORMAT_PATTERN);
        mDateFormat.applyLocalizedPattern(mDateFormat.toLocalizedPattern());


        // If the intent contains an update

        if (ActivityRecognitionResult.hasResult(intent)) {


            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            // Get the most probable activity from the list of activities in the update

            DetectedActivity mostProbableActivity = result.getMostProbableActivity();

            // Get the confidence % (probability)

            int confidence = mostProbableActivity.getConfidence();

            // Get the type. Types include IN_VEHICLE, ON_BICYCLE, ON_FOOT, STILL UNKNOWN and TILTING

            int activityType = mostProbableActivity.getType();
            // Yields 101–106 for the listed types (walking and running count as on foot) and -1
            // for any other type.
            int movingCode = getActivityCodeFromType(activityType);

            // e.g. type 0, code 101 and confidence 80 show as "activity type : 0 101 80".
            sendNotification("activity type : "+activityType+" "+movingCode+" "+confidence);

            // Runs on every update before the moving check, so STILL results reach it at any
            // confidence down to its own threshold of 50.
            DetectWalkFromVehicle(activityType,confidence);

            // For example, IN_VEHICLE (code 101) at 80 with 103 stored passes and is sent, while a
            // second 101 at 90 is dropped because the code did not change.
            if (isMoving(activityType) && activityChanged(movingCode) && confidence >= 75) {

                stillCounter=0;
                SharedPreferences.Editor editor = mPrefs.edit();
                // The code is stored even when no longitude is known and nothing is sent, so the
                // same activity will not trigger again until it changes.
                editor.putInt("com.example.android.activityrecognition.KEY_PREVIOUS_ACTIVITY_TYPE", movingCode);
                editor.commit();
                // A longitude of 0, the default when none is stored, is treated as no known
                // location.
                float longt = MySharedPreference.getFloat("old_loaction_longitude", 0, this);
                if (longt != 0.0) {
                    LocationUpdateService.writeLog("Activity Recognition : sending to server -  Name of Activity : "
                            + getNameFromType(activityType)
                            + "confidence : " + confidence);
                    sendingActivityRecognition(movingCode);
                }

            }

        }
    }

    private PendingIntent getContentIntent() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
       // Opens the system location settings; request code 0 with FLAG_UPDATE_CURRENT makes every
       // notification share one PendingIntent.
       return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private boolean activityChanged(int currentType) {

        // The default 0 matches no code (101 to 106 or -1), so the first moving result always
        // counts as changed.
        int previousType = mPrefs.getInt("com.example.android.activityrecognition.KEY_PREVIOUS_ACTIVITY_TYPE", 0);
        return previousType != currentType;

    }

    /**
     * Only STILL, UNKNOWN and TILTING fall through to false; every other type, including WALKING,
     * RUNNING and unlisted types, counts as moving.
     */
    private boolean isMoving(int currentType) {

        switch (currentType) {

            case DetectedActivity.STILL:

            case DetectedActivity.UNKNOWN:

            case DetectedActivity.TILTING:


               return false;

        }

        return true;

    }

    /**
     * Written by the worker thread in getStatus and read after it has joined.
     */
    JSONObject jsonObject = null;

    /**
     * Runs getJson on a separate thread and blocks until it finishes, then reads "status" from the
     * shared field. It returns null when there was no JSON or no such key.
     */
    String getStatus(final String url) {
        String result = null;


        Thread t = new Thread(new Runnable() {
            public void run() {
                jsonObject = getJson(url);


            }
        });
        t.start();
        try {
            // If interrupted, the stack trace is printed and the field is read anyway, possibly
            // still holding an earlier result.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            result = jsonObject.getString("status");
        } catch (Exception ex) {
            result = null;
        }


        return result;
    }

    /**
     * Sends a GET and parses the body as JSON only on status 200; any other status, any exception
     * or an unparsable body yields null.
     */
    JSONObject getJson(String url) {
        // HTTP Get
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Content-Type", "application/json");

        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops line breaks, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                jsonObject = new JSONObject(builder.toString());
                inputStream.close();

            } else {
                Log.e("Activity Recognitation", "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // closes the connection, and its stream, on every path
            client.getConnectionManager().shutdown();
        }
        return jsonObject;
    }

    /**
     * Gives the lower-case name used in the send log; WALKING, RUNNING and unlisted types come out
     * as "unknown".
     */
    private String getNameFromType(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.UNKNOWN:
                return "unknown";
            case DetectedActivity.TILTING:
                return "tilting";
        }
        return "unknown";
    }

    /**
     * WALKING, RUNNING and ON_FOOT share 103, so a switch between them is not seen as an activity
     * change.
     */
    private int getActivityCodeFromType(int activityType) {
        final int DRIVE_CODE = 101;
        final int CYCLE_CODE = 102;
        final int RUN_CODE = 103;
        final int STILL_CODE = 104;
        final int OTHER_CODE = 105;
        final int UNKNOWN_CODE = 106;
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return DRIVE_CODE;
            case DetectedActivity.ON_BICYCLE:
                return CYCLE_CODE;
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
            case DetectedActivity.ON_FOOT:
                return RUN_CODE;
            case DetectedActivity.STILL:
                return STILL_CODE;
            case DetectedActivity.UNKNOWN:
                return UNKNOWN_CODE;
            case DetectedActivity.TILTING:
                return OTHER_CODE;
        }
        return -1;
    }

/* ================ Sending movement status to server =================*/

    private void sendingActivityRecognition(int recognitionCode) {

        // Credentials come from stored preferences and default to "" when absent.
        RequestActivityRecog requestActivityRecog = new RequestActivityRecog();
        requestActivityRecog.setMovingCode(recognitionCode);
        requestActivityRecog.setUserName(MySharedPreference.getString("email_id", "", getApplicationContext()));
        requestActivityRecog.setTrackingKey(MySharedPreference.getString("tracking_key","",getApplicationContext()));
        requestActivityRecog.setToken(MySharedPreference.getString("app_token","",getApplicationContext()));
        requestActivityRecog.setPassword(MySharedPreference.getString("user_password","",getApplicationContext()));
        long _hitTime = System.currentTimeMillis();
        // This service is passed as the IActionController, the interface whose setScreenData
        // receives the reply.
        ActivityRecognitionController activityRecognitionController = new ActivityRecognitionController(this, EventType.ACTIVITY_RECOG);
        activityRecognitionController.setHitTime(_hitTime);
        activityRecognitionController.requestService(requestActivityRecog);

    }

    @Override
    public void setScreenData(Object screenData, int event, long time) {
        // The status is only logged; a MyError (no connection, no answer) is logged as it is.
        if (!(screenData instanceof ResponseActivityRecog)) {
            Log.e(TAG, "Response is : " + screenData);
            return;
        }
        ResponseActivityRecog responseNotification = (ResponseActivityRecog) screenData;

        Log.e(TAG, "Response is : " + responseNotification.status);

    }

    /**
     * A service has no Activity to return.
     */
    @Override
    public Activity getMyActivityReference() {

        return null;
    }
    /**
     * Incremented after each notify, so every notification gets a new id and none replaces an
     * earlier one.
     */
    static int notificationPosID = 0;
    private void sendNotification(String comments) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext());
        // Setting Title and Text.
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(comments)
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(getContentIntent());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationPosID, builder.build());
        notificationPosID++;
    }

    /**
     * Reset when a moving activity is accepted for sending.
     */
    private static int stillCounter=0;
    /**
     * Counts qualifying STILL updates that came less than ten minutes after the previous one; it
     * triggers a bind at 43.
     */
    private static int oneCounter=0;


    /**
     * Acts only on STILL results with confidence of at least 50 while the interval preference is
     * "Movement Interval". The gap is the elapsed time in whole minutes: 10:55 to 11:05 gives 10.
     * On the first call old_time defaults to now, giving 0.
     */
    private void DetectWalkFromVehicle(int activitType, int confidence) {
        int ACTIVITY_CONFIDENCE = 50;
        if (activitType == DetectedActivity.STILL && confidence >= ACTIVITY_CONFIDENCE
                && MySharedPreference.getString("current_custom_min_time","",getApplicationContext()).equalsIgnoreCase("Movement Interval")) {

            // With no stored time, the default is now, so the first gap is 0 and counts as short.
            long old_time = MySharedPreference.getLong("still_last_time",new Date().getTime() ,getApplicationContext());

            long current_time = new Date().getTime();

            // Flooring both times to whole minutes before subtracting means 10:55:59 to 11:05:00
            // still counts as 10.
            long dateOne = old_time / 60000;
            long dateTwo = current_time / 60000;

            // The check comes before the increment. Starting from 0, the first bind therefore
            // happens on the eighth long-gap update, and later binds on every seventh, since the
            // counter restarts at 1.
            if(dateTwo-dateOne >= 10){
                LocationUpdateService.writeLog("DetectWalkFromVehicle - tenCounter : "+tenCounter);
                if (tenCounter == 7) {
                        LocationUpdateService.writeLog("DetectWalkFromVehicle : sending location to server - tenCounter : "+tenCounter);
                Intent intent = new Intent(this, LocationUpdateService.class);
                getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                tenCounter = 0;
            }
            tenCounter++;
            }else {
                LocationUpdateService.writeLog("DetectWalkFromVehicle - oneCounter : "+oneCounter);
                // By the same order, the first bind happens on the forty-fourth short-gap update
                // and later ones on every forty-third.
                if (oneCounter == 43) {
                        LocationUpdateService.writeLog("DetectWalkFromVehicle : sending location to server - oneCounter : "+oneCounter);
                Intent intent = new Intent(this, LocationUpdateService.class);
                getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                oneCounter = 0;
            }
            oneCounter++;
            }
            // Saved after every qualifying STILL update, so the gap measures time between
            // consecutive such updates.
            MySharedPreference.putLong("still_last_time",new Date().getTime(),getApplicationContext());
        }
    }

    /**
     * Each bind asks the location service for one push and unbinds once it reports back. Both go
     * through the application context, which outlives this service.
     */
    private ServiceConnection connection = new ServiceConnection() {


        @Override
        public void onServiceDisconnected(ComponentName name) {
             }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // This cast requires the bound service to return its BinderClass.
            LocationUpdateService.BinderClass binderClass = (LocationUpdateService.BinderClass) service;
            LocationUpdateService locationUpdateService = binderClass.getBind();

            // Unbinding happens in the push callback, so each bind stays open until the location
            // service reports back.
            locationUpdateService.onPush(new Push() {

                @Override
                public void onGetPush() {

                    getApplicationContext().unbindService(connection);

                }
            }, 1);

        }
    };

}
