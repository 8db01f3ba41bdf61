/*
 * Talks to the server's album endpoint to list, search, edit, delete, report, like, send and
 * resend postcards, and to look up tracking and hashtags. The constructor reads the stored session
 * once into jsonObjectSessionEnviar, and every later request except the hashtag lookup reuses that
 * object. Each call resets the static reply slot to "NC", asks checkConnect whether the device is
 * online, builds its request, starts a Caller and then spins until the slot changes. Most
 * String-returning methods hand back the raw reply text, or "NC" when nothing arrived;
 * enviarPostalMod returns an empty string instead. The boolean and long methods parse the reply's
 * "e" code and show a Toast for each outcome.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the server's "album" method. Every public method builds a JSON request whose "a"
 * value picks the action, adds the session object, hands the text to a Caller and then waits for
 * the reply in the shared static slot. The methods block the calling thread while they wait. The
 * offline warning is shown on the main thread; their other Toasts need a thread with a Looper.
 */
public class moduloAlbum {
    /**
     * Used for the connectivity checks and the Toasts, and handed to SessionManager in the
     * constructor.
     */
    Context context;
    /**
     * Recreated and refilled at the start of every call, so these two fields only hold the result
     * of the most recent check.
     */
    private checkConnect detectconnection;
    private Boolean InternetAvailable = false;
    /**
     * One slot shared by all instances and threads: each call sets it to "NC" before sending and
     * takes any other value as the reply. A second call that starts before the first one's reply
     * arrives resets the slot to "NC" for both. volatile lets the polling loops see a write made
     * on another thread.
     */
    static volatile String respuestaServidorGeneralAlbum = "NC";
    /**
     * Holds "id" and "token" copied from the stored session. It is built once, so this instance
     * does not see a session change made after construction.
     */
    JSONObject jsonObjectSessionEnviar;
    private SessionManager session;
    /**
     * Supplies the device version and model for the two send requests.
     */
    private funciones_generales funciones = new funciones_generales();

    public moduloAlbum(Context _context) {
        context = _context;
        this.session = new SessionManager(_context);
        jsonObjectSessionEnviar = new JSONObject();
        try {
            // Whatever getUserDetails returns is turned into text and parsed as JSON, so it must
            // carry an "id" number and a "hash" string.
            JSONObject jsonObjectSessionActual = new JSONObject(String.valueOf(session.getUserDetails()));
            // The stored "hash" is sent under the key "token". If a lookup fails, the exception is
            // printed and the object keeps only what was added before the failure, possibly
            // nothing.
            jsonObjectSessionEnviar.accumulate("id", jsonObjectSessionActual.getLong("id"));
            jsonObjectSessionEnviar.accumulate("token", jsonObjectSessionActual.getString("hash"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists albums filtered by the origin and permission arrays. "a" 4 is shared with albumSearch,
     * albumSearchCola and albumCola, which differ only in which of "o", "p", "q", "time" and
     * "user_id" they send. Returns the raw reply, or "NC" when offline or when building the
     * request failed.
     */
    public String album(JSONArray origen, JSONArray permiso, long user_id) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectSession = new JSONObject();
                jsonObjectSession.accumulate("a", 4);
                jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectSession.accumulate("o", origen);
                jsonObjectSession.accumulate("p", permiso);
                // -1 means no user and leaves the key out. For example, user_id 42 adds
                // "user_id":42, while -1 sends only a, session, o and p.
                if (user_id != -1) jsonObjectSession.accumulate("user_id", user_id);

                // The slot must read "NC" before the Caller starts, because the loop below takes
                // any other value as the answer.
                respuestaServidorGeneralAlbum = "NC";
                final String json = jsonObjectSession.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = json;
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                // Polls every 10 ms with no time limit. The test compares references, so the loop
                // ends as soon as the field holds any String object other than the interned "NC"
                // literal.
                while (respuestaServidorGeneralAlbum == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        // An interrupted sleep is logged and the loop keeps waiting.
                        Log.e("getAlbum", e.getMessage());
                    }
                }
            } catch (JSONException e) {
                Log.e("getAlbum", e.getMessage());
            } catch (InterruptedException e) {
                Log.e("getAlbum", e.getMessage());
            }
        } else {
            // Shows the offline message. No request is sent and the slot stays "NC", which is what
            // gets returned.
            checkConnect.avisar(context, "su equipo no tiene internet :P");
        }
        return respuestaServidorGeneralAlbum;
    }

    /**
     * Free-text search with "a" 4 and the text under "q". No origin, permission or time keys are
     * sent.
     */
    public String albumSearch(String buscar) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectSession = new JSONObject();
                jsonObjectSession.accumulate("a", 4);
                jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectSession.accumulate("q", buscar);
                respuestaServidorGeneralAlbum = "NC";
                final String json = jsonObjectSession.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = json;
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
                    try {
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
            checkConnect.avisar(context, "su equipo no tiene internet :P");
        }
        return respuestaServidorGeneralAlbum;
    }

    /**
     * The same search as albumSearch, plus the caller's lastTime under "time".
     */
    public String albumSearchCola(String buscar, long lastTime) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectSession = new JSONObject();
                // A JSON error here is printed, and the partly built request is still sent below.
                try {
                    jsonObjectSession.accumulate("a", 4);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("q", buscar);
                    jsonObjectSession.accumulate("time", lastTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectSession.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = json;
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                // The empty catch inside the loop swallows an interrupted sleep and keeps waiting.
                // The outer empty catch takes anything thrown earlier and returns the slot as it
                // stands.
                while (respuestaServidorGeneralAlbum == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet :P");
        }
        return respuestaServidorGeneralAlbum;
    }

    /**
     * Same "o", "p" and optional "user_id" keys as album, plus lastTime under "time".
     */
    public String albumCola(JSONArray origen, JSONArray permiso, long user_id, long lastTime) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    jsonObjectSession.accumulate("a", 4);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("o", origen);
                    jsonObjectSession.accumulate("p", permiso);
                    jsonObjectSession.accumulate("time", lastTime);
                    // Keys are added in a different order than in album, but JSON object keys are
                    // unordered, so the server gets the same fields.
                    if (user_id != -1) jsonObjectSession.accumulate("user_id", user_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectSession.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = json;
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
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
        return respuestaServidorGeneralAlbum;
    }

    /**
     * Sends "a" 2 with the new type and description nested under "edit" and the image id at top
     * level. Returns true only when the reply's "e" is 1. Code 0 and any other code each show
     * their own Toast and reset the slot to "NC".
     */
    public boolean editarAlbum(long id_image, int type, String descripcion) {
        boolean editado = false;
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            JSONObject EditNewData = new JSONObject();
            try {
                EditNewData.accumulate("type", type);
                EditNewData.accumulate("descriptione", descripcion);

                JSONObject jsonObjectEditTimeline = new JSONObject();
                jsonObjectEditTimeline.accumulate("a", 2);
                jsonObjectEditTimeline.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectEditTimeline.accumulate("edit", EditNewData);
                jsonObjectEditTimeline.accumulate("image_id", id_image);
                final String json = jsonObjectEditTimeline.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = (json);
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                // An interrupted sleep here is swallowed and the wait goes on.
                while (respuestaServidorGeneralAlbum == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
                // Runs only after the loop has seen a reply. A reply that is not a JSON object
                // lands in the JSONException catch and leaves editado false. An "e" that is not
                // integer text makes parseInt throw NumberFormatException, which neither catch
                // below takes.
                final JSONObject jsonObject = new JSONObject(respuestaServidorGeneralAlbum);
                final String respuesta = jsonObject.getString("e");
                // For example, {"e":1} shows "Postal Editada" and returns true, {"e":0} shows the
                // edit error, and {"e":-1} falls through to the connection error.
                if (Integer.parseInt(respuesta) == 1) {
                    Toast.makeText(context, "Postal Editada", Toast.LENGTH_SHORT).show();
                    editado = true;
                } else {// no editado
                    if (Integer.parseInt(respuesta) == 0) {
                        Toast.makeText(context, "Error al editar la postal", Toast.LENGTH_SHORT).show();
                        respuestaServidorGeneralAlbum = "NC";
                    } else {
                        respuestaServidorGeneralAlbum = "NC";
                        Toast.makeText(context, "Error de conexion", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return editado;
    }

    /**
     * Requests one image's details with "a" 3 and returns the raw reply text.
     */
    public String detalleAlbum(String image_id) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectEditTimeline = new JSONObject();
                try {
                    jsonObjectEditTimeline.accumulate("a", 3);
                    jsonObjectEditTimeline.accumulate("session", jsonObjectSessionEnviar);
                    // Long.parseLong runs inside the inner try, but its NumberFormatException is
                    // not a JSONException, so the outer catch takes it. For example, "12a" means
                    // nothing is sent and "NC" is returned.
                    jsonObjectEditTimeline.accumulate("image_id", Long.parseLong(image_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectEditTimeline.toString();
                Log.e("detalle album", image_id);

                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = (json);
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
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
        return respuestaServidorGeneralAlbum;
    }

    /**
     * Deletes an image with "a" 7 and returns the raw reply without reading it.
     */
    public String eliminarPostal(long imageIdViendo) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectEditTimeline = new JSONObject();
                jsonObjectEditTimeline.accumulate("a", 7);
                jsonObjectEditTimeline.accumulate("session", jsonObjectSessionEnviar);
                jsonObjectEditTimeline.accumulate("image_id", imageIdViendo);
                final String json = jsonObjectEditTimeline.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = (json);
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
                    // This sleep has no try of its own, so an interrupt ends the wait. Control
                    // jumps to the empty catch, and the method returns whatever the slot then
                    // holds, possibly still "NC".
                    Thread.sleep(10);
                }
            } catch (Exception e) {
            }
            // Logged on every online path, including when the wait was cut short.
            Log.d("resultado Eliminar: ", respuestaServidorGeneralAlbum);
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return respuestaServidorGeneralAlbum;
    }

    /**
     * Reports an image with "a" 9 and sends the reason code under "k". Returns true only for "e"
     * 1; every exception, including a reply that is not JSON, is swallowed and leaves false.
     */
    public boolean denunciarPostal(long imageIdViendo, int razon) {
        respuestaServidorGeneralAlbum = "NC";
        boolean itsok = false;
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectEditTimeline = new JSONObject();
                try {
                    jsonObjectEditTimeline.accumulate("a", 9);
                    jsonObjectEditTimeline.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectEditTimeline.accumulate("image_id", imageIdViendo);
                    jsonObjectEditTimeline.accumulate("k", razon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectEditTimeline.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = (json);
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
                    // An interrupt here skips straight to the catch, so no Toast is shown and
                    // false is returned.
                    Thread.sleep(10);
                }
                JSONObject jsonObject = new JSONObject(respuestaServidorGeneralAlbum);
                // getInt reads the code whether the server sent it as a number or as numeric text.
                // For example, {"e":0} shows the permission message and returns false.
                if (jsonObject.getInt("e") == 1) {
                    itsok = true;
                    Toast.makeText(context, "La postal ha sido denunciada", Toast.LENGTH_SHORT).show();
                    respuestaServidorGeneralAlbum = "NC";
                } else {
                    if (jsonObject.getInt("e") == 0) {
                        Toast.makeText(context, "No tiene permiso para ver la postal", Toast.LENGTH_SHORT).show();
                        respuestaServidorGeneralAlbum = "NC";
                    } else {
                        respuestaServidorGeneralAlbum = "NC";
                        Toast.makeText(context, "Error de conexion", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        Log.d("resultado denuncia", String.valueOf(itsok));
        return itsok;
    }

    /**
     * Asks with "a" 6 how many postcards remain and shows the count in a Toast. Every failure also
     * returns 0, so the value alone does not tell a real zero from an error.
     */
    public long postalesRestantes() {
        respuestaServidorGeneralAlbum = "NC";

        long restantes = 0;

        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    jsonObjectSession.accumulate("a", 6);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectSession.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = (json);
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            // Runs even when the wait was cut short. In that case the slot still reads "NC", which
            // is not JSON, so the JSONException path leaves restantes at 0.
            try {// para manejar las respuestas del servidor
                final JSONObject jsonObjectRestantes = new JSONObject(respuestaServidorGeneralAlbum);
                final String respuesta = jsonObjectRestantes.getString("e");
                if (Integer.parseInt(respuesta) == 1) {
                    // For example, {"e":1,"c":"25"} gives 25 and the Toast "Te quedan 25 postales
                    // para enviar". "c" is read as text and then parsed, so a numeric value works
                    // too.
                    restantes = Long.parseLong(jsonObjectRestantes.getString("c"));
                    Toast.makeText(context, "Te quedan " + restantes + " postales para enviar", Toast.LENGTH_LONG).show();
                } else {
                    if (Integer.parseInt(respuesta) == 0) {
                        Toast.makeText(context, "Ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                        respuestaServidorGeneralAlbum = "NC";
                    } else {
                        respuestaServidorGeneralAlbum = "NC";
                        Toast.makeText(context, "Error de conexion", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared on every online path, so the slot never keeps this reply after the method
            // returns.
            respuestaServidorGeneralAlbum = "NC";
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return restantes;
    }

    /**
     * Sends a new postcard with "a" 1, built from the caller's jsonData plus the session and a
     * device block. Returns the raw reply, or an empty string when offline or when any step
     * throws.
     */
    public String enviarPostalMod(JSONObject jsonData) {
        respuestaServidorGeneralAlbum = "NC";
        String respuesta = "";
        JSONObject jsonDevice = new JSONObject();
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                jsonDevice.accumulate("type", "android");
                jsonDevice.accumulate("os", funciones.getDeviceVersion());
                jsonDevice.accumulate("model", funciones.getDeviceName());

                // Asks for garbage collection before the request text is built; the runtime is
                // free to ignore the request.
                System.gc();// libera memoria
                Runtime r = Runtime.getRuntime();
                r.gc();

                // accumulate writes into the caller's own object. Passing the same jsonData twice
                // turns "a", "session" and "device" into two-element arrays, for example
                // "a":[1,1].
                jsonData.accumulate("a", 1);
                jsonData.accumulate("session", jsonObjectSessionEnviar);
                jsonData.accumulate("device", jsonDevice);
                // The "\/" that org.json writes for slashes is turned back into "/". Every other
                // escape inside the data is kept, so the server reads the same text.
                final String dataSendPostal = jsonData.toString().replace("\\/", "/");
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = (dataSendPostal);
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
                    Thread.sleep(10);
                }
                // Copied only after a reply arrives. An interrupted sleep jumps past this line and
                // leaves the empty string.
                respuesta = respuestaServidorGeneralAlbum;
            } catch (Exception e) {
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return respuesta;
    }

    /**
     * Resends an existing image with "a" 5 and a message to the users in amigosResend. guestJson
     * is added under "guest" when guest is true. Returns true only for reply code 1.
     */
    public boolean reenviarPostal(long imageId, String mensajePostal, JSONArray amigosResend, Boolean guest, JSONObject guestJson) {
        respuestaServidorGeneralAlbum = "NC";
        boolean itsok = false;
        JSONObject jsonDevice = new JSONObject();
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            // An empty array is detected by its text "[]", which skips the request and shows a
            // Toast. A null amigosResend throws here, outside any try.
            if(!amigosResend.toString().equals("[]")) {
                JSONObject jsonObjectReenviarPostal = new JSONObject();
                try {
                    jsonDevice.accumulate("type", "android");
                    jsonDevice.accumulate("os", funciones.getDeviceVersion());
                    jsonDevice.accumulate("model", funciones.getDeviceName());

                    jsonObjectReenviarPostal.accumulate("image_id", imageId);
                    jsonObjectReenviarPostal.accumulate("message", mensajePostal);
                    jsonObjectReenviarPostal.accumulate("a", 5);
                    jsonObjectReenviarPostal.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectReenviarPostal.accumulate("users", amigosResend);
                    jsonObjectReenviarPostal.accumulate("device", jsonDevice);
                    // A null guest fails unboxing and the catch below swallows it. Nothing is
                    // sent, and parsing "NC" then throws JSONException, so false is returned.
                    if(guest){
                        jsonObjectReenviarPostal.accumulate("guest", guestJson);
                    }
                    final String jsonEnviarPostal = jsonObjectReenviarPostal.toString();
                    Caller AlbumServer = new Caller();
                    AlbumServer.method = "album";
                    // Escaped slashes are turned back the same way as in enviarPostalMod.
                    AlbumServer.DataSesion = (jsonEnviarPostal.replace("\\/", "/"));
                    AlbumServer.join();
                    AlbumServer.start();//inicia el proceso para conectar con el servidor

                    while (respuestaServidorGeneralAlbum == "NC") {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {}
                    }
                }catch (Exception e){}
                // Also runs after any failure above. With the slot still at "NC", the parse fails
                // and false is returned.
                try {// para manejar las respuestas del servidor
                    JSONObject jsonObject = new JSONObject(respuestaServidorGeneralAlbum);
                    final String respuesta = jsonObject.getString("e");
                    Log.d("resultado: ",respuesta);
                    // Codes are 1 sent, 0 no permission, -1 recipients or remaining sends, -2
                    // internal problem, and anything else a connection error. Every code except 1
                    // resets the slot.
                    if (Integer.parseInt(respuesta) == 1) {// enviado
                        Toast.makeText(context, "Postal Enviada :)", Toast.LENGTH_SHORT).show();
                        respuestaServidorGeneralAlbum = "NC";
                        itsok = true;
                    } else {// no enviado
                        if (Integer.parseInt(respuesta) == 0) {
                            Toast.makeText(context, "No tiene permiso para ver la postal", Toast.LENGTH_SHORT).show();
                            respuestaServidorGeneralAlbum = "NC";
                        }else if (Integer.parseInt(respuesta) == -1) {
                            Toast.makeText(context, "problema con destinatarios o envios restantes", Toast.LENGTH_SHORT).show();
                            respuestaServidorGeneralAlbum = "NC";
                        } else if (Integer.parseInt(respuesta) == -2) {
                            Toast.makeText(context, "¡Ups! tenemos un problema interno ", Toast.LENGTH_SHORT).show();
                            respuestaServidorGeneralAlbum = "NC";
                        } else {
                            respuestaServidorGeneralAlbum = "NC";
                            Toast.makeText(context, "Error de conexion", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(context, "debe agregar por lo menos un amigo o un invitado", Toast.LENGTH_SHORT).show();
            }
        } else {
            checkConnect.avisar(context, "su equipo no tiene internet");
        }
        return itsok;
    }

    /**
     * Likes an image with "a" 8 and returns the raw reply without reading it.
     */
    public String albumLike(long image_id) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectEditTimeline = new JSONObject();
                try {
                    jsonObjectEditTimeline.accumulate("a", 8);
                    jsonObjectEditTimeline.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectEditTimeline.accumulate("image_id", image_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectEditTimeline.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = (json);
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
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
        return respuestaServidorGeneralAlbum;
    }

    /**
     * Fetches tracking for an image with "a" 11 and returns the raw reply, or "NC".
     */
    public String getTracking(long image_id) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    jsonObjectSession.accumulate("a", 11);
                    jsonObjectSession.accumulate("session", jsonObjectSessionEnviar);
                    jsonObjectSession.accumulate("image_id", image_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectSession.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = json;
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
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
        return respuestaServidorGeneralAlbum;
    }

    /**
     * Looks up a hashtag with "a" 10 and "q". It is the only request here sent without the session
     * object, so no user id or token reaches the server.
     */
    public String getHashtag(String hashtag) {
        respuestaServidorGeneralAlbum = "NC";
        detectconnection = new checkConnect(context);
        InternetAvailable = detectconnection.InternetConnecting();
        if (InternetAvailable) {
            try {
                JSONObject jsonObjectSession = new JSONObject();
                try {
                    jsonObjectSession.accumulate("a", 10);
                    jsonObjectSession.accumulate("q", hashtag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json = jsonObjectSession.toString();
                Caller AlbumServer = new Caller();
                AlbumServer.method = "album";
                AlbumServer.DataSesion = json;
                AlbumServer.join();
                AlbumServer.start();//inicia el proceso para conectar con el servidor
                while (respuestaServidorGeneralAlbum == "NC") {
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
        return respuestaServidorGeneralAlbum;
    }
}
