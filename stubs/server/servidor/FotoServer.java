// Stand-in for the app's server: SOAP at /servicio.asmx, pictures at /img/, notifications WebSocket at
// /handler.ashx, all on one port (Jetty); the data and rules live in Estado.
package servidor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class FotoServer {
	static final Pattern SOAP = Pattern.compile("<(\\w+) xmlns=\"http://tempuri.org/\">\\s*<method>(.*?)</method>\\s*<data>(.*?)</data>", Pattern.DOTALL);

	final Estado estado = new Estado();
	final Server server;

	FotoServer(int puerto) throws Exception {
		server = new Server(puerto);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest q, HttpServletResponse r) throws IOException {
				// The body is read by a regex, so it accepts only an unprefixed element with the
				// tempuri namespace in double quotes, holding method then data in that order; an
				// XML parser would also accept single quotes, prefixes or other attribute forms.
				Matcher m = SOAP.matcher(new String(q.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
				if (!m.find()) {
					r.sendError(400);
					return;
				}
				String json = estado.atender(xml(m.group(2)), xml(m.group(3))).toString(), n = m.group(1);
				r.setContentType("text/xml; charset=utf-8");
				r.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
						+ n + "Response xmlns=\"http://tempuri.org/\"><" + n + "Result>" + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						+ "</" + n + "Result></" + n + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
			}
		}), "/servicio.asmx");
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest q, HttpServletResponse r) throws IOException {
				byte[] img = estado.imagen(q.getPathInfo().replaceFirst("^/(.*)\\.jpg$", "$1"));
				if (img == null) {
					r.sendError(404);
					return;
				}
				r.setContentType("image/jpeg");
				r.getOutputStream().write(img);
			}
		}), "/img/*");
		ctx.addServlet(new ServletHolder(new WebSocketServlet() {
			@Override
			public void configure(WebSocketServletFactory f) {
				f.getPolicy().setIdleTimeout(0);
				f.setCreator((q, r) -> new Canal());
			}
		}), "/handler.ashx");
		server.setHandler(ctx);
	}

	class Canal extends WebSocketAdapter implements Consumer<String> {
		@Override
		public void onWebSocketText(String texto) {
			estado.mensaje(this, texto);
		}

		@Override
		public void onWebSocketClose(int code, String reason) {
			estado.cerrado(this);
			super.onWebSocketClose(code, reason);
		}

		@Override
		public void accept(String texto) {
			if (isConnected()) getRemote().sendStringByFuture(texto);
		}
	}

	/**
	 * Decodes only the five predefined entities, with &amp; last so that &amp;lt; gives &lt;;
	 * numeric character references and CDATA, which an XML parser resolves, stay unchanged.
	 */
	static String xml(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	public static FotoServer iniciar(int puerto) throws Exception {
		FotoServer s = new FotoServer(puerto);
		s.server.start();
		s.estado.base = s.url();
		return s;
	}

	public String url() {
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void detener() throws Exception {
		server.stop();
	}

	public String codigoEmitido(String email) {
		return codigo(c -> c.usuario != null && estado.usuarios.get(c.usuario).email.equalsIgnoreCase(email));
	}

	public String codigoInvitado(String nombre, String apellido) {
		return codigo(c -> c.usuario == null && nombre.equals(c.nombre) && apellido.equals(c.apellido));
	}

	// the last code issued that matches
	String codigo(Predicate<Estado.Codigo> p) {
		synchronized (estado) {
			String r = null;
			for (Map.Entry<String, Estado.Codigo> e : estado.codigos.entrySet())
				if (p.test(e.getValue())) r = e.getKey();
			return r;
		}
	}

	public static void main(String[] args) throws Exception {
		FotoServer s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.url());
		s.server.join();
	}
}
