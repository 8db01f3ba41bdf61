/*
 * Keeps a WebSocket link to the notification server through the shared MainApp.mConnection, and
 * turns the JSON messages it receives into stored session entries, system notifications and an
 * unread-count badge. connectWebSocket builds a handshake and a request for earlier notifications.
 * It then either sends the request on the open link or hands both messages to callws, which sends
 * them in onOpen and schedules a retry after 30 seconds on a connection error. Each incoming text
 * frame is parsed and routed through manejoNotif. readIndividual and readNotifi send read messages
 * back over the same link and hide the badge.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class moduloNotificacion {

    private static final String TAG = "websocket";
    Context context;
    /**
     * Handshake text saved by connectWebSocket before it connects, because onOpen in callws sends
     * it later from this field.
     */
    private String tempMsg = "";
    private SessionManager session;
    /**
     * Request built by connectWebSocket before callws runs; onOpen reads it from here after the
     * handshake.
     */
    private JSONObject jsonSocketViejas;
    private JSONObject jsonSocketRead;
    /**
     * Count of stored entries whose state is 1, rebuilt from zero on each non-delete message in
     * manejoNotif.
     */
    private int cantNoLeidas = 0;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this object, and
     * the 30-second reconnect runs there.
     */
    private Handler mUIThreadHandler = new Handler();
    private JSONObject jsonNotif;
    /**
     * Static and replaced in every constructor call, so after a second instance is created every
     * reader of moduloNotificacion.sesNotif sees the newest store.
     */
    public static SessionNotif sesNotif;
    Notification_service notifServ = new Notification_service();
    JSONObject jsonObjectSessionEnviar;

    public moduloNotificacion(Context _context){
        context=_context;
        session = new SessionManager(_context);
        sesNotif =new SessionNotif(_context);
    }
//funcion para conectar al servidor de notificacion
    public void connectWebSocket(int accion) {
        // Builds the handshake {"a":1,"session":{"id":...,"token":...}}, with token copied from
        // the stored "hash" field. If the user details do not parse, the exception is only printed
        // and the message keeps whatever was added before the failure.
        jsonObjectSessionEnviar =new JSONObject();
        JSONObject jsonEnviaSocket = new JSONObject();
        try {
            JSONObject jsonObjectSessionActual = new JSONObject(String.valueOf(session.getUserDetails()));
            jsonObjectSessionEnviar.accumulate("id", jsonObjectSessionActual.getLong("id"));
            jsonObjectSessionEnviar.accumulate("token",jsonObjectSessionActual.getString("hash"));
            jsonEnviaSocket.accumulate("a",1);
            jsonEnviaSocket.accumulate("session", jsonObjectSessionEnviar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //mensaje para pedir las notificaciones viejas
        jsonSocketViejas= new JSONObject();
        // Request with "a" set to 2 and a "state" array holding 0 and 1.
        JSONArray bla=new JSONArray();
        try {
            bla.put(0);
            bla.put(1);
            jsonSocketViejas.accumulate("a",2);
            jsonSocketViejas.accumulate("state", bla);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only 0 and 1 are handled; any other accion builds both messages and sends nothing.
        switch (accion){
            //primera conexion
            case 0:
                // Action 0 does nothing on a live link, so the request is sent only through onOpen
                // after a new connection.
                if (!MainApp.mConnection.isConnected()) {
                    tempMsg = jsonEnviaSocket.toString();
                    callws(CallSoap.SERVIDOR.replaceFirst("^http", "ws") + "/handler.ashx");
                }
                break;
            case 1:
                //conecta web socket ya conectado
                // pide las viejas
                if(MainApp.mConnection.isConnected()){
                    try{
                        // A NullPointerException while sending is swallowed, and the request is
                        // not sent again.
                        MainApp.mConnection.sendTextMessage(jsonSocketViejas.toString());
                    } catch (NullPointerException ne) {

                    }
                }
                    //no conectado y pide viejas
                else{
                    // With the link down the request waits for onOpen, which sends it right after
                    // the handshake.
                    tempMsg = jsonEnviaSocket.toString();
                    callws(CallSoap.SERVIDOR.replaceFirst("^http", "ws") + "/handler.ashx");
                }
                break;
        }

    }

    /**
     * Opens mConnection on wsuri with a handler whose onOpen sends the two prepared messages and
     * whose onTextMessage feeds each frame to manejoNotif.
     */
    public void callws(final String wsuri){
        try {
            MainApp.mConnection.connect(wsuri, new WebSocketHandler() {
                //cuando abre
                @Override
                public void onOpen() {
                    // The handshake goes before the request, and both are read from fields that
                    // connectWebSocket fills.
                    Log.d(TAG, "Status: Connected to " + wsuri);
                    //envio para conexion
                    MainApp.mConnection.sendTextMessage(tempMsg);
                    //pido notifes viejas
                    MainApp.mConnection.sendTextMessage(jsonSocketViejas.toString());
                }
                //cuando recibe msg
                @Override
                public void onTextMessage(String payload) {
                    Log.d(TAG, "Got echo: " + payload);
                    try {
                        // A frame that is not a JSON object is printed and dropped.
                        jsonNotif = new JSONObject(payload);
                        manejoNotif(jsonNotif);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //cuando cierra
                @Override
                public void onClose(int code, String reason) {
                    Log.d(TAG, "Connection lost.");
                }

            });
        } catch (WebSocketException e) {
            // Both branches call connectWebSocket(0) after 30 * 1000 ms = 30 seconds; the
            // connected branch disconnects first, since action 0 only connects when isConnected()
            // is false.
            e.printStackTrace();
            Log.d(TAG,"no hay conexion");
            //si esta conectado desconecta y vuelve a llamar en 30seg
            if (MainApp.mConnection.isConnected()) {
                MainApp.mConnection.disconnect();
                mUIThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectWebSocket(0);
                    }
                }, 30 * 1000);
            }
            else{
                mUIThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectWebSocket(0);
                    }
                }, 30 * 1000);
            }
        }
    }
//funcion que maneja las notificaciones y las guarda en la session de usuario
//generando las notifications
    public void manejoNotif(JSONObject notif){
        // Only messages carrying an "e" key are handled. A state of -1 deletes the entry; any
        // other state stores it once by id. A missing key anywhere throws JSONException, which
        // ends the handling and is only printed.
        try {
            if (notif.has("e")) {
                int verifBorrar = notif.getInt("state");
                //verifica si la notificacion es para borrar
                if (verifBorrar != -1) {
                    Boolean mostrarNueva = true;
                    //notif no para borrar
                    //verifica si ya esta en la session
                    JSONArray arrayEstaban = sesNotif.getNotif();
                    // The long id is compared against every stored entry; one match skips storing
                    // and notifying, but the badge recount below still runs.
                    for (int i = 0; i < arrayEstaban.length(); i++) {
                        if (arrayEstaban.getJSONObject(i).getLong("id") == notif.getLong("id")) {
                            mostrarNueva = false;
                        }
                    }
                    //cuando no la tiene en session
                    if (mostrarNueva) {
                        sesNotif.addNotifSession(notif.getString("id"), notif.toString());
                        //genera la notificacion si el estado es nuevo
                        if (notif.getInt("e") == 1 && notif.getInt("state") == 1) {
                            // A system notification is raised only for new entries with state 1.
                            // For e 1 the title comes from the single "user" object, with its
                            // user_id and avatar_url passed as kind 1; type values outside 1 to 3
                            // are stored without a notification.
                            switch (notif.getInt("type")) {
                                case 1:
                                    notifServ.showNotification(notif.getJSONObject("user").getString("nombre") + " " + notif.getJSONObject("user").getString("apellido"), context.getString(R.string.notif_amistad), 1, notif.getJSONObject("user").getLong("user_id"), notif.getJSONObject("user").getString("avatar_url"));
                                    break;
                                case 2:
                                    notifServ.showNotification(notif.getJSONObject("user").getString("nombre") + " " + notif.getJSONObject("user").getString("apellido"), context.getString(R.string.notif_sigue), 1, notif.getJSONObject("user").getLong("user_id"), notif.getJSONObject("user").getString("avatar_url"));
                                    break;
                                case 3:
                                    notifServ.showNotification(notif.getJSONObject("user").getString("nombre") + " " + notif.getJSONObject("user").getString("apellido"), context.getString(R.string.notif_amistad_aceptada), 1, notif.getJSONObject("user").getLong("user_id"), notif.getJSONObject("user").getString("avatar_url"));
                                    break;
                            }
                        }
                        else if (notif.getInt("e") == 2 && notif.getInt("state") == 1) {
                            // For e 2 the title comes from the first element of "users", with the
                            // image id and url passed as kind 2; types outside 1 to 6 show
                            // nothing, and other e values are only stored.
                            switch (notif.getInt("type")) {
                                case 1:
                                    notifServ.showNotification(notif.getJSONArray("users").getJSONObject(0).getString("nombre") + " " + notif.getJSONArray("users").getJSONObject(0).getString("apellido"), context.getString(R.string.notif_postal_reenvio), 2, notif.getJSONObject("image").getLong("id"), notif.getJSONObject("image").getString("url"));
                                    break;
                                case 2:
                                    notifServ.showNotification(notif.getJSONArray("users").getJSONObject(0).getString("nombre") + " " + notif.getJSONArray("users").getJSONObject(0).getString("apellido"), context.getString(R.string.notif_postal_gustada), 2, notif.getJSONObject("image").getLong("id"), notif.getJSONObject("image").getString("url"));
                                    break;
                                case 3:
                                    notifServ.showNotification(notif.getJSONArray("users").getJSONObject(0).getString("nombre") + " " + notif.getJSONArray("users").getJSONObject(0).getString("apellido"), context.getString(R.string.notif_postal_comentada), 2, notif.getJSONObject("image").getLong("id"), notif.getJSONObject("image").getString("url"));
                                    break;
                                case 4:
                                    notifServ.showNotification(notif.getJSONArray("users").getJSONObject(0).getString("nombre") + " " + notif.getJSONArray("users").getJSONObject(0).getString("apellido"), context.getString(R.string.notif_postal_publicada), 2, notif.getJSONObject("image").getLong("id"), notif.getJSONObject("image").getString("url"));
                                    break;
                                case 5:
                                    notifServ.showNotification(notif.getJSONArray("users").getJSONObject(0).getString("nombre") + " " + notif.getJSONArray("users").getJSONObject(0).getString("apellido"), context.getString(R.string.notif_postal_rel_gustada), 2, notif.getJSONObject("image").getLong("id"), notif.getJSONObject("image").getString("url"));
                                    break;
                                case 6:
                                    notifServ.showNotification(notif.getJSONArray("users").getJSONObject(0).getString("nombre") + " " + notif.getJSONArray("users").getJSONObject(0).getString("apellido"), context.getString(R.string.notif_postal_rel_comentada), 2, notif.getJSONObject("image").getLong("id"), notif.getJSONObject("image").getString("url"));
                                    break;
                            }
                        }
                    }
                    //cuando no esta visible el boton de las notif lo muestra
                    if(MainApp.notifyNumber != null && sesNotif.getNotif() .length()>0) {
                        // The count is rebuilt from the store rather than incremented, so stored
                        // states 1, 0, 1 give a badge of 2 however often messages repeat.
                        cantNoLeidas = 0;
                        JSONArray arrayVerif = sesNotif.getNotif();
                        for (int i = 0; i < arrayVerif.length(); i++) {
                            if (arrayVerif.getJSONObject(i).getInt("state") == 1) {
                                Log.d("hay que mostrar", arrayVerif.getJSONObject(i).getString("id"));
                                cantNoLeidas++;
                            }
                        }
                        // With no unread entries the badge text and visibility are left unchanged.
                        if(cantNoLeidas>0) {
                            MainApp.notifyNumber.setText(String.valueOf(cantNoLeidas));
                            MainApp.notifyNumber.setVisibility(View.VISIBLE);

                            // The open notification screen is told only when this message is
                            // itself unread.
                            if (notifyActivity.self != null && notif.getInt("state") == 1)
                                notifyActivity.self.llamarNuevaVivo(notif);
                        }
                    }
                }
                else {
                    //cuando hay que borrar de la session una notif
                    sesNotif.deleteNotif(notif.getString("id"));
                    // The stored entry is removed first, then the open notification screen, if
                    // any, drops it by id.
                    if (notifyActivity.self != null)
                        notifyActivity.self.eliminarNuevaVivo(notif.getLong("id"));
                }
            }
        }
        catch (JSONException js){
            js.printStackTrace();
        }
    }


    //pasa los usuario que interactuaron con una postal a un string para mostrar en la actividad de notif vivo
    public String readUserNotif(JSONArray listUsers){
        // Formats the user list: [] gives "", one user gives "Nombre Apellido", two give "A B y C
        // D", and four give "A B y 3 " followed by the notif_mas_usuarios_notif text. nombresRel
        // stays empty, and a JSON error also yields "".
        String nombresRel="";
        String nombresUser="";
        int numRel=listUsers.length();
        if(numRel==1){
            try {
                nombresUser=nombresRel+listUsers.getJSONObject(0).getString("nombre")+" "+listUsers.getJSONObject(0).getString("apellido");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(numRel==2){
            try {
                nombresUser=nombresRel+listUsers.getJSONObject(0).getString("nombre")+" "+listUsers.getJSONObject(0).getString("apellido")+" y "+listUsers.getJSONObject(1).getString("nombre")+" "+listUsers.getJSONObject(1).getString("apellido");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(numRel>2){
            try {
                nombresUser=nombresRel+listUsers.getJSONObject(0).getString("nombre")+" "+listUsers.getJSONObject(0).getString("apellido")+" y "+(numRel-1)+" "+context.getString(R.string.notif_mas_usuarios_notif);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  nombresUser;
    }
    //marca como leida una notificacion individual
    public void readIndividual(int type,long id){
        // Sends {"a":3,"read":[[users],[postals]]}, with the id in the first list for type 1 and
        // in the second for type 2; type 2 with id 7 gives [[],[7]], and any other type sends two
        // empty lists.
        jsonSocketRead= new JSONObject();
        //json part para usuarios a marcar como leidos
        JSONArray readUser=new JSONArray();
        //json part para postales a marcar como leidas
        JSONArray readPostal=new JSONArray();
        //matriz para todo
        JSONArray readAllNotif=new JSONArray();
        try {
            switch (type){
                case 1:
                    readUser.put(id);
                    break;
                case 2:
                    readPostal.put(id);
                    break;
            }
            //lleno el json y se lo mando al servidor
            readAllNotif.put(readUser);
            readAllNotif.put(readPostal);
            jsonSocketRead.accumulate("a",3);
            jsonSocketRead.accumulate("read", readAllNotif);
            MainApp.mConnection.sendTextMessage(jsonSocketRead.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //vacio el campo global de notificacion
        if(MainApp.notifyNumber != null) {
            // The badge is set to 0 and hidden whatever other unread entries remain.
            MainApp.notifyNumber.setText("0");
            MainApp.notifyNumber.setVisibility(View.GONE);
        }
    }
    //marca como leidas todas las notificaciones nuevas del array
    public void readNotifi(JSONArray readArray){
        // Puts the ids of entries with state 1 into the first list when e is 1 and into the second
        // when e is 2, and sends one read message only if at least one entry matched.
        jsonSocketRead=new JSONObject();
        //json part para usuarios a marcar como leidos
        JSONArray readUser=new JSONArray();
        //json part para postales a marcar como leidas
        JSONArray readPostal=new JSONArray();
        //matriz para todo
        JSONArray readAllNotif=new JSONArray();
        Boolean porleer=false;
        // recibo el array con todo las notif
        try {
            // An entry missing e, state or id throws and ends the loop; nothing is sent then,
            // because the send follows the loop inside the same try.
            for(int i=0; i<readArray.length(); i++){
                if(readArray.getJSONObject(i).getInt("e")==1&&readArray.getJSONObject(i).getInt("state")==1) {
                    //es notif de seguidor o solicitud amistad
                    readUser.put(readArray.getJSONObject(i).getLong("id"));
                    porleer=true;
                }
                if(readArray.getJSONObject(i).getInt("e")==2&&readArray.getJSONObject(i).getInt("state")==1) {
                    //es notif de postal accionar
                    readPostal.put(readArray.getJSONObject(i).getLong("id"));
                    porleer=true;
                }
            }
            if(porleer) {
                readAllNotif.put(readUser);
                readAllNotif.put(readPostal);
                jsonSocketRead.accumulate("a", 3);
                jsonSocketRead.accumulate("read", readAllNotif);
                MainApp.mConnection.sendTextMessage(jsonSocketRead.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The badge is cleared even when nothing was sent.
        if(MainApp.notifyNumber != null) {
            MainApp.notifyNumber.setText("0");
            MainApp.notifyNumber.setVisibility(View.GONE);
        }

    }


}
