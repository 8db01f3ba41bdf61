/*
 * Fetches the status of one tracked item for the signed-in user. The constructor copies the stored
 * id and hash into jsonObjectSessionEnviar. getDetail sends that object, action 1 and the track id
 * through a Caller with method "tracking", waits in a 10 ms loop until the static
 * respuestaServidorGeneralTracking leaves "NC", and reads "status" from the reply.
 */
package tellafen.ale.fotoapp;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class modulo_tracking {
	
	Context context;
	
    private SessionManager session;
    
    JSONObject jsonObjectSessionEnviar;

    private Boolean InternetAvailable = false;

    private checkConnect detectconnection;
	
	static volatile String respuestaServidorGeneralTracking = "NC";

 
	public modulo_tracking(Context _context) {
		this.context = _context;
		session = new SessionManager(_context);
		// Built once here, so a login or logout after this instance exists does not change the
		// session sent by later getDetail calls.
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

	/**
	 * Returns "status" only when the reply's "e" is 1: {"e":1,"status":3} gives 3, while {"e":0}
	 * gives 0. Being offline, any swallowed exception and a malformed reply also give 0, so a real
	 * status of 0 cannot be told apart from a failure.
	 */
	public int getDetail(long id_track){
        
        respuestaServidorGeneralTracking = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        int estado_tracking = 0;
        if(InternetAvailable==true){
            try {
                String tracking;

                JSONObject jsonGetTracking = new JSONObject();
                try {
                    jsonGetTracking.accumulate("a", 1);
                    jsonGetTracking.accumulate("session", jsonObjectSessionEnviar);
                    jsonGetTracking.accumulate("track_id", id_track);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                tracking = jsonGetTracking.toString();

                Caller TrackingServer = new Caller();
                TrackingServer.method = "tracking";
                TrackingServer.DataSesion = tracking;
                TrackingServer.join();
                TrackingServer.start();

                while(respuestaServidorGeneralTracking=="NC") {
                    Thread.sleep(10);
                }

                // The reply text is parsed twice, once for "e" and once for "status"; a missing
                // "status" throws and falls into the empty catch, leaving 0.
                if(new JSONObject(respuestaServidorGeneralTracking).getInt("e")==1){				
                	estado_tracking = new JSONObject(respuestaServidorGeneralTracking).getInt("status");
				}

            } catch (Exception e) {
            }
        }else{
            checkConnect.avisar(context, "su equipo no tiene internet");
        }

        return estado_tracking;
    }

	 
    

}
