package com.dravaren.prediction;

import android.app.Application;
import android.content.Context;

import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.UserObject;
import com.facebook.Session;

import java.util.List;

/**
 * The application object: holds the logged in user, the loaded fixture and prediction lists, the
 * live match and the Facebook session for every screen.
 */
public class Predictit extends Application {
    /**
     * Static so code without a context, such as DBHelper, can reach it. It stays null until
     * onCreate has run.
     */
    private static Context currentcontext;
    /**
     * Null until a login stores the user. FacebookLoginActivity sets it only after the server has
     * saved the player.
     */
    private UserObject userObject;
    /**
     * These lists, the live match and the session live only in memory and are gone when the
     * process ends.
     */
    private List<Fixture> fixtures;
    private List<Fixture> myPredictions;
    private Fixture liveMatch;
    private String liveScoreMatchNo;
    /**
     * Set as soon as the Facebook session opens, before the profile is read.
     */
    private Session fbSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // DBHelper takes its context from here, so it has to be set before the first database use.
        currentcontext = getApplicationContext();
    }

    public static Context getCurrentcontext() {
        return currentcontext;
    }

    public UserObject getUserObject() {
        return this.userObject;
    }

    public void setUserObject(UserObject userObject) {
        this.userObject = userObject;
    }

    public List<Fixture> getFixtures() {
        return this.fixtures;
    }

    public void setFixtures(List<Fixture> fixtures) {
        this.fixtures = fixtures;
    }

    public List<Fixture> getMyPredictions() {
        return this.myPredictions;
    }

    public void setMyPredictions(List<Fixture> myPredictions) {
        this.myPredictions = myPredictions;
    }

    public Fixture getLiveMatch() {
        return this.liveMatch;
    }

    public void setLiveMatch(Fixture liveMatch) {
        this.liveMatch = liveMatch;
    }

    public String getLiveScoreMatchNo() {
        return this.liveScoreMatchNo;
    }

    public void setLiveScoreMatchNo(String liveScoreMatchNo) {
        this.liveScoreMatchNo = liveScoreMatchNo;
    }

    public Session getFbSession() {
        return this.fbSession;
    }

    public void setFbSession(Session fbSession) {
        this.fbSession = fbSession;
    }
}
