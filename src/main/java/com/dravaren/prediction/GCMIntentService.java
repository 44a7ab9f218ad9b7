/*
 * Receives GCM push messages and turns them into a live-score broadcast and a custom-layout status
 * bar notification; it also forwards a new registration id to the server. For the match types it
 * parses the "match_details" JSON into a Fixture and stores it on the application object. It then
 * broadcasts LIVE_SCORE with the fixture and both scores, and finally calls
 * generateNotificationNew. That method builds the notification, and getNavigatingIntent fills in
 * its text and picks the screen it opens. All other message types skip parsing and get a
 * notification with no fixture.
 */
package com.dravaren.prediction;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.activities.PredictItNotificationActivity;
import com.dravaren.prediction.managers.GcmManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.util.Utils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
    public static final String LIVE_SCORE = "com.dravaren.prediction.LIVE_SCORE";
    /**
     * Cached application object, set lazily in onMessage and onRegistered; the cast assumes the
     * manifest's application class is Predictit.
     */
    private Predictit predictit;

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        if (this.predictit == null) {
            this.predictit = (Predictit) context.getApplicationContext();
        }
        Log.i("GCMBaseIntentService", "---------- onMessage -------------");
        // Any missing key gives null here; type, title and the content fields are all null-checked
        // further on.
        String title = intent.getExtras().getString("title");
        String content = intent.getExtras().getString("content");
        String type = intent.getExtras().getString("type");
        String content1 = intent.getExtras().getString("content1");
        String content2 = intent.getExtras().getString("content2");
        Log.i("GCMBaseIntentService", "type : " + type);
        // Only these three types, matched case-insensitively, go through parsing and broadcasting;
        // any other or null type falls through to the generic notification below.
        if (type != null && (type.equalsIgnoreCase("match_update") || type.equalsIgnoreCase("match_kickoff") || type.equalsIgnoreCase("match_finish"))) {
            try {
                Log.i("GCMBaseIntentService", "Sending broadcast.");
                intent.setAction(LIVE_SCORE);
                Intent broadCastIntent = new Intent();
                broadCastIntent.setAction(LIVE_SCORE);
                String details = intent.getExtras().getString("match_details");
                Log.i("GCMBaseIntentService", "details : " + details);
                Gson gson = new Gson();
                // Malformed JSON throws JsonSyntaxException; a null "match_details" makes Gson
                // return null, so the next line throws and the generic catch handles it, leaving
                // no broadcast and no notification.
                Fixture fixture = gson.fromJson(details, Fixture.class);
                ((Predictit) context.getApplicationContext()).setLiveScoreMatchNo(fixture.getMatch_no());
                ((Predictit) context.getApplicationContext()).setLiveMatch(fixture);
                // Fixture must be Parcelable to travel in the broadcast; otherwise the cast throws
                // and the generic catch ends the call.
                broadCastIntent.putExtra("fixture", (Parcelable) fixture);
                broadCastIntent.putExtra("team1", fixture.getTeam1_score());
                broadCastIntent.putExtra("team2", fixture.getTeam2_score());
                context.sendBroadcast(broadCastIntent);
                // For a kickoff the server's title and content are replaced: with team names "A"
                // and "B" the notification reads "Match Kickoff" / "A Vs B".
                if (!type.equalsIgnoreCase("match_update") && type.equalsIgnoreCase("match_kickoff")) {
                    title = "Match Kickoff";
                    content = fixture.getTeam1_name() + " Vs " + fixture.getTeam2_name();
                }
                Log.i("GCM", "title : " + title);
                Log.i("GCM", "content : " + content);
                // For update and finish messages with both title and content null, the broadcast
                // is still sent but no notification is shown; a kickoff always passes because its
                // title was just set.
                if (title != null || content != null) {
                    Log.i("GCMBaseIntentService", "type : " + type);
                    GcmManager.displayMessageOnScreen(context, title, content, content);
                    generateNotificationNew(context, fixture, type, title, content, content1, content2);
                    return;
                }
                return;
            } catch (JsonSyntaxException j) {
                Log.e("GCMBaseIntentService", "Exception occured while parsing details", j);
                return;
            } catch (Exception e) {
                Log.e("GCMBaseIntentService", "Exception occured while sending broadast", e);
                return;
            }
        }
        // Non-match messages pass a null fixture, so getNavigatingIntent uses its generic text
        // branch and opens plain HomeActivity.
        GcmManager.displayMessageOnScreen(context, title, content, content);
        generateNotificationNew(context, null, type, title, content, content1, content2);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        if (this.predictit == null) {
            this.predictit = (Predictit) context.getApplicationContext();
        }
        Log.i("GCMBaseIntentService", "---------- onRegistered -------------");
        Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
        // Requires a user object already on the application, which SplashScreenActivity loads from
        // the database before any registration can complete.
        Log.d("NAME", this.predictit.getUserObject().getFirst_name());
        // Sends the user's name, email, the new registration id, the device IMEI and the user id
        // together to GcmManager.
        GcmManager.getinstance().register(context, this.predictit.getUserObject().getFirst_name(), this.predictit.getUserObject().getEmail(), registrationId, Utils.getIMEINumber(context), this.predictit.getUserObject().getId());
    }

    @Override
    protected void onUnregistered(Context context, String arg1) {
    }

    private static void generateNotification(Context context, String title, String message, String imei, String type, Fixture fixture) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        Intent notificationIntent = new Intent(context, PredictItNotificationActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        notificationIntent.putExtra("name", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("imei", imei);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Log.i("GCMBaseIntentService", "Type : " + type);
        if (type != null && (type.equalsIgnoreCase("match_kickoff") || type.equalsIgnoreCase("match_update"))) {
            if (fixture != null) {
                notificationIntent.putExtra("fixture", (Parcelable) fixture);
            }
            notificationIntent.putExtra("type", type);
        }
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, notification);
    }

    /**
     * Order matters: the builder and custom view are created first, getNavigatingIntent writes
     * text into them and returns the target, then the target is wrapped in a back stack and
     * attached as the click action; any exception is printed and no notification appears.
     */
    private void generateNotificationNew(Context context, Fixture fixture, String type, String title, String content, String content1, String content2) {
        try {
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notifification_layout);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContent(contentView);
            mBuilder.setWhen(System.currentTimeMillis());
            // The LED blinks 300 ms on and 1000 ms off in the given color.
            mBuilder.setLights(Color.parseColor("#fec317"), 300, 1000);
            // This is overridden to true further down before getNotification().
            mBuilder.setAutoCancel(false);
            Intent resultIntent = getNavigatingIntent(context, type, fixture, contentView, title, content, content1, content2, mBuilder);
            // The back stack puts HomeActivity's declared parents under the target, so pressing
            // back from the opened screen lands in the app instead of leaving it.
            TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // With FLAG_UPDATE_CURRENT, extras from the newest intent replace those in an existing
            // PendingIntent with the same request code.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // On API 10 and below the builder also gets the content intent; on later versions only
            // the layout root's click handler below opens the target.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mBuilder.setContentIntent(resultPendingIntent);
            }
            contentView.setOnClickPendingIntent(R.id.notification_layout, resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uri.parse never returns null here, so this custom URI is always set. The setSound
            // call below then overrides it with the default notification sound.
            Uri customeUri = Uri.parse("android.resource://" + getPackageName() + "/2131034112");
            if (customeUri != null) {
                Log.i("GCMBaseIntentService", "customeUri has set");
                mBuilder.setSound(customeUri);
            } else {
                Log.i("GCMBaseIntentService", "customeUri is null");
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setAutoCancel(true);
            // A fixed id of 100 means each new push replaces the previous notification instead of
            // adding another.
            mNotificationManager.notify(100, mBuilder.getNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the screen to open and writes text as a side effect: on API 10 and below into the
     * builder's title and text, above that into the custom layout's views. The kickoff, update and
     * finish branches attach the fixture plus a "notification_status" extra only when a fixture
     * exists; every branch returns an intent for HomeActivity.
     */
    private Intent getNavigatingIntent(Context context, String type, Fixture fixture, RemoteViews contentView, String title, String content, String content1, String content2, NotificationCompat.Builder mBuilder) {
        Intent resultIntent;
        // Non-kickoff types are handled first; a kickoff skips to the branch at the end.
        if (type == null || !type.equalsIgnoreCase("match_kickoff")) {
            if (type != null && type.equalsIgnoreCase("match_update")) {
                if (fixture != null) {
                    resultIntent = new Intent(context, HomeActivity.class);
                    resultIntent.putExtra("notification_status", "match_update");
                    resultIntent.putExtra("fixture", (Parcelable) fixture);
                    contentView.setTextViewText(R.id.notification_title, title);
                    // Text is set only when both parts exist; content1 "x" and content2 "y" give
                    // the ticker "x y" and, on old APIs, the text "x y".
                    if (content1 != null && content2 != null) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            mBuilder.setContentTitle(title);
                            mBuilder.setContentText(content1 + " " + content2);
                        } else {
                            contentView.setTextViewText(R.id.notification_content, content1);
                            contentView.setTextViewText(R.id.notification_content_2, content2);
                        }
                        mBuilder.setTicker(content1 + " " + content2);
                    }
                    return resultIntent;
                }
                // An update without a fixture sets no text, so the layout keeps its default
                // contents.
                return new Intent(this, HomeActivity.class);
            } else if (type != null && type.equalsIgnoreCase("match_finish")) {
                if (fixture != null) {
                    resultIntent = new Intent(context, HomeActivity.class);
                    resultIntent.putExtra("fixture", (Parcelable) fixture);
                    resultIntent.putExtra("notification_status", "match_finish");
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mBuilder.setContentTitle(title);
                        mBuilder.setContentText(content);
                    } else {
                        contentView.setTextViewText(R.id.notification_title, title);
                        contentView.setTextViewText(R.id.notification_content, content);
                    }
                    // The ticker here comes from content1, not from the content shown in the body.
                    mBuilder.setTicker(content1);
                    return resultIntent;
                }
                // A finish without a fixture uses the same title fallback as the generic branch
                // but shows only content1.
                resultIntent = new Intent(context, HomeActivity.class);
                if (title != null) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mBuilder.setContentTitle(title);
                        mBuilder.setTicker(title);
                    } else {
                        contentView.setTextViewText(R.id.notification_title, title);
                    }
                    // The ticker is set on every API level, using the title or "PredictIt" when
                    // the title is null.
                    mBuilder.setTicker(title);
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mBuilder.setContentTitle("PredictIt");
                        mBuilder.setTicker("PredictIt");
                    } else {
                        contentView.setTextViewText(R.id.notification_title, "PredictIt");
                    }
                    mBuilder.setTicker("PredictIt");
                }
                if (content1 != null) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mBuilder.setContentText(content1);
                        return resultIntent;
                    }
                    contentView.setTextViewText(R.id.notification_content, content1);
                    return resultIntent;
                }
                return resultIntent;
            }
            // Generic branch: the title, or "PredictIt" when null, then content1, then content,
            // which overwrites content1 when both exist; content1 "a" with content "b" shows "b".
            resultIntent = new Intent(context, HomeActivity.class);
            if (title != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mBuilder.setContentTitle(title);
                    mBuilder.setTicker(title);
                } else {
                    contentView.setTextViewText(R.id.notification_title, title);
                }
                mBuilder.setTicker(title);
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mBuilder.setContentTitle("PredictIt");
                    mBuilder.setTicker("PredictIt");
                } else {
                    contentView.setTextViewText(R.id.notification_title, "PredictIt");
                }
                mBuilder.setTicker("PredictIt");
            }
            if (content1 != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mBuilder.setContentText(content1);
                } else {
                    contentView.setTextViewText(R.id.notification_content, content1);
                }
            }
            if (content == null) {
                return resultIntent;
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mBuilder.setContentText(content);
                return resultIntent;
            }
            contentView.setTextViewText(R.id.notification_content, content);
            return resultIntent;
        }
        // Kickoff with a fixture: title and content were already set in onMessage to "Match
        // Kickoff" and the two team names.
        if (fixture != null) {
            resultIntent = new Intent(context, HomeActivity.class);
            resultIntent.putExtra("fixture", (Parcelable) fixture);
            resultIntent.putExtra("notification_status", "match_kickoff");
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(content);
            } else {
                contentView.setTextViewText(R.id.notification_title, title);
                contentView.setTextViewText(R.id.notification_content, content);
            }
            mBuilder.setTicker(title);
            return resultIntent;
        }
        // A kickoff without a fixture sets no text at all.
        resultIntent = new Intent(this, HomeActivity.class);
        return resultIntent;
    }

    private String getTopActivityName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        Log.d("topActivity", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName());
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        componentInfo.getPackageName();
        return null;
    }
}
