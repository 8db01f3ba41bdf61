/*
 * Stores notifications as JSON strings in SharedPreferences, one entry per id, and returns them
 * all as a JSONArray. Each write or removal commits at once through the editor made in the
 * constructor. The constructor logs how many entries already exist.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the same "tellafenNotif" file as SessionDataUser; its constructor keeps
 * existing entries.
 */
public class SessionNotif {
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
    public SessionNotif(Context context){
        this._context = context;
        prefNotif = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editorNotif = prefNotif.edit();
        Log.d("numero notif", String.valueOf(prefNotif.getAll().size()));

    }

    /**
     * Create notif session
     * */
    public void addNotifSession(String id, String jsonNotif){

        // Writing an id that already exists overwrites its entry.
        editorNotif.putString(id, jsonNotif);
        // commit changes
        editorNotif.commit();
    }


    public void deleteNotif (String id) {

        Log.d("notif borrada",id);

        editorNotif.remove(id);
        // commit changes
        editorNotif.commit();
    }

    /**
     * Each stored value is parsed as a JSON object. Values that fail to parse are skipped, and the
     * ids are dropped. The order follows the map's iteration, which is unspecified.
     */
    public JSONArray getNotif(){

        JSONArray allNotif = new JSONArray();

        Map<String, ?> keys = prefNotif.getAll();

        for(Map.Entry<String, ?> entry : keys.entrySet()){
            try {

                allNotif.put(new JSONObject(entry.getValue().toString()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return allNotif;
    }

}
