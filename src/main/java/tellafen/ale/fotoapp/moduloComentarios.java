/*
 * Sends comment requests for an image to the server and blocks the calling thread until a reply
 * arrives. The constructor reads the stored user details once into an id/token object embedded
 * under "session" in each request. Each request method resets the static field
 * respuestaServidorGeneralComentarios to "NC", checks connectivity and builds a JSON request with
 * an "a" action code and image_id. It then starts a Caller with method "comentarios" and polls
 * every 10 ms until the field holds a different String object. addComment, listComment and
 * moreComment return that raw text, deleteComment parses it into a boolean, and privComment only
 * resets the field.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class moduloComentarios {
    /**************-----Boolean-----***********/
    private Boolean InternetAvailable = false;

    /**************-----String-----***********/
    static volatile String respuestaServidorGeneralComentarios = "NC";


    /****************-----clases----*************/
    private SessionManager session;
    private checkConnect detectconnection;


    Context context;
    /**
     * The {"id", "token"} object built once in the constructor and sent unchanged under "session"
     * in every request.
     */
    JSONObject jsonObjectSessionEnviar;


    //construyendo el modulo
    public moduloComentarios(Context _context) {
        context = _context;
        session = new SessionManager(context);

        jsonObjectSessionEnviar = new JSONObject();

        JSONObject jsonObjectSessionActual;
        try {
            // If the user details do not parse as a JSON object, the exception is printed and the
            // session object stays empty; a missing "hash" leaves "id" without "token".
            jsonObjectSessionActual= new JSONObject(String.valueOf(session.getUserDetails()));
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
    //funcion para añadir un comentario.
    public String addComment(long imageid,String message) {
        // Reset before the connectivity check so an offline call returns "NC" rather than a stale
        // reply.
        respuestaServidorGeneralComentarios = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //creamos el json
                JSONObject jsonObjectSession = new JSONObject();
                // Here accumulate sits inside the outer try, so a JSONException skips sending
                // entirely and the method returns "NC".
                jsonObjectSession.accumulate("a", 1);
                jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectSession.accumulate("image_id", imageid);
                jsonObjectSession.accumulate("message", message);

                final String str = jsonObjectSession.toString();

                Caller ComentariosServer = new Caller();
                ComentariosServer.method = "comentarios";

                ComentariosServer.DataSesion = str;//data es el string enviar
                // join() on the not-yet-started Caller does not wait; the outer catch of
                // InterruptedException exists because of this call.
                ComentariosServer.join();
                ComentariosServer.start();
                Log.d("comentarios", "image_id: " + imageid);
                while(respuestaServidorGeneralComentarios == "NC"){
                    try{
                        // An interrupt during sleep is logged and the loop keeps waiting, so only
                        // a new value in the field ends this method.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.e("getAlbum", e.getMessage());
                    }


                }




            } catch (JSONException e) {
                Log.e("getAlbum", e.getMessage());
            } catch (InterruptedException e) {
                Log.e("getAlbum", e.getMessage());
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return respuestaServidorGeneralComentarios;
    }

    public boolean deleteComment(long imageid,long commentid) {
        respuestaServidorGeneralComentarios = "NC";
        // Starts false and becomes true only for a reply whose "e" is 1.
        boolean isDelete=false;
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //creamos el json
                JSONObject jsonObjectSession = new JSONObject();
                jsonObjectSession.accumulate("a", 2);
                jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectSession.accumulate("image_id", imageid);
                jsonObjectSession.accumulate("com_id", commentid);

                final String str = jsonObjectSession.toString();

                Caller ComentariosServer = new Caller();
                ComentariosServer.method = "comentarios";

                ComentariosServer.DataSesion = str;//data es el string enviar
                ComentariosServer.join();
                ComentariosServer.start();
                Log.d("comentarios", "image_id: " + imageid + " com_id: " + commentid);
                while(respuestaServidorGeneralComentarios == "NC"){
                    try{
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.e("getAlbum", e.getMessage());
                    }


                }
                // {"e": 1}
                if (new JSONObject(respuestaServidorGeneralComentarios).has("e")){
                    int deletedOk=new JSONObject(respuestaServidorGeneralComentarios).getInt("e") ;
                    switch (deletedOk){
                        case 0:isDelete=false;
                            break;
                        case 1:isDelete=true;
                            break;
                    }
                }





            } catch (JSONException e) {
                Log.e("getAlbum", e.getMessage());
            } catch (InterruptedException e) {
                Log.e("getAlbum", e.getMessage());
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return isDelete;
    }








    //funcion para llamar todos los comentarios.
    public String listComment(long imageid) {
        respuestaServidorGeneralComentarios = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //creamos el json
                JSONObject jsonObjectSession = new JSONObject();
                // Action 3 with only image_id requests the image's comments; moreComment sends the
                // same action with an extra "time".
                jsonObjectSession.accumulate("a", 3);
                jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectSession.accumulate("image_id", imageid);

                final String str = jsonObjectSession.toString();
                Log.w("comentario otro", "image_id: " + imageid);
                Caller ComentariosServer = new Caller();
                ComentariosServer.method = "comentarios";

                ComentariosServer.DataSesion = str;//data es el string enviar
                ComentariosServer.join();
                ComentariosServer.start();

                while(respuestaServidorGeneralComentarios == "NC"){
                    try{
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.e("getAlbum", e.getMessage());
                    }


                }






            } catch (JSONException e) {
                Log.e("getAlbum", e.getMessage());
            } catch (InterruptedException e) {
                Log.e("getAlbum", e.getMessage());
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet ");
        }
        // Returns "NC" when offline or when building the request fails, otherwise the reply text
        // unparsed.
        return respuestaServidorGeneralComentarios;
    }

    public String moreComment(long imageid,long lastTime) {
        respuestaServidorGeneralComentarios = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //creamos el json
                JSONObject jsonObjectSession = new JSONObject();
                jsonObjectSession.accumulate("a", 3);
                jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectSession.accumulate("image_id", imageid);
                // The "time" value from lastTime is the only field that sets this request apart
                // from listComment.
                jsonObjectSession.accumulate("time", lastTime);

                final String str = jsonObjectSession.toString();

                Caller ComentariosServer = new Caller();
                ComentariosServer.method = "comentarios";

                ComentariosServer.DataSesion = str;//data es el string enviar
                ComentariosServer.join();
                ComentariosServer.start();

                while(respuestaServidorGeneralComentarios == "NC"){
                    try{
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.e("getAlbum", e.getMessage());
                    }


                }






            } catch (JSONException e) {
                Log.e("getAlbum", e.getMessage());
            } catch (InterruptedException e) {
                Log.e("getAlbum", e.getMessage());
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return respuestaServidorGeneralComentarios;
    }
    //reinicia la respuesta del servidor.
    public void privComment(){
        // Sends nothing; it only puts the shared field back to "NC", so readers see "no reply"
        // until a later request stores one.
        respuestaServidorGeneralComentarios = "NC";

    }
}
