/*
 * Sends profile requests to the server and blocks the calling thread until a reply arrives in the
 * shared static field respuestaServidorGeneralPerfil. The constructor turns the stored user
 * details into a session object with id and token once, and every method except finPasos adds it
 * to its request. Each method resets the field to "NC", checks connectivity with checkConnect,
 * starts a Caller with method "perfil" and the request text, then waits on the field in 10 ms
 * sleeps. getPerfil copies the reply into Login.userApp, validarCodigo reduces it to a boolean,
 * and the rest return the reply text.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class moduloPerfil {
    Context context;
    /**
     * Static and volatile, so a reply written on another thread is visible to the waiting loops
     * here; every instance and every method shares this one slot.
     */
    static volatile String respuestaServidorGeneralPerfil="NC";
    private SessionManager session;
    private checkConnect  detectconnection;
    private Boolean InternetAvailable=false;
    JSONObject jsonObjectSessionEnviar;
    /**
     * If the stored details do not parse or lack id or hash, the session object stays empty or
     * partial and later requests still send it.
     */
    public moduloPerfil(Context _context){
        context=_context;
        session = new SessionManager(_context);
        jsonObjectSessionEnviar=new JSONObject();
        try {
            JSONObject jsonObjectSessionActual = new JSONObject(String.valueOf(session.getUserDetails()));
            try {

                jsonObjectSessionEnviar.accumulate("id", jsonObjectSessionActual.getLong("id"));
                jsonObjectSessionEnviar.accumulate("token",jsonObjectSessionActual.getString("hash"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"a":3,"session":...} and returns nothing; the outcome shows only through
     * Login.userApp or a toast.
     */
    public void getPerfil() {
        respuestaServidorGeneralPerfil="NC";
        detectconnection=new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable){
            try {
                String json="";
                JSONObject jsonObjectSession= new JSONObject();
                try {
                    jsonObjectSession.accumulate("a",3);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json=jsonObjectSession.toString();
                // method, DataSesion and posPerfil are assigned before start() so they are in
                // place when the thread begins.
                final Caller perfilServer=new Caller();
                perfilServer.method="perfil";
                perfilServer.DataSesion=json;
                perfilServer.posPerfil="perfilApp";
                perfilServer.join();
                perfilServer.start();

                // Sleeps 10 ms at a time with no time limit until the field stops referring to the
                // "NC" string; any exception in this block is swallowed and parsing below still
                // runs.
                while (respuestaServidorGeneralPerfil=="NC"){
                    try {Thread.sleep(10);} catch (Exception ne){}
                }

            } catch (Exception ex) {}

            try {
                // "e" is read with getString and then parseInt, so a reply carrying 1 as a number
                // or as the text "1" both count as success.
                JSONObject jsonObject= new JSONObject(respuestaServidorGeneralPerfil);
                String respuesta=jsonObject.getString("e");
                if(Integer.parseInt(respuesta)==1){
                    JSONObject userHash = jsonObject.getJSONObject("user");

                    Login.userApp.setUser_id(userHash.getLong("user_id"));
                    Login.userApp.setNombre(userHash.getString("nombre"));
                    // Every "_f" in the avatar URL becomes "_m", so "a_f.jpg" gives "a_m.jpg".
                    Login.userApp.setUrl_avatar(userHash.getString("avatar_url").replace("_f", "_m"));
                    Login.userApp.setUrl_fondo(userHash.getString("fondo_url"));
                    Login.userApp.setApellido(userHash.getString("apellido"));
                    Login.userApp.setUrl_fondo(userHash.getString("fondo_url"));
                    // sexo is read as a string and parsed, which accepts both a JSON number and a
                    // numeric string.
                    Login.userApp.setSexo(Integer.parseInt(userHash.getString("sexo")));
                    Login.userApp.setFecha_nac(userHash.getLong("fecha_nac"));
                    Login.userApp.setVerificado(userHash.getInt("verified"));

                    // The four counters come from the "sts" object keys pt, pr, fd and fw, each
                    // read as a long.
                    Login.userApp.setCant_postales(jsonObject.getJSONObject("sts").getLong("pt"));
                    Login.userApp.setCant_reenviadas(jsonObject.getJSONObject("sts").getLong("pr"));
                    Login.userApp.setCant_amigos(jsonObject.getJSONObject("sts").getLong("fd"));
                    Login.userApp.setCant_seguidores(jsonObject.getJSONObject("sts").getLong("fw"));

                }else if(Integer.parseInt(respuesta)==0){
                    // For e 0 and for any value other than 1, a toast is shown and the field is
                    // reset to "NC".
                    Toast.makeText(context,context.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                    respuestaServidorGeneralPerfil="NC";
                }
                else{
                    respuestaServidorGeneralPerfil="NC";
                    Toast.makeText(context,context.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{

            checkConnect.avisar(context, "su equipo no tiene internet");
        }
    }
    //funcion para obtener el perfil de otro usuario
   public String getPerfilAmigo(long idAmigo) {
        // Same request as getPerfil plus user_id. Returns the raw reply text, or "NC" when offline
        // or when the wait ends by an exception before a reply.
        respuestaServidorGeneralPerfil="NC";
        detectconnection=new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable){
            try {
                String json="";
                JSONObject jsonObjectSession= new JSONObject();
                try {
                    jsonObjectSession.accumulate("a",3);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("user_id",idAmigo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json=jsonObjectSession.toString();
                final Caller perfilServer=new Caller();
                perfilServer.method="perfil";
                perfilServer.DataSesion=json;
                perfilServer.posPerfil="perfilApp";
                perfilServer.join();
                perfilServer.start();

                while (respuestaServidorGeneralPerfil=="NC"){
                    try {Thread.sleep(10);} catch (Exception ne){}
                }
            } catch (Exception ex) {}
            Log.d("resultado Perfil: ",respuestaServidorGeneralPerfil);
        }else{
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
       return respuestaServidorGeneralPerfil;
    }
    //valida el codigo ingresado
    public boolean validarCodigo(String code){
        // Sends the code with "t":1 and "a":2 and returns true only when the reply's e is 1.
        // Replies with e 0, -1 or any other value each show a different toast. Offline, a failed
        // wait or an unparsable reply all give false.
        Boolean valido =false;
        respuestaServidorGeneralPerfil="NC";
        JSONObject jsonCodEnviar =new JSONObject();
        try {
            jsonCodEnviar.accumulate("session", jsonObjectSessionEnviar);
            jsonCodEnviar.accumulate("code", code);
            jsonCodEnviar.accumulate("t",1);
            jsonCodEnviar.accumulate("a", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detectconnection=new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable){
            try {
                String json=jsonCodEnviar.toString();
                final Caller verifCodeTest=new Caller();
                verifCodeTest.method="perfil";
                verifCodeTest.DataSesion=json;
                verifCodeTest.join();
                verifCodeTest.start();
                while (respuestaServidorGeneralPerfil=="NC"){
                    try {Thread.sleep(10);} catch (Exception ne){}
                }
            } catch (Exception ex) {return valido;}

            try {
                JSONObject jsonVerifResp = null;
                jsonVerifResp = new JSONObject(respuestaServidorGeneralPerfil);

                try {
                    if(jsonVerifResp.getInt("e") == 1){
                        valido=true;

                    } else if (jsonVerifResp.getInt("e") == 0) {
                        Toast.makeText(context,"El codigo ingresado no es valido", Toast.LENGTH_SHORT).show();
                    } else if (jsonVerifResp.getInt("e") == -1) {
                        Toast.makeText(context,context.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context,context.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }

            } catch (Exception e) {}
        }else{
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return valido;
    }

    /**
     * Sends pasosData exactly as given, with no session object or "a" code added, so the caller
     * builds the whole request. Returns the raw reply, or "NC" when offline.
     */
    public String finPasos(String pasosData){
        respuestaServidorGeneralPerfil="NC";
        detectconnection=new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable){
            try {
                final Caller RegisterServer=new Caller();
                RegisterServer.method="perfil";
                RegisterServer.DataSesion=pasosData;
                RegisterServer.join();
                RegisterServer.start();

                while (respuestaServidorGeneralPerfil=="NC"){
                    try {Thread.sleep(10);} catch (Exception ne){}
                }

            } catch (Exception ex) {}
            Log.d("resultado Pasos: ",respuestaServidorGeneralPerfil);

        }else{

            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return respuestaServidorGeneralPerfil;
    }

    /**
     * Adds "a" and the session to the caller's own object, changing it in place. Because
     * accumulate turns an existing key into an array, an object that already has "a" or "session"
     * sends arrays under those keys.
     */
    public String editProfileData(JSONObject jsonEnviar,int a){
        respuestaServidorGeneralPerfil="NC";
        detectconnection=new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable){
            try {
                jsonEnviar.accumulate("a",a);
                jsonEnviar.accumulate("session", jsonObjectSessionEnviar);
                Log.d("json editar",jsonEnviar.toString());
                final Caller perfilServer=new Caller();
                perfilServer.method="perfil";
                perfilServer.posPerfil="editar";
                perfilServer.DataSesion=jsonEnviar.toString().replace("\\/","/");
                perfilServer.join();
                perfilServer.start();

                while (respuestaServidorGeneralPerfil=="NC"){
                    try {Thread.sleep(10);} catch (Exception ne){}
                }

            } catch (Exception ex) {}

        }else{

            checkConnect.avisar(context, "su equipo no tiene internet");
        }

        return respuestaServidorGeneralPerfil;
    }

    //funcion para seguir a un usuario
    public String followData(long idUser){
        // Sends {"a":8,"session":...,"user_id":idUser} and returns the raw reply, or "NC" when
        // offline.
        respuestaServidorGeneralPerfil="NC";
        detectconnection=new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if(InternetAvailable){
            try {
                String json="";
                JSONObject jsonObjectSession= new JSONObject();
                try {
                    jsonObjectSession.accumulate("a",8);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("user_id",idUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json=jsonObjectSession.toString();
                final Caller perfilServer=new Caller();
                perfilServer.method="perfil";
                perfilServer.DataSesion=json;
                perfilServer.posPerfil="perfilApp";
                perfilServer.join();
                perfilServer.start();

                while (respuestaServidorGeneralPerfil=="NC"){
                    try {Thread.sleep(10);} catch (Exception ne){}
                }
            } catch (Exception ex) {}
            Log.d("resultado Perfil: ",respuestaServidorGeneralPerfil);
        }else{
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return respuestaServidorGeneralPerfil;
    }

}
