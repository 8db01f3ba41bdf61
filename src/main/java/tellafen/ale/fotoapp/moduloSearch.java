/*
 * Runs a text search against the server: a body {"a":10,"q":text} goes out through a Caller with
 * method "album" and opcionAlbum "search", and the code waits, checking every 10 ms, until the
 * static respuestaServidorSearchGeneral is no longer "NC". searchAll also runs a user search
 * through moduloAmigos and joins both replies into one object; getHashtag returns only the album
 * reply text. Both show a notice through checkConnect.avisar when there is no connection.
 */
package tellafen.ale.fotoapp;

import android.content.Context;

import de.tavendo.autobahn.WebSocketConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class moduloSearch {
    private JSONObject jsonNotif;
    private static final String TAG = "websocket";
    Context context;
    private SessionManager session;
    private moduloAmigos modAmigos;
    
    private Boolean InternetAvailable = false;

    /**
     * Static, so it is shared by all moduloSearch instances; volatile lets the polling loops see a
     * value written from another thread.
     */
    static volatile String respuestaServidorSearchGeneral = "NC";

	private checkConnect detectconnection;
	private final WebSocketConnection mConnection = new WebSocketConnection();

 	JSONObject jsonObjectSessionEnviar;

    /**
     * collectionItemSearch is replaced with an empty array at the start of each searchAll;
     * itemsSearch keeps the last searchAll result and is static as well.
     */
    static JSONArray collectionItemSearch;
    static JSONObject itemsSearch;

	public moduloSearch(Context _context) {
		this.context = _context;
		session = new SessionManager(_context);
		// The moduloAmigos built with the same context supplies the "users" half of searchAll.
		modAmigos = new moduloAmigos(_context);
	}
    
    /**
     * The result has two keys: "hashtag" from the album search reply and "users" from
     * BuscaAmigoCall(1, itemSearch, 1). Searches of one module run one at a time, since the reply
     * field and itemsSearch are shared; the search screen calls it from a thread per keystroke.
     */
    public synchronized JSONObject searchAll(String itemSearch) throws JSONException {

        collectionItemSearch = new JSONArray();
       
        // Reset before sending so the wait below cannot end on a reply from an earlier search.
        respuestaServidorSearchGeneral = "NC";

        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();

        if(InternetAvailable==true){

            try {
                JSONObject jsonObjectSession;
                
                jsonObjectSession = new JSONObject();
                
                try {
                    jsonObjectSession.accumulate("a", 10);
                    jsonObjectSession.accumulate("q", itemSearch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               
                String json = jsonObjectSession.toString();

                Caller SearchServer = new Caller();
                SearchServer.method = "album";
                SearchServer.opcionAlbum = "search";
                SearchServer.DataSesion = json;
                SearchServer.join();
                SearchServer.start();
                
                try {
                    while(respuestaServidorSearchGeneral=="NC") {
                        Thread.sleep(10);
                    }
                } catch(Exception e) {
                }
            } catch (Exception e) {
            }
            // These lines run even when the try above threw. If the field still holds "NC", new
            // JSONObject("NC") throws JSONException, which leaves searchAll through its throws
            // clause instead of returning a partial result; the same happens when either reply is
            // not JSON object text.
            itemsSearch = new JSONObject();

            itemsSearch.accumulate("hashtag", new JSONObject(respuestaServidorSearchGeneral));
            // Each key is set once on a fresh object, giving {"hashtag":{album
            // reply},"users":{friend search reply}}.
            itemsSearch.accumulate("users", new JSONObject(modAmigos.BuscaAmigoCall(1, itemSearch, 1)));

		}else{
	        // Offline the result is empty, with neither key.
	        itemsSearch = new JSONObject();
	        checkConnect.avisar(context, "su equipo no tiene internet");
	    }
        
		return itemsSearch;
    }

    /**
     * Same request as searchAll, marked "search" so Caller fills the field polled here. Returns the
     * raw reply text, or "NC" when offline.
     */
    public String getHashtag(String hashtag) {
    	
        respuestaServidorSearchGeneral = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable==true){
            try {
                JSONObject jsonObjectSession;
                
                jsonObjectSession = new JSONObject();
                
                try {
                    jsonObjectSession.accumulate("a", 10);
                    jsonObjectSession.accumulate("q", hashtag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = jsonObjectSession.toString();
                Caller SearchServer = new Caller();
                SearchServer.method = "album";
                SearchServer.opcionAlbum = "search";
                SearchServer.DataSesion = json;
                SearchServer.join();
                SearchServer.start();
                while(respuestaServidorSearchGeneral=="NC") {
                    try {
                        Thread.sleep(10);
                    } catch(Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }else{
	        checkConnect.avisar(context, "su equipo no tiene internet");
	    }
		return respuestaServidorSearchGeneral;
    }
}
