/*
 * Fetches the lists of regions, provinces and communes from the server as raw reply text. Each
 * method builds a small JSON body with the key "r", hands it to a Caller with method "region"
 * (and, for provinces and communes, a getTerreno value), then waits in a 10 ms loop until the
 * static respuestaServidorGeneralRegiones no longer holds "NC". The three methods share that one
 * static field, reset it at their start, and return whatever it holds at the end. Only the region
 * list is also cached, through SessionRegion.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class moduloRegion {
	
    private JSONObject jsonObjectRegiones;
    private JSONObject jsonObjectProvincias;
    private JSONObject jsonObjectComunas;
	
    Context context;
    
	/**
	 * Static, so every moduloRegion instance reads and writes the same value; "NC" marks that no
	 * reply has arrived yet. volatile makes a write from another thread visible to the polling
	 * loops below.
	 */
	static volatile String respuestaServidorGeneralRegiones = "NC";
	private Boolean InternetAvailable = false;

	private checkConnect detectconnection;
	private List jsonRegionesFinalSession;
    private SessionManager session;
    JSONObject jsonObjectSessionEnviar;
    private SessionRegion sessionRegion;

    /**
     * Reads the stored user details through SessionManager and copies "id" (as a long) and "hash"
     * (under the key "token") into jsonObjectSessionEnviar. If the stored details are not JSON or
     * lack a key, the JSONException is printed and the object stays partly or fully empty.
     */
    public moduloRegion(Context _context) {
    	this.context = _context;
    	session = new SessionManager(_context);
        sessionRegion = new SessionRegion(_context);
        jsonObjectSessionEnviar = new JSONObject();
        
        try {

            JSONObject jsonObjectSessionActual = new JSONObject(String.valueOf(session.getUserDetails()));
            try {
                jsonObjectSessionEnviar.accumulate("id", jsonObjectSessionActual.getLong("id"));
                jsonObjectSessionEnviar.accumulate("token", jsonObjectSessionActual.getString("hash"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }		
	}
    
    public String getRegiones(){
    	
        // Reset first so the wait loop below ends only on a fresh reply, not on one left by an
        // earlier call.
        respuestaServidorGeneralRegiones = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable==true){
            try {
                String jsonRegiones;

                jsonObjectRegiones = new JSONObject();
                try {
                    // Sends r = -1 instead of a region id; getProvincia and getComuna put their
                    // ids under the same key.
                    jsonObjectRegiones.accumulate("r", -1);			
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                jsonRegiones = jsonObjectRegiones.toString();

                Caller RegionServer = new Caller();
                RegionServer.method = "region";
                RegionServer.DataSesion = jsonRegiones;
                RegionServer.join();
                RegionServer.start();                

                // wait until the caller thread stores the server response
                while(respuestaServidorGeneralRegiones.equals("NC")) {
                    Thread.sleep(10);
                }

                // The cache is written only after the loop ends; if anything in the try throws,
                // the write is skipped, yet the method still returns whatever the field holds.
                sessionRegion.addRegionSession(context.getString(R.string.KEY_REGION), respuestaServidorGeneralRegiones);
                Log.d("region post data", respuestaServidorGeneralRegiones);

            } catch (Exception e) {
            }
        }else{
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
		// Offline, or after a swallowed exception before the reply arrived, this is still "NC".
		return respuestaServidorGeneralRegiones;
    }
	
	/**
	 * Same flow as getRegiones, with getTerreno set to "provinciasGuest" and the region id sent as
	 * the body, e.g. getProvincia(5) sends {"r":5}. Unlike getRegiones, the reply is returned
	 * without being stored in SessionRegion.
	 */
	public String getProvincia(long region){
		
		respuestaServidorGeneralRegiones = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable==true){
            try {
                
                String jsonRegiones;

                jsonObjectProvincias = new JSONObject();
                try {
                    jsonObjectProvincias.accumulate("r", region);			
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                jsonRegiones = jsonObjectProvincias.toString();

                Caller provinciaServer = new Caller();
                provinciaServer.method = "region";
                provinciaServer.getTerreno = "provinciasGuest";
                provinciaServer.DataSesion = jsonRegiones;
                provinciaServer.join();
                provinciaServer.start();
               

                while(respuestaServidorGeneralRegiones=="NC") {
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
		return respuestaServidorGeneralRegiones;

	}
    
    /**
     * Asks for the communes of one province: the province id also goes under "r" and getTerreno is
     * "comunasGuest", so getComuna(12) sends {"r":12} and returns the raw reply text, or "NC" when
     * offline.
     */
    public String getComuna(long provincia){
		respuestaServidorGeneralRegiones = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable==true){
            try {
                String jsonRegiones;

                jsonObjectComunas = new JSONObject();
                try {
                    jsonObjectComunas.accumulate("r", provincia);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                jsonRegiones = jsonObjectComunas.toString();

                Caller comunaServer = new Caller();
                comunaServer.method = "region";
                comunaServer.getTerreno = "comunasGuest";
                comunaServer.DataSesion = jsonRegiones;
                comunaServer.join();
                comunaServer.start();
                
                while(respuestaServidorGeneralRegiones=="NC") {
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
		return respuestaServidorGeneralRegiones;
    }
}
