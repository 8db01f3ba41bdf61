package tellafen.ale.fotoapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the login flag, hash and id in the "hashSesion" preferences file.
 */
public class SessionManager {

    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Sharedpref file name
    private static final String PREF_NAME = "hashSesion";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_HASH = "hash";
    public static final String KEY_ID = "id";
    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String hash, String id){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing hash and id in pref
        editor.putString(KEY_HASH, hash);
        editor.putString(KEY_ID, id);



        // commit changes
        editor.commit();
    }

    /**
     * Returns whether the user is logged in
     * */
    public boolean checkLogin(){
        // Check login status
        boolean status= false;
        if(this.isLoggedIn()){
            status = true;
        }
        return status;

    }



    /**
     * Get sesion data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // Both values are null when no session has been created.
        user.put(KEY_HASH, pref.getString(KEY_HASH, null));
        user.put(KEY_ID, pref.getString(KEY_ID, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // Clearing also drops the login flag, so isLoggedIn returns false afterwards.
        editor.commit();

        // Stops the app's service, if MainApp ever ran, before returning to the login screen.
        if (MainApp.self != null) MainApp.self.stopService();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, Login.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK only takes effect together with NEW_TASK, added below; the pair leaves Login
        // as the only activity in the task. NEW_TASK is also required when _context is not an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Staring Login Activity
        _context.startActivity(i);
    }

    // Check for login
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}
