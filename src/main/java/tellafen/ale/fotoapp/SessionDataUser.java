package tellafen.ale.fotoapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps notifications as JSON strings keyed by id, in the same "tellafenNotif" preferences file that
 * SessionNotif uses.
 */
public class SessionDataUser {
    public static final String KEY_ID = "id";
    public static final String KEY_NOTIF = "hash";

    private static final String PREF_NAME = "tellafenNotif";
    // Shared Preferences
    SharedPreferences prefNotif;
    // Editor for Shared preferences
    SharedPreferences.Editor editorNotif;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionDataUser(Context context){
        this._context = context;
        prefNotif = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editorNotif = prefNotif.edit();
    }

    /**
     * Create notif session
     * */
    public void addNotifSession(String id, String jsonNotif){

        editorNotif.putString(id, jsonNotif);
        // commit changes
        editorNotif.commit();
    }


    public void deleteNotif (String id) {
        editorNotif.remove(id);
        // commit changes
        editorNotif.commit();
    }

    public JSONArray getNotif(){

        JSONArray allNotif = new JSONArray();

        Map<String, ?> keys = prefNotif.getAll();

        for(Map.Entry<String, ?> entry : keys.entrySet()){
            try {

                // Values that aren't valid JSON are skipped. The order follows getAll, not
                // insertion.
                allNotif.put(new JSONObject(entry.getValue().toString()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return allNotif;
    }

}
