package tellafen.ale.fotoapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores region JSON in the "tellafenRegion" preferences file under a caller-chosen key.
 */
public class SessionRegion {

    private static final String PREF_NAME = "tellafenRegion";
    // Shared Preferences
    SharedPreferences prefRegiones;
    // Editor for Shared preferences
    SharedPreferences.Editor editorRegion;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionRegion(Context context){
        this._context = context;
        prefRegiones = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editorRegion = prefRegiones.edit();

    }

    /**
     * Create Region session
     * */
    public void addRegionSession(String key, String jsonRegion){

        editorRegion.putString(key, jsonRegion);
        // commit changes
        editorRegion.commit();
    }

    public String getRegionSession(){
        // Only the key named by R.string.KEY_REGION is read, so callers must store under that key.
        // Returns null when it is absent.
        return prefRegiones.getString(_context.getString(R.string.KEY_REGION), null);
    }

}
