/*
 * Launch screen that sends the user to login or to HomeActivity. With no stored user it opens
 * LoginusingActivity at once. Otherwise it puts the stored user on the application object and asks
 * UserManager for fresh details. The callback saves them and opens HomeActivity, or shows a
 * failure message. On API 16 and higher a shimmer animation plays while the request runs, and
 * onPause stops it.
 */
package com.dravaren.prediction;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.activities.LoginusingActivity;
import com.dravaren.prediction.customviews.Shimmer;
import com.dravaren.prediction.customviews.ShimmerTextView;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.managers.UserManager;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;

public class SplashScreenActivity extends Activity {
    private static final String TAG = SplashScreenActivity.class.getName();
    private Predictit predictit;
    private Shimmer shimmer;
    private TextView statusTextVeiw;
    private ShimmerTextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        setContentView(R.layout.activity_splash_screen);
        this.titleTv = (ShimmerTextView) findViewById(R.id.splash_shimmer_tv);
        this.statusTextVeiw = (TextView) findViewById(R.id.splash_status);
        this.statusTextVeiw.setText("connecting to server...");
        try {
            // The shimmer runs only on API 16 and higher; any failure starting it is printed and
            // ignored, so the login check still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.shimmer = new Shimmer();
                this.shimmer.start(this.titleTv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish() after starting login removes the splash from the back stack, so back does not
        // return here.
        if (!DbManager.getInstance().isUserExisting()) {
            Log.e(TAG, "no user logged in");
            Intent intent = new Intent(this, LoginusingActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        Log.i(TAG, "User already logged in");
        this.predictit = (Predictit) getApplicationContext();
        UserObject userObject = DbManager.getInstance().getCurrentUserDetails();
        // The stored user is set before the request so anything reading it meanwhile, such as
        // GCMIntentService.onRegistered, sees a non-null user.
        this.predictit.setUserObject(userObject);
        AsyncTaskCallBack asyncTaskCallBack = new AsynchTaskCallBack();
        // The refresh is keyed by the stored user's id.
        UserManager.getInstance().getUserDetails(this, asyncTaskCallBack, 1, userObject.getId());
    }

    @Override
    protected void onPause() {
        // Cancelling only a running animation avoids stopping a shimmer that was never started on
        // older APIs.
        if (this.shimmer != null && this.shimmer.isAnimating()) {
            this.shimmer.cancel();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.splash_screen, menu);
        return true;
    }

    /**
     * Receives the user-details result; the object overload saves it and moves on, the string
     * overload shows the message and still opens HomeActivity, and the page-loading overload does
     * nothing.
     */
    private class AsynchTaskCallBack implements AsyncTaskCallBack {
        @Override
        public void onFinish(int responseCode, Object data) {
            // Null data leaves the user on the splash with "Loading failed." and no retry.
            if (UtilValidate.isNotNull(data)) {
                // The cast assumes the request returns a UserObject; any other type throws here.
                UserObject object = (UserObject) data;
                if (UtilValidate.isNotNull(object)) {
                    SplashScreenActivity.this.predictit.setUserObject(object);
                    // Writing the fresh details back to the database means the next launch starts
                    // from these values.
                    DbManager.getInstance().updateUserTable(object);
                    Log.e(SplashScreenActivity.TAG, "Coins " + object.getCoins());
                    SplashScreenActivity.this.statusTextVeiw.setText("Loading finished.");
                    Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    SplashScreenActivity.this.startActivity(intent);
                    SplashScreenActivity.this.finish();
                    return;
                }
                SplashScreenActivity.this.statusTextVeiw.setText("Loading failed.");
                return;
            }
            SplashScreenActivity.this.statusTextVeiw.setText("Loading failed.");
        }

        @Override
        public void onFinish(int responseCode, Object data, boolean isToLoadNewPage) {
        }

        @Override
        public void onFinish(int responseCode, String msg) {
            // Even with only a message, the app proceeds to HomeActivity using the user loaded
            // from the database in onCreate.
            SplashScreenActivity.this.statusTextVeiw.setText(msg);
            Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
            SplashScreenActivity.this.startActivity(intent);
            SplashScreenActivity.this.finish();
        }
    }
}
