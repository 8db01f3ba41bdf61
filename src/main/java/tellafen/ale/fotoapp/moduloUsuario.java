/*
 * Handles the account side of the app: email login, social-network login, password recovery,
 * logout, a session check, and the device position. Each server call builds a JSON body whose "a"
 * field picks the action (1 login, 3 session check, 4 logout, 5 social login, 6 password
 * recovery), sends it through a Caller with method "usuario", and then polls the static
 * respuestaServidorUserGeneral until it is no longer "NC". Replies carry a result code under "e".
 * On a successful login, the SessionManager store is cleared and then refilled with the returned
 * token and id. getLocation keeps the geo field updated through a location listener.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocketConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class moduloUsuario {
	
    private JSONObject jsonNotif;
	private checkConnect detectconnection;
    private static final String TAG = "websocket";
	Context context;
	private SessionManager session;
    JSONObject jsonObjectSessionEnviar;
    private funciones_generales funciones = new funciones_generales();

    private LocationManager locManager;
    private LocationListener locListener;

    /**
     * Static and shared by every instance and every method here; each request resets it to "NC"
     * before sending, so two requests in flight at once would read the same field.
     */
    static volatile String respuestaServidorUserGeneral = "NC";    	 		
	
	private Boolean InternetAvailable = false;
	
	/**
	 * Holds "lat" and "longi"; it starts at 0,0 and is replaced by a new object, not edited,
	 * whenever a new position arrives.
	 */
	public JSONObject geo = new JSONObject();

	private final WebSocketConnection mConnection = new WebSocketConnection();
	Notification_service notifServ = new Notification_service();

	
	public moduloUsuario(Context _context) {
		this.context = _context;
		session = new SessionManager(_context);       
		
		this.geo = new JSONObject();
		try {
			geo.accumulate("lat", 0);
			geo.accumulate("longi", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
       	
	}
	
	/**
	 * Returns geo, filled from the last known fix of the best enabled provider (fine accuracy, low
	 * power) when one exists, otherwise left at its previous value. The listener registered here
	 * later swaps in a new geo object, so an object already returned to a caller does not change;
	 * call again to read a newer position.
	 */
	public JSONObject getLocation(){                                                                                                                                                                                                                                                                               
		
		try {
			
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_FINE);
			crit.setPowerRequirement(Criteria.POWER_LOW);

			locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			// With enabledOnly set to true, getBestProvider returns null when no provider is
			// enabled, and isProviderEnabled(null) throws IllegalArgumentException, which lands in
			// the catch below.
			if (locManager.isProviderEnabled(locManager.getBestProvider(crit, true))) {
				if (locManager.getLastKnownLocation(locManager.getBestProvider(crit, true)) != null) {
					Location loc = locManager.getLastKnownLocation(locManager.getBestProvider(crit, true));
					this.geo = new JSONObject();
					try {
						geo.accumulate("lat", loc.getLatitude());
						geo.accumulate("longi", loc.getLongitude());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}
				
			// A later call replaces this instance's listener instead of adding one more.
			if (locListener != null) locManager.removeUpdates(locListener);
			locListener = new LocationListener() {
	            public void onLocationChanged(Location location) {
	            	moduloUsuario.this.geo = new JSONObject();
    				try {
    					geo.accumulate("lat", location.getLatitude());
    					geo.accumulate("longi", location.getLongitude());
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
	            }
	            public void onProviderDisabled(String provider){
	            }
	            public void onProviderEnabled(String provider){
	            }
	            public void onStatusChanged(String provider, int status, Bundle extras){

	            }
	        };

	        // minTime is in milliseconds, so 10000000 ms is about 2.8 hours, and 100 m is the
	        // minimum distance between updates. This overload delivers callbacks on the calling
	        // thread's Looper, so the caller must run on a thread that has one.
	        locManager.requestLocationUpdates(locManager.getBestProvider(crit, true), 10000000, 100f, locListener);
	        
		} catch (IllegalArgumentException e) {
			// no location provider available: fall back to 0,0
			moduloUsuario.this.geo = new JSONObject();
			try {
				geo.accumulate("lat", 0);
				geo.accumulate("longi", 0);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	    return(this.geo);
	}
		
	/**
	 * Sends {"a":1,"email":user,"password":Pass} and returns true only when the reply's "e" is 1.
	 * The Toasts shown for other codes need a thread with a Looper. Any exception, including a
	 * reply that is not JSON or lacks "e", is swallowed and gives false.
	 */
	public boolean Login(String user, String Pass){
		
		respuestaServidorUserGeneral = "NC";
		boolean entraLogin = false;
		detectconnection = new checkConnect(context);
		InternetAvailable = detectconnection.InternetConnecting();
		if(InternetAvailable==true){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.accumulate("a", 1);
				jsonObject.accumulate("email", user);
				jsonObject.accumulate("password", Pass);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Login
			try {
				Caller generalCaller = new Caller();
				  generalCaller.method = "usuario";
				  generalCaller.DataSesion = jsonObject.toString();
				  generalCaller.join();
				  generalCaller.start();
				  try {
					  while(respuestaServidorUserGeneral=="NC") {
						  Thread.sleep(10);
					  }
				  } catch(Exception e) {
				  }
				JSONObject jsonObject1 = new JSONObject(respuestaServidorUserGeneral);
				String respuesta = jsonObject1.getString("e");			
				// Codes: 1 success, 0 wrong password, -1 wrong email, -2 server-side problem, and
				// anything else gets the generic message. For example, {"e":0} shows "Contraseña
				// incorrecta" and returns false.
				if(Integer.parseInt(respuesta)==1){				
					JSONObject userHash = jsonObject1.getJSONObject("session");
					// Clearing and committing first removes every key left by an earlier account
					// before createLoginSession writes the new token and id. If "session" were
					// missing, getJSONObject would have thrown before this point, leaving the
					// stored session untouched.
					session.editor.clear();
					session.editor.commit();
					session.createLoginSession(userHash.getString("token"), userHash.getString("id"));
					entraLogin = true;
				}else if (Integer.parseInt(respuesta)==0) {
					Toast.makeText(context, "Contraseña incorrecta", Toast.LENGTH_SHORT).show();
					entraLogin = false;
				}else if (Integer.parseInt(respuesta)==-1) {
					Toast.makeText(context, "El email es incorrecto", Toast.LENGTH_SHORT).show();
					entraLogin = false;
				}else if (Integer.parseInt(respuesta)==-2) {
					Toast.makeText(context, "Ups! tenemos un problema interno",Toast.LENGTH_SHORT).show();
					entraLogin = false;
				}else{
					Toast.makeText(context, "Error al iniciar sesion", Toast.LENGTH_SHORT).show();
					entraLogin = false;
				} 
			} catch (Exception e) {
			}
		}else{
			checkConnect.avisar(context, "su equipo no tiene internet");
		}
		return entraLogin;
	}
	
	/**
	 * Reports the stored session, the given GPS object and the device type, OS version and model
	 * with action 3, and returns the raw reply text. Unlike the other requests, it does not check
	 * connectivity first, and it polls every 100 ms instead of 10.
	 */
	public String checkSession(JSONObject gpsJson){
		respuestaServidorUserGeneral = "NC";
		
		JSONObject jsonDevice = new JSONObject();
		JSONObject jsonObjectSessionEnviar = new JSONObject();
		JSONObject jsonObjectSession = new JSONObject();
		
		try {

            // If the stored details are not JSON or lack "id" or "hash", the exception skips
            // everything after it in this block, so the body sent can have fewer keys, down to {}.
            JSONObject jsonObjectSessionActual = new JSONObject(String.valueOf(session.getUserDetails()));
            try {
                jsonObjectSessionEnviar.accumulate("id", jsonObjectSessionActual.getLong("id"));
                jsonObjectSessionEnviar.accumulate("token", jsonObjectSessionActual.getString("hash"));
        		
                jsonDevice.accumulate("type", "android");
                jsonDevice.accumulate("os", funciones.getDeviceVersion());
                jsonDevice.accumulate("model", funciones.getDeviceName());
        		
                jsonObjectSession.accumulate("a", 3);
                jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
				jsonObjectSession.accumulate("gps", gpsJson);
                jsonObjectSession.accumulate("device", jsonDevice);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		respuestaServidorUserGeneral = "NC";     
		try {      
			Caller RegisterServer = new Caller();
			RegisterServer.method = "usuario";
			RegisterServer.DataSesion = jsonObjectSession.toString();
			RegisterServer.join();
			RegisterServer.start();			
			 
			// An interruption while waiting is logged, and the method returns whatever the field
			// holds at that point, possibly "NC".
			while(respuestaServidorUserGeneral=="NC") {
				Thread.sleep(100);
			}
		           
		} catch (Exception e) {
			Log.d("servidor session error", e.toString());
		}
				
		return respuestaServidorUserGeneral;
		
		
	}
	
	/**
	 * Social-network login with action 5: sends the network type plus the email, id and token from
	 * that network, and returns true only when "e" is 1. There is no separate 0 case here, so
	 * {"e":0} shows the generic "Error al iniciar sesion".
	 */
	public boolean LoginRedSocial(String type, String email, String id, String token){
		
		respuestaServidorUserGeneral = "NC";
		boolean entraLogin = false;
		detectconnection = new checkConnect(context);
		InternetAvailable = detectconnection.InternetConnecting();
		if(InternetAvailable==true){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.accumulate("a", 5);
				jsonObject.accumulate("type", type);
				jsonObject.accumulate("email", email);
				jsonObject.accumulate("id", id);
				jsonObject.accumulate("token", token);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Login
			try {
				Caller generalCaller = new Caller();
				  generalCaller.method = "usuario";
				  generalCaller.DataSesion = jsonObject.toString();
				  generalCaller.join();
				  generalCaller.start();
				  try {
					  while(respuestaServidorUserGeneral=="NC") {
						  Thread.sleep(10);
					  }
				  } catch(Exception e) {
				  }
			} catch (Exception e) {
			}
			
			
			//parse json
			JSONObject jsonObject1;
			// Parsing sits outside the waiting block: if the wait ended early and the field still
			// holds "NC", new JSONObject("NC") throws JSONException, which is printed and leaves
			// the result false.
			try {
				jsonObject1 = new JSONObject(respuestaServidorUserGeneral);
						

				if(jsonObject1.getInt("e")==1){				
					JSONObject userHash = jsonObject1.getJSONObject("session");
					session.editor.clear();
					session.editor.commit();
					session.createLoginSession(userHash.getString("token"), userHash.getString("id"));
					entraLogin = true;
				}else if (jsonObject1.getInt("e")==-1) {
					Toast.makeText(context, "El email es incorrecto", Toast.LENGTH_SHORT).show();			
					entraLogin = false;
				}else if (jsonObject1.getInt("e")==-2) {
					Toast.makeText(context, "Ups! tenemos un problema interno",Toast.LENGTH_SHORT).show();		
					entraLogin = false;
				}else{					
					Toast.makeText(context, "Error al iniciar sesion", Toast.LENGTH_SHORT).show();
					entraLogin = false;
				}  
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
		}else{
			checkConnect.avisar(context, "su equipo no tiene internet");
		}
		return entraLogin;
	}
	
	// recordar pass
	public boolean forgot_password(String email){
		
		respuestaServidorUserGeneral = "NC";
		boolean recupero = false;
		detectconnection = new checkConnect(context);
		InternetAvailable = detectconnection.InternetConnecting();
    	if(InternetAvailable==true){
    		
    		
    		try {
    			JSONObject jsonObjectForgotPass = new JSONObject();
    			try {
    				jsonObjectForgotPass.accumulate("a", 6);
    				jsonObjectForgotPass.accumulate("email", email);
                    String json = jsonObjectForgotPass.toString();
                    
                    Caller ForgotServer = new Caller();
				  	ForgotServer.method = "usuario";
				  	ForgotServer.DataSesion = json;
				  	ForgotServer.join();
				  	ForgotServer.start();  
				  	while(respuestaServidorUserGeneral=="NC") {
				  		Thread.sleep(10);
				  	}
                    
				  	JSONObject jsonObject1 = new JSONObject(respuestaServidorUserGeneral);
				  	String respuesta = jsonObject1.getString("e");
				  	
				  	if(Integer.parseInt(respuesta)==1){				
				  		recupero = true;
				  	}else if (Integer.parseInt(respuesta)==0) {
				  		Toast.makeText(context, "Ups! tenemos un problema interno",Toast.LENGTH_SHORT).show();
				  		respuestaServidorUserGeneral = "NC";				  		
				  	}else{	
				  		respuestaServidorUserGeneral = "NC";
				  		Toast.makeText(context, "Error de conexion", Toast.LENGTH_SHORT).show();
				  	} 
				  	
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    		} catch (Exception e) {
    		}
    	}else{
    		checkConnect.avisar(context, "su equipo no tiene internet");
    	}
    	return recupero;
	}

	/**
	 * Logs out with action 4, sending the stored id and token. The local session is ended through
	 * session.logoutUser() only when the server answers with "e" 1; other answers leave it in
	 * place and show a Toast. Nothing is returned, so callers see the outcome only in the session
	 * state.
	 */
	public void cerrarSesion(){
        
		respuestaServidorUserGeneral = "NC";
		detectconnection = new checkConnect(context);
		InternetAvailable = detectconnection.InternetConnecting();
    	if(InternetAvailable==true){
    		
    		
    		try {
    			// Rebuilt on each call, so the request carries the session stored now rather than
    			// the one stored when the instance was made.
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
    			JSONObject jsonObjectCerrarSesion = new JSONObject();
    			try {
    				jsonObjectCerrarSesion.accumulate("a", 4);
    				jsonObjectCerrarSesion.accumulate("session", jsonObjectSessionEnviar);
                    String json = jsonObjectCerrarSesion.toString();
                    
                    Caller CerrarServer = new Caller();
				  	CerrarServer.method = "usuario";
				  	CerrarServer.DataSesion = json;
				  	CerrarServer.join();
				  	CerrarServer.start();  
				  	while(respuestaServidorUserGeneral=="NC") {
				  		Thread.sleep(10);
				  	}
                    
				  	JSONObject jsonObject1 = new JSONObject(respuestaServidorUserGeneral);
				  	String respuesta = jsonObject1.getString("e");
				  	
				  	if(Integer.parseInt(respuesta)==1){				
				  		session.logoutUser();
				  		Toast.makeText(context, "sesion cerrada", Toast.LENGTH_SHORT).show();
				  	}else if (Integer.parseInt(respuesta)==0) {
				  		Toast.makeText(context, "Ups! tenemos un problema interno",Toast.LENGTH_SHORT).show();
				  		respuestaServidorUserGeneral = "NC";				  		
				  	}else{	
				  		respuestaServidorUserGeneral = "NC";
				  		Toast.makeText(context, "Error de conexion", Toast.LENGTH_SHORT).show();
				  	} 
				  	
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    		} catch (Exception e) {
    		}
    	}else{
    		checkConnect.avisar(context, "su equipo no tiene internet");
    	}
		
	}

}
