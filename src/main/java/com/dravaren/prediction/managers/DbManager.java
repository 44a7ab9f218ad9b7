/*
 * Gives callers one entry point for local user storage by forwarding each call to one of two DAO
 * singletons: CurrentlyLoggedUserDAO for the logged-in session row and UserDAO for stored user
 * profiles. Apart from the lazily created instance, no state is kept here, so every result comes
 * straight from the DAOs.
 */
package com.dravaren.prediction.managers;

import com.dravaren.prediction.dao.CurrentlyLoggedUserDAO;
import com.dravaren.prediction.dao.UserDAO;
import com.dravaren.prediction.models.UserObject;

import java.util.HashMap;

public class DbManager {

    private static final String TAG = DbManager.class.getSimpleName();

    private static DbManager instance = null;

    /**
     * Created on the first call and reused afterwards; the null check has no locking.
     */
    public static DbManager getInstance() {

        if (null == instance)
            instance = new DbManager();

        return instance;
    }

    public boolean isUserExisting() {

        return CurrentlyLoggedUserDAO.getInstance().isAnyUserInCurrentTable();
    }

    public void insertIntoCurrentUser(String user_id, String fbid) {

        CurrentlyLoggedUserDAO.getInstance().insertCurrentlyLoggedUserDetails(user_id, fbid);
    }

    public void insertIntoUserTable(UserObject userObject) {

        UserDAO.getInstance().insertUserDetails(userObject);
    }

    /**
     * The two updateUserTable overloads differ in scope. This one changes only the cover image of
     * the row matched by fbid, while the other passes a whole UserObject.
     */
    public void updateUserTable(String coverimage, String fbid){
        UserDAO.getInstance().UpdateCoverimage(coverimage, fbid);
    }

    public void updateUserTable(UserObject userObject){
        UserDAO.getInstance().UpdateUser(userObject);
    }

    public String getUserSessionId() {

        return CurrentlyLoggedUserDAO.getInstance().getSessionId();
    }

    public HashMap<String, String> getUserDetails(int userid){
        return UserDAO.getInstance().getUserDetails(userid);
    }

    public HashMap<String, String> getCurrentUserDetailsfromCurrentlyLoggedUser() {
        return CurrentlyLoggedUserDAO.getInstance().getCurrentUserDetails();
    }

    public UserObject getCurrentUserDetails() {
        return UserDAO.getInstance().getUserDetails();
    }
}
