package tellafen.ale.fotoapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one SOAP request to the service, carrying the JSON text in <data>, and returns the JSON
 * text of <NAMEResult> from the reply. Any failure throws; Caller catches it.
 */
public class CallSoap {

    // Base address of the service; everything the app talks to is derived from it.
    public static String SERVIDOR = System.getProperty("fotoapp.servidor", "http://localhost:8080");

    public String Call(String method, String data, String name) throws Exception {
        String sobre = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + name
                + " xmlns=\"http://tempuri.org/\"><method>" + method + "</method><data>"
                + data.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</data></" + name + "></soap:Body></soap:Envelope>";
        HttpURLConnection con = (HttpURLConnection) new URL(SERVIDOR + "/servicio.asmx").openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"http://tempuri.org/" + name + "\"");
        OutputStream os = con.getOutputStream();
        os.write(sobre.getBytes("UTF-8"));
        os.close();
        if (con.getResponseCode() != 200)
            throw new Exception("HTTP " + con.getResponseCode());
        InputStream is = con.getInputStream();
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) != -1; )
            resp.write(buf, 0, n);
        is.close();
        String xml = resp.toString("UTF-8");
        int ini = xml.indexOf("<" + name + "Result>");
        int fin = xml.indexOf("</" + name + "Result>");
        if (ini < 0 || fin < ini)
            throw new Exception("Respuesta sin " + name + "Result");
        return xml.substring(ini + name.length() + 8, fin).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
