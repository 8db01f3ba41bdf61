/*
 * Sends friend-related requests to the server and blocks the calling thread until a reply arrives.
 * The constructor reads the stored user details once into a small id/token object, and every
 * request embeds it under "session". Each public method resets a static reply field to "NC" and
 * checks connectivity. It then builds a JSON request with an "a" action code, gives its text to a
 * new Caller with method "amigos", starts it, and polls every 10 or 100 ms until the field no
 * longer holds that same "NC" object, then returns the field. The invite-list call waits on its
 * own field; every other call shares respuestaServidorGeneralAmigos, which is static and so shared
 * by all instances.
 */
package tellafen.ale.fotoapp;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class moduloAmigos {
    /**************-----Boolean-----***********/
    private Boolean InternetAvailable = false;

    /**************-----String-----***********/
    static volatile String respuestaServidorGeneralAmigos = "NC";
    /**
     * Follows the same "NC" protocol but is used only by moduloLlamarNoAmigos, so a pending
     * invite-list call is not ended by a reply stored for the other methods.
     */
    static volatile String respuestaListaNoAmigos = "NC";

    /****************-----clases----*************/
    private SessionManager session;
    private checkConnect detectconnection;

    Context context;
    /**
     * Holds {"id": <long>, "token": <hash>} built once in the constructor and embedded unchanged
     * under "session" in every request, so this instance never picks up a session change made
     * after construction.
     */
    JSONObject jsonObjectSessionEnviar;

    /**
     * Create this only once user details are stored, since the id and token are read here and
     * nowhere else.
     */
    public moduloAmigos(Context _context){
        context = _context;
        session = new SessionManager(context);

        jsonObjectSessionEnviar = new JSONObject();

        JSONObject jsonObjectSessionActual;
        try {
            // The user details are turned into text with String.valueOf and parsed back; if that
            // text is not a JSON object, the exception is printed and jsonObjectSessionEnviar
            // stays empty.
            jsonObjectSessionActual= new JSONObject(String.valueOf(session.getUserDetails()));
            try {
                jsonObjectSessionEnviar.accumulate("id", jsonObjectSessionActual.getLong("id"));
                // Runs only after "id" was added, so a missing "hash" leaves an object with "id"
                // but no "token".
                jsonObjectSessionEnviar.accumulate("token",jsonObjectSessionActual.getString("hash"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*********-----------Funcion para buscar amigos en la lista.------*********/
    public String BuscaAmigoCall(Integer filtroList,String indiceBuscar,Integer action) {
        // Reset before the connectivity check so a call made without internet returns "NC" instead
        // of the previous call's reply.
        respuestaServidorGeneralAmigos = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //añadimos valores al json
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    // On a fresh object with distinct keys, accumulate behaves like put; if it
                    // throws, the error is printed and the partly built request is still sent.
                    jsonObjectSession.accumulate("a",action);
                    jsonObjectSession.accumulate("q",indiceBuscar);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("filtro",filtroList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //convertir en string
                final String str = jsonObjectSession.toString();

                Caller AmigosServer = new Caller();
                AmigosServer.method = "amigos";

                AmigosServer.DataSesion = str;//data es el string enviar
                // join() runs before start(), while the Caller is not yet running, so it does not
                // wait for the request; the polling loop below does the waiting.
                AmigosServer.join();
                AmigosServer.start();

                // This is a string reference comparison, so the loop ends only when other code
                // stores a different string object here. There is no time limit here; CallSoap's
                // timeouts make the Caller store the reply or the error text.
                while (respuestaServidorGeneralAmigos == "NC") {
                    // An interrupt here throws out of the loop to the outer catch, which swallows
                    // it, so the method can return "NC" even though the request was started.
                    Thread.sleep(100);
                }
            } catch (Exception e) {
            }
        } else {
            // Offline, no Caller is started and the method returns "NC", the value set at the top.
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        // Callers must treat "NC" as "no reply": it comes back when offline or when an exception
        // ends the attempt before a reply is stored.
        return  respuestaServidorGeneralAmigos;
    }


    /*********-----------Funcion para obtner la lista de amigos.------*********/
    public String modulollamarAmigos(Integer action,Integer filtro) {

        // Same flow as BuscaAmigoCall but without the "q" search text: the request carries only
        // action, session and filtro.
        respuestaServidorGeneralAmigos = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //añadimos valores al json
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    jsonObjectSession.accumulate("a",action);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("filtro",filtro);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //convertir en string
                final String str = jsonObjectSession.toString();
                Caller AmigosServer = new Caller();
                AmigosServer.method = "amigos";


                AmigosServer.DataSesion = str;//data es el string enviar
                AmigosServer.join();
                AmigosServer.start();
                // Unlike BuscaAmigoCall, an interrupt during sleep is swallowed inside the loop,
                // so waiting continues until the field changes.
                while (respuestaServidorGeneralAmigos == "NC") {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return  respuestaServidorGeneralAmigos;
    }


    /*********-------------Funcion para Llamar usuarios para invitar----------*******/
    public String moduloLlamarNoAmigos(Integer action,Integer filtro) {
        // Resets only respuestaListaNoAmigos, leaving the general friends field, and any call
        // waiting on it, untouched.
        respuestaListaNoAmigos = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //añadimos valores al json
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    jsonObjectSession.accumulate("a",action);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("filtro",filtro);
                    // The "s":1 entry, the amigoAccion value set below and the reply field waited
                    // on are what set this request apart from modulollamarAmigos.
                    jsonObjectSession.accumulate("s",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //convertir en string
                final String str = jsonObjectSession.toString();
                // Reset again just before the Caller is created, so a value stored between the
                // first reset and this point cannot end the wait.
                respuestaListaNoAmigos = "NC";
                Caller AmigosServer = new Caller();
                AmigosServer.method = "amigos";
                // Only this method sets amigoAccion; the other requests leave the Caller's own
                // default.
                AmigosServer.amigoAccion = "invitarAmigo";

                AmigosServer.DataSesion = str;//data es el string enviar
                AmigosServer.join();
                AmigosServer.start();
                while (respuestaListaNoAmigos == "NC") {
                    try {
                        // Polls every 10 ms, ten times as often as BuscaAmigoCall and
                        // modulollamarAmigos.
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return  respuestaListaNoAmigos;
    }

    //LLAMADAR RECHAZAR AMISTAD
    public String rechazarAmigo(long user_id) {
        respuestaServidorGeneralAmigos = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //añadimos valores al json
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    // Action 3 is shared with aceptarAmigo; the extra "r":1 is the only field that
                    // tells a rejection from an acceptance.
                    jsonObjectSession.accumulate("a",3);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("user_id",user_id);
                    jsonObjectSession.accumulate("r", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //convertir en string
                final String str = jsonObjectSession.toString();
                Caller AmigosServer = new Caller();
                AmigosServer.method = "amigos";


                AmigosServer.DataSesion = str;//data es el string enviar
                AmigosServer.join();
                AmigosServer.start();
                while (respuestaServidorGeneralAmigos == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return  respuestaServidorGeneralAmigos;
    }

    //LLAMANDAR ACEPTAR AMISTAD
    public String aceptarAmigo(long user_id) {
        respuestaServidorGeneralAmigos = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //añadimos valores al json
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    // Same action 3 and user_id as rechazarAmigo, but without "r".
                    jsonObjectSession.accumulate("a",3);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("user_id",user_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //convertir en string
                final String str = jsonObjectSession.toString();
                Caller AmigosServer = new Caller();
                AmigosServer.method = "amigos";


                AmigosServer.DataSesion = str;//data es el string enviar
                AmigosServer.join();
                AmigosServer.start();
                while (respuestaServidorGeneralAmigos == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return  respuestaServidorGeneralAmigos;
    }


    //LLAMANDAR INVITAR AMIGO
    public String invitarAmigo(long user_id) {
        respuestaServidorGeneralAmigos = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //añadimos valores al json
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    // Action 2 with the target user_id; apart from the action code, the request
                    // has the same fields as eliminarAmigo's action 4.
                    jsonObjectSession.accumulate("a",2);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("user_id",user_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //convertir en string
                final String str = jsonObjectSession.toString();
                Caller InvitarServer = new Caller();
                InvitarServer.method = "amigos";


                InvitarServer.DataSesion = str;//data es el string enviar
                InvitarServer.join();
                InvitarServer.start();
                while (respuestaServidorGeneralAmigos == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return  respuestaServidorGeneralAmigos;
    }

    //LLAMANDAR ELIMINAR AMIGO
    public String eliminarAmigo(long user_id) {
        respuestaServidorGeneralAmigos = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {

                //añadimos valores al json
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    // Action 4 with user_id; the reply is returned as raw text for the caller to
                    // interpret.
                    jsonObjectSession.accumulate("a",4);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("user_id",user_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //convertir en string
                final String str = jsonObjectSession.toString();
                Caller AmigosServer = new Caller();
                AmigosServer.method = "amigos";


                AmigosServer.DataSesion = str;//data es el string enviar
                AmigosServer.join();
                AmigosServer.start();
                while (respuestaServidorGeneralAmigos == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return  respuestaServidorGeneralAmigos;
    }
}
