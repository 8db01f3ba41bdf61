/*
 * Runs one SOAP request on its own thread and hands the reply text to other classes by writing it
 * into their static fields. The caller fills the public fields, above all method and DataSesion,
 * then starts the thread. run() makes a CallSoap, calls it with the method name, the session data
 * and a third argument, and stores the reply. A general field of the matching module always gets
 * the reply, and the selector fields can send copies to screen fields as well. The fields are the
 * only way a result leaves this thread.
 */
package tellafen.ale.fotoapp;

import android.util.Log;

/**
 * Each instance is meant for one request. Fields set before start() are visible to run(), since
 * Thread.start orders those writes before the new thread begins.
 */
public class Caller extends Thread
{
    public CallSoap cs;
    /**
     * method picks the branch and DataSesion is sent as the request payload. Each other field is
     * read only inside one branch, only to choose extra targets: estadoLogin and cerrarDesde in
     * usuario, getTerreno in region, posPerfil in perfil, amigoAccion in amigos, opcionAlbum in
     * album.
     */
    public String method, DataSesion, cerrarDesde, estadoLogin, getTerreno, posPerfil, amigoAccion, opcionAlbum, GeneralConect;
    public void run()
    {
        // The request data may carry login details, so only the method is logged
        Log.d("method", method);
        // Stays empty until a branch's call returns.
        String respXML = "";
        try
        {
            // A new CallSoap is made for every run, so no client state carries over from one
            // request to the next.
            cs = new CallSoap();
            // These are separate ifs, not else-ifs, but a single method value can match at most
            // one literal, so at most one call is made.
            if (method == "tracking")
            {
                // Only tracking passes its own method name as the third argument. The other
                // branches pass a fixed literal.
                respXML = cs.Call(method, DataSesion, method);
                modulo_tracking.respuestaServidorGeneralTracking = respXML;
            }
            if (method == "comentarios")
            {
                respXML = cs.Call(method, DataSesion, "comentarios");
                moduloComentarios.respuestaServidorGeneralComentarios = respXML;
            }
            if (method == "usuario")
            {
                respXML = cs.Call(method, DataSesion, "usuario");
                moduloUsuario.respuestaServidorUserGeneral = respXML;
                // For usuario the general field is always written. The registration screen also
                // gets a copy for "a2", and the logout field only for "a4" when cerrarDesde is
                // "llenarDatos".
                if (estadoLogin == "a2")
                    RegisterActivity.respuestaServidorRegistro = respXML;
                if ((estadoLogin == "a4")&&(cerrarDesde == "llenarDatos"))
                    LlenarDatosActivity.respuestaServidorCerrarSesion = respXML;
            }
            if (method == "region")
            {
                // Region requests use "extra" as the third argument, not their own name.
                respXML = cs.Call(method, DataSesion, "extra");
                moduloRegion.respuestaServidorGeneralRegiones = respXML;
                // getTerreno picks the level. With "provincias", both the general region field and
                // the provinces field get the same text.
                if (getTerreno == "regiones")
                    LlenarDatosActivity.respuestaServidorRegiones = respXML;
                if (getTerreno == "provincias")
                    LlenarDatosActivity.respuestaServidorProvincias = respXML;
                if (getTerreno == "comunas")
                    LlenarDatosActivity.respuestaServidorComunas = respXML;

            }
            if (method == "perfil")
            {
                respXML = cs.Call(method, DataSesion, "perfil");
                moduloPerfil.respuestaServidorGeneralPerfil = respXML;
                // posPerfil sends the profile reply to one step or verification field, across two
                // screens.
                if (posPerfil == "pasos")
                    LlenarDatosActivity.respuestaServidorPasos = respXML;
                if (posPerfil == "codeVerifEdit")
                    EditActivity.respuestaServidorVerfiCodeEdit = respXML;
                if (posPerfil == "codigoTest")
                    LlenarDatosActivity.respuestaServidorCodVerif = respXML;
            }
            if (method == "amigos")
            {
                respXML = cs.Call(method, DataSesion, "amigos");
                moduloAmigos.respuestaServidorGeneralAmigos = respXML;
                // An invitation lookup also fills the list of users who are not friends.
                if (amigoAccion == "invitarAmigo")
                {
                    moduloAmigos.respuestaListaNoAmigos = respXML;
                }
            }
            if (method == "album")
            {
                respXML = cs.Call(method, DataSesion, "album");
                moduloAlbum.respuestaServidorGeneralAlbum = respXML;
                // A search also copies the album reply into the search module.
                if (opcionAlbum == "search")
                {
                    moduloSearch.respuestaServidorSearchGeneral = respXML;
                }

            }

        }
        catch (Exception ex)
        {
            // On failure the exception text goes into the same fields a reply would fill, so
            // readers must tell the two apart by content.
            if (method == "tracking")
                modulo_tracking.respuestaServidorGeneralTracking = ex.toString();
            // These branches mirror the routing above. A target added to one side only will keep
            // its earlier value after a failure.
            if (method == "comentarios")
                moduloComentarios.respuestaServidorGeneralComentarios = ex.toString();
            if (method == "usuario")
            {

                moduloUsuario.respuestaServidorUserGeneral = ex.toString();
                if (estadoLogin == "a2")
                    RegisterActivity.respuestaServidorRegistro = ex.toString();
                if ((estadoLogin == "a4")&&(cerrarDesde == "llenarDatos"))
                    LlenarDatosActivity.respuestaServidorCerrarSesion = ex.toString();
            }
            if (method == "region")
            {
                moduloRegion.respuestaServidorGeneralRegiones = ex.toString();
                if (getTerreno == "regiones")
                    LlenarDatosActivity.respuestaServidorRegiones = ex.toString();
                if (getTerreno == "provincias")
                    LlenarDatosActivity.respuestaServidorProvincias = ex.toString();
                if (getTerreno == "comunas")
                    LlenarDatosActivity.respuestaServidorComunas = ex.toString();
            }
            if (method == "perfil")
            {
                moduloPerfil.respuestaServidorGeneralPerfil = ex.toString();
                if (posPerfil == "pasos")
                    LlenarDatosActivity.respuestaServidorPasos = ex.toString();
                if (posPerfil == "codeVerifEdit")
                    EditActivity.respuestaServidorVerfiCodeEdit = ex.toString();
                if (posPerfil == "codigoTest")
                    LlenarDatosActivity.respuestaServidorCodVerif = ex.toString();
            }
            if (method == "amigos")
            {
                moduloAmigos.respuestaServidorGeneralAmigos = ex.toString();
                if (amigoAccion == "invitarAmigo")
                {
                    moduloAmigos.respuestaListaNoAmigos = ex.toString();
                }
            }
            if (method == "album")
            {
                moduloAlbum.respuestaServidorGeneralAlbum = ex.toString();
                if (opcionAlbum == "search")
                    moduloSearch.respuestaServidorSearchGeneral = ex.toString();
            }

        }
    }
}
