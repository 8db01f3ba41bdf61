// Stand-in for the app's server: its data and rules, in memory (one lock), for FotoServer.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

class Estado {
	static final int POSTALES_DIA = 10, PAGINA = 8;
	static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

	static class Usuario {
		long id, fechaNac, region, comuna, dia;
		String email, pass, nombre = "", apellido = "", avatar = "default", fondo = "default";
		int sexo, verified, usadas;
		boolean completo;
		Double lat, longi;
		Set<Long> amigos = new HashSet<>(), sigue = new HashSet<>();
	}

	static class Postal {
		long id, owner, time;
		int type;
		String desc;
		Set<Long> destinatarios = new HashSet<>(), likes = new HashSet<>();
		List<Long> reenvios = new ArrayList<>();
		List<Copia> copias = new ArrayList<>();
		List<Comentario> comentarios = new ArrayList<>();
	}

	record Copia(long track, long de, long usuario, String nombre, String apellido) {}

	record Comentario(long id, long autor, long time, String message) {}

	record Notif(long para, JsonObject j) {}

	static class Codigo {
		Long usuario;
		String nombre, apellido;
		long region, comuna;
		boolean usado;
	}

	static class SinSesion extends RuntimeException {}

	String base;
	long sec, ultimo;
	final JsonArray regiones;
	final Map<Long, Usuario> usuarios = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<Long, Postal> postales = new LinkedHashMap<>();
	final Map<Long, Notif> notifs = new LinkedHashMap<>();
	final Map<List<Long>, Long> invitaciones = new HashMap<>();
	final Map<String, Codigo> codigos = new LinkedHashMap<>();
	final Map<String, byte[]> imagenes = new HashMap<>();
	final Map<Consumer<String>, Long> canales = new HashMap<>();
	final Map<Consumer<String>, List<JsonObject>> esperando = new HashMap<>();
	final Random azar = new Random();

	Estado() throws IOException {
		System.setProperty("java.awt.headless", "true");
		regiones = JsonParser.parseReader(new InputStreamReader(Estado.class.getResourceAsStream("regiones.json"), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonArray("regiones");
		BufferedImage gris = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = gris.createGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, 400, 400);
		g.dispose();
		guardarImagen("default", gris);
	}

	// ---------- JSON helpers

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1]
					: kv[i + 1] instanceof Number ? new JsonPrimitive((Number) kv[i + 1]) : new JsonPrimitive(String.valueOf(kv[i + 1])));
		return j;
	}

	static JsonObject lista(Stream<? extends JsonElement> r) {
		JsonArray a = new JsonArray();
		r.forEach(a::add);
		return o("e", 1, "r", a);
	}

	static int b(boolean x) {
		return x ? 1 : 0;
	}

	static String txt(JsonObject d, String k) {
		return d.has(k) ? d.get(k).getAsString() : "";
	}

	static boolean tiene(JsonObject d, String k, int v) {
		return d.has(k) && d.getAsJsonArray(k).contains(new JsonPrimitive(v));
	}

	static JsonObject buscar(JsonArray a, long id) {
		for (JsonElement x : a)
			if (x.getAsJsonObject().get("id").getAsLong() == id) return x.getAsJsonObject();
		return null;
	}

	JsonArray comunas(long region) {
		JsonObject r = buscar(regiones, region);
		return r == null ? new JsonArray() : r.getAsJsonArray("comunas");
	}

	// ---------- pictures

	String url(Object nombre, String t) {
		return base + "/img/" + nombre + "_" + t + ".jpg";
	}

	void guardarImagen(String nombre, BufferedImage img) throws IOException {
		imagenes.put(nombre + "_f", jpeg(img, Integer.MAX_VALUE));
		imagenes.put(nombre + "_m", jpeg(img, 640));
		imagenes.put(nombre + "_s", jpeg(img, 200));
	}

	static byte[] jpeg(BufferedImage img, int max) throws IOException {
		double k = Math.min(1, (double) max / Math.max(img.getWidth(), img.getHeight()));
		int w = (int) Math.max(1, Math.round(img.getWidth() * k)), h = (int) Math.max(1, Math.round(img.getHeight() * k));
		BufferedImage r = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = r.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		ImageIO.write(r, "jpg", s);
		return s.toByteArray();
	}

	synchronized byte[] imagen(String nombre) {
		return imagenes.get(nombre);
	}

	// ---------- shared rules

	static long ahora() {
		return System.currentTimeMillis() / 1000;
	}

	long siguienteTiempo() {
		return ultimo = Math.max(ahora(), ultimo + 1);
	}

	String token(Usuario u) {
		String t = "tk" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		return t;
	}

	JsonObject sesion(Usuario u) {
		return o("e", 1, "session", o("token", token(u), "id", u.id));
	}

	Usuario yo(JsonObject d) {
		JsonObject s = d.getAsJsonObject("session");
		Long id = s == null || !s.has("token") ? null : tokens.get(s.get("token").getAsString());
		if (id == null || !s.has("id") || s.get("id").getAsLong() != id) throw new SinSesion();
		return usuarios.get(id);
	}

	Usuario porEmail(String email) {
		return usuarios.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	Usuario nuevo(String email, String pass) {
		Usuario u = new Usuario();
		u.id = ++sec;
		u.email = email;
		u.pass = pass;
		usuarios.put(u.id, u);
		return u;
	}

	int estado(Usuario yo, Usuario o) {
		return yo.amigos.contains(o.id) ? 1 : invitaciones.containsKey(List.of(yo.id, o.id)) ? 2
				: invitaciones.containsKey(List.of(o.id, yo.id)) ? 3 : 0;
	}

	JsonObject persona(Usuario u) {
		return o("user_id", u.id, "nombre", u.nombre, "apellido", u.apellido, "avatar_url", url(u.avatar, "m"));
	}

	JsonObject fila(Usuario yo, Usuario o) {
		JsonObject f = persona(o);
		f.addProperty("state", estado(yo, o));
		f.add("rel", o("f", b(yo.sigue.contains(o.id))));
		return f;
	}

	long seguidores(Usuario o) {
		return usuarios.values().stream().filter(x -> x.sigue.contains(o.id)).count();
	}

	boolean ve(Usuario u, Postal p) {
		return p.owner == u.id || p.type == 4 || p.type == 3 && u.amigos.contains(p.owner) || p.type == 2 && p.destinatarios.contains(u.id);
	}

	int restantes(Usuario u) {
		long hoy = LocalDate.now().toEpochDay();
		if (u.dia != hoy) {
			u.dia = hoy;
			u.usadas = 0;
		}
		return POSTALES_DIA - u.usadas;
	}

	void emitirCodigo(Long usuario, String nombre, String apellido, long region, long comuna) {
		String letras = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code = "";
		while (code.length() < 10) code += letras.charAt(azar.nextInt(letras.length()));
		Codigo c = new Codigo();
		c.usuario = usuario;
		c.nombre = nombre;
		c.apellido = apellido;
		c.region = region;
		c.comuna = comuna;
		codigos.put(code, c);
	}

	Codigo valido(Usuario u, String code) {
		Codigo c = codigos.get(code);
		return c != null && (c.usuario == null ? !c.usado : c.usuario == u.id) ? c : null;
	}

	// ---------- notifications

	long notificar(Usuario de, long para, int type, Postal p) {
		if (de.id == para) return 0;
		long id = ++sec;
		JsonObject j = o("e", p == null ? 1 : 2, "id", id, "state", 1, "type", type, "time", ahora());
		if (p == null) j.add("user", persona(de));
		else {
			JsonArray us = new JsonArray();
			us.add(persona(de));
			j.add("users", us);
			j.add("image", o("id", p.id, "url", url(p.id, "s")));
		}
		notifs.put(id, new Notif(para, j));
		enviar(para, j);
		return id;
	}

	void retirar(long id) {
		Notif n = notifs.remove(id);
		if (n != null) enviar(n.para(), o("e", 1, "id", id, "state", -1));
	}

	void enviar(long para, JsonObject j) {
		canales.forEach((c, u) -> {
			if (u == para) c.accept(j.toString());
		});
	}

	synchronized void mensaje(Consumer<String> c, String texto) {
		try {
			ws(c, JsonParser.parseString(texto).getAsJsonObject());
		} catch (RuntimeException e) {
			System.err.println("ws: " + e);
		}
	}

	void ws(Consumer<String> c, JsonObject m) {
		Long u = canales.get(c);
		int a = m.get("a").getAsInt();
		if (a == 1) {
			canales.put(c, yo(m).id);
			for (JsonObject x : esperando.getOrDefault(c, List.of())) ws(c, x);
			esperando.remove(c);
		} else if (u == null) esperando.computeIfAbsent(c, k -> new ArrayList<>()).add(m);
		else if (a == 2) {
			for (Notif n : notifs.values())
				if (n.para() == u && m.getAsJsonArray("state").contains(n.j().get("state"))) c.accept(n.j().toString());
		} else if (a == 3) {
			for (JsonElement ids : m.getAsJsonArray("read"))
				for (JsonElement id : ids.getAsJsonArray()) {
					Notif n = notifs.get(id.getAsLong());
					if (n != null && n.para() == u) n.j().addProperty("state", 0);
				}
		}
	}

	synchronized void cerrado(Consumer<String> c) {
		canales.remove(c);
		esperando.remove(c);
	}

	// ---------- SOAP methods

	synchronized JsonElement atender(String metodo, String datos) {
		try {
			JsonObject d = JsonParser.parseString(datos).getAsJsonObject();
			int a = d.has("a") ? d.get("a").getAsInt() : 0;
			switch (metodo) {
				case "usuario": return usuario(a, d);
				case "region": return region(d.get("r").getAsLong());
				case "album": return a == 10 ? hashtags(txt(d, "q")) : album(a, d, yo(d));
				case "perfil": return perfil(a, d, yo(d));
				case "amigos": return amigos(a, d, yo(d));
				case "comentarios": return comentarios(a, d, yo(d));
				case "tracking": return tracking(d, yo(d));
			}
		} catch (SinSesion s) {
			return o("e", -3);
		} catch (RuntimeException | IOException e) {
			System.err.println(metodo + ": " + e);
		}
		return o("e", -2);
	}

	JsonObject usuario(int a, JsonObject d) {
		Usuario u = a == 1 || a == 2 || a == 5 || a == 6 ? porEmail(txt(d, "email")) : null;
		switch (a) {
			case 1:
				return u == null ? o("e", -1) : !txt(d, "password").equals(u.pass) ? o("e", 0) : sesion(u);
			case 2:
				return u != null ? o("e", 0) : sesion(nuevo(txt(d, "email"), txt(d, "password")));
			case 3:
				u = yo(d);
				JsonObject gps = d.getAsJsonObject("gps");
				if (gps != null && gps.has("lat") && gps.has("longi")) {
					u.lat = gps.get("lat").getAsDouble();
					u.longi = gps.get("longi").getAsDouble();
				}
				return u.completo ? o("e", 1, "email", u.email) : o("e", 0);
			case 4:
				JsonObject s = d.getAsJsonObject("session");
				if (s != null && s.has("token")) tokens.remove(s.get("token").getAsString());
				return o("e", 1);
			case 5:
				return txt(d, "email").isEmpty() ? o("e", -1) : sesion(u != null ? u : nuevo(txt(d, "email"), null));
			case 6:
				return o("e", u != null ? 1 : -1);
		}
		return o("e", -2);
	}

	JsonElement region(long r) {
		JsonArray a = new JsonArray();
		for (JsonElement x : r == -1 ? regiones : comunas(r))
			a.add(o("id", x.getAsJsonObject().get("id"), "nombre", x.getAsJsonObject().get("nombre")));
		return a;
	}

	JsonObject perfil(int a, JsonObject d, Usuario u) {
		Usuario otro = d.has("user_id") ? usuarios.get(d.get("user_id").getAsLong()) : u;
		switch (a) {
			case 1: {
				JsonObject us = d.getAsJsonObject("user");
				if (d.has("code")) {
					Codigo c = valido(u, txt(d, "code"));
					if (c == null) return o("e", 0);
					c.usado = true;
					u.region = c.region;
					u.comuna = c.comuna;
					u.verified = 1;
				} else {
					JsonObject l = d.getAsJsonObject("location");
					if (buscar(comunas(l.get("region").getAsLong()), l.get("commune").getAsLong()) == null) return o("e", 0);
					u.region = l.get("region").getAsLong();
					u.comuna = l.get("commune").getAsLong();
					emitirCodigo(u.id, null, null, u.region, u.comuna);
				}
				u.nombre = txt(us, "nombre");
				u.apellido = txt(us, "apellido");
				u.fechaNac = us.get("fecha_nac").getAsLong();
				u.sexo = us.get("sexo").getAsInt();
				u.completo = true;
				return o("e", 1);
			}
			case 2: {
				Codigo c = valido(u, txt(d, "code"));
				if (c != null && c.usuario != null) u.verified = 1;
				return o("e", b(c != null));
			}
			case 3: {
				if (otro == null) return o("e", 0);
				JsonObject r = buscar(regiones, otro.region), co = buscar(comunas(otro.region), otro.comuna);
				JsonObject user = persona(otro);
				user.addProperty("fondo_url", url(otro.fondo, "f"));
				user.addProperty("sexo", otro.sexo);
				user.addProperty("fecha_nac", otro.fechaNac);
				user.addProperty("verified", otro.verified);
				user.addProperty("u_rc", r == null || co == null ? "" : co.get("nombre").getAsString() + ", " + r.get("nombre").getAsString());
				long pr = postales.values().stream().mapToLong(p -> p.reenvios.stream().filter(x -> x == otro.id).count()).sum();
				return o("e", 1, "user", user, "state", estado(u, otro), "rel", o("f", b(u.sigue.contains(otro.id))),
						"sts", o("pt", postales.values().stream().filter(p -> p.owner == otro.id).count(), "pr", pr, "fd", otro.amigos.size(), "fw", seguidores(otro)));
			}
			case 4: {
				JsonObject us = d.getAsJsonObject("user");
				String av = propia(u, us, "avatar_url", u.avatar), fo = propia(u, us, "fondo_url", u.fondo);
				if (av == null || fo == null) return o("e", 0);
				u.avatar = av;
				u.fondo = fo;
				if (us.has("nombre")) u.nombre = txt(us, "nombre");
				if (us.has("apellido")) u.apellido = txt(us, "apellido");
				return o("e", 1);
			}
			case 8: {
				if (otro == null || otro == u) return o("e", 0);
				if (!u.sigue.remove(otro.id)) {
					u.sigue.add(otro.id);
					notificar(u, otro.id, 2, null);
				}
				return o("e", 1, "f", b(u.sigue.contains(otro.id)), "c", seguidores(otro));
			}
		}
		return o("e", -2);
	}

	// the picture name of one of u's own postcards whose image_url is us[k]; actual when k is absent
	String propia(Usuario u, JsonObject us, String k, String actual) {
		if (!us.has(k)) return actual;
		for (Postal p : postales.values())
			if (p.owner == u.id && url(p.id, "f").equals(txt(us, k))) return String.valueOf(p.id);
		return null;
	}

	JsonObject amigos(int a, JsonObject d, Usuario u) {
		Usuario otro = d.has("user_id") ? usuarios.get(d.get("user_id").getAsLong()) : null;
		if (a == 1) {
			String q = txt(d, "q").toLowerCase();
			return lista(usuarios.values().stream().filter(x -> x != u
					&& (x.nombre + "\n" + x.apellido + "\n" + x.email).toLowerCase().contains(q)).map(x -> fila(u, x)));
		}
		if (a == 5) return lista(amigosLista(u, d.get("filtro").getAsInt()));
		if (otro == null || otro == u) return o("e", 0);
		switch (a) {
			case 2:
				if (estado(u, otro) != 0) return o("e", 0);
				invitaciones.put(List.of(u.id, otro.id), notificar(u, otro.id, 1, null));
				return o("e", 1);
			case 3:
				if (d.has("r") && d.get("r").getAsInt() == 1) {
					Long n = invitaciones.remove(List.of(u.id, otro.id));
					if (n == null) n = invitaciones.remove(List.of(otro.id, u.id));
					if (n == null) return o("e", 0);
					retirar(n);
					return o("e", 1);
				}
				if (invitaciones.remove(List.of(otro.id, u.id)) == null) return o("e", 0);
				u.amigos.add(otro.id);
				otro.amigos.add(u.id);
				notificar(u, otro.id, 3, null);
				return o("e", 1);
			case 4:
				if (!u.amigos.remove(otro.id)) return o("e", 0);
				otro.amigos.remove(u.id);
				return o("e", 1);
		}
		return o("e", -2);
	}

	Stream<JsonObject> amigosLista(Usuario u, int filtro) {
		Stream<Usuario> otros = usuarios.values().stream().filter(x -> x != u);
		switch (filtro) {
			case 1: return otros.filter(x -> u.amigos.contains(x.id)).map(x -> fila(u, x));
			case 2: return otros.filter(x -> estado(u, x) == 3).map(x -> fila(u, x));
			case 3: return otros.filter(x -> estado(u, x) == 2).map(x -> fila(u, x));
			case 5:
				if (u.lat == null) return Stream.empty();
				return otros.filter(x -> x.lat != null).map(x -> {
					JsonObject f = fila(u, x);
					f.addProperty("km", km(u, x));
					return f;
				}).sorted(Comparator.comparingInt(f -> f.get("km").getAsInt()));
			case 6:
				return otros.filter(x -> !u.amigos.contains(x.id)).map(x -> {
					JsonObject f = fila(u, x);
					f.addProperty("c", x.amigos.stream().filter(u.amigos::contains).count());
					return f;
				}).sorted(Comparator.comparingInt(f -> -f.get("c").getAsInt()));
			case 7: return otros.filter(x -> x.sigue.contains(u.id)).map(x -> fila(u, x));
			case 8: return otros.filter(x -> u.sigue.contains(x.id)).map(x -> fila(u, x));
		}
		return Stream.empty();
	}

	static int km(Usuario a, Usuario b) {
		double f1 = Math.toRadians(a.lat), f2 = Math.toRadians(b.lat), dl = Math.toRadians(b.longi - a.longi);
		double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
		return (int) Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
	}

	JsonObject item(Usuario u, Postal p) {
		return o("user", persona(usuarios.get(p.owner)), "image", o("image_id", p.id, "image_url", url(p.id, "f"), "time", p.time,
				"desc", p.desc, "type", p.type, "stat", o("p", p.reenvios.size(), "c", p.comentarios.size(), "l", p.likes.size()),
				"rel", o("p", b(p.reenvios.contains(u.id)), "c", b(p.comentarios.stream().anyMatch(c -> c.autor() == u.id)),
						"l", b(p.likes.contains(u.id)), "t", b(p.owner == u.id && !p.copias.isEmpty()))));
	}

	// how many postcards sending to d's "users" and "guest" takes, or -1 if they are not all friends (or oneself) or exceed today's quota
	int cuantos(Usuario u, JsonObject d) {
		JsonArray us = d.has("users") ? d.getAsJsonArray("users") : new JsonArray();
		for (JsonElement x : us)
			if (x.getAsLong() != u.id && !u.amigos.contains(x.getAsLong())) return -1;
		int n = us.size() + (d.has("guest") ? 1 : 0);
		return n == 0 || n > restantes(u) ? -1 : n;
	}

	void entregar(Usuario u, Postal p, JsonObject d, int n) {
		u.usadas += n;
		if (d.has("users"))
			for (JsonElement x : d.getAsJsonArray("users")) {
				Usuario r = usuarios.get(x.getAsLong());
				p.destinatarios.add(r.id);
				p.copias.add(new Copia(++sec, u.id, r.id, r.nombre, r.apellido));
				notificar(u, r.id, 4, p);
			}
		if (d.has("guest")) {
			JsonObject g = d.getAsJsonObject("guest");
			p.copias.add(new Copia(++sec, u.id, 0, txt(g, "nombre"), txt(g, "apellido")));
			emitirCodigo(null, txt(g, "nombre"), txt(g, "apellido"), g.get("region").getAsLong(), g.get("commune").getAsLong());
		}
	}

	JsonObject album(int a, JsonObject d, Usuario u) throws IOException {
		if (a == 1) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(txt(d, "image"))));
			if (img == null) return o("e", -2);
			int n = cuantos(u, d);
			if (n < 0) return o("e", -1);
			Postal p = new Postal();
			p.id = ++sec;
			p.owner = u.id;
			p.time = siguienteTiempo();
			p.type = d.has("type") ? d.get("type").getAsInt() : 2;
			p.desc = txt(d, "message");
			guardarImagen(String.valueOf(p.id), img);
			postales.put(p.id, p);
			entregar(u, p, d, n);
			return o("e", 1, "image_id", p.id);
		}
		if (a == 4) return albumLista(d, u);
		if (a == 6) return o("e", 1, "c", restantes(u));
		Postal p = postales.get(d.has("image_id") ? d.get("image_id").getAsLong() : 0);
		if (p == null || !ve(u, p)) return o("e", a == 3 ? -1 : 0);
		switch (a) {
			case 2:
				if (p.owner != u.id) return o("e", 0);
				JsonObject ed = d.getAsJsonObject("edit");
				p.type = ed.get("type").getAsInt();
				p.desc = txt(ed, "descriptione");
				return o("e", 1);
			case 3:
				return o("e", 1, "user", persona(usuarios.get(p.owner)),
						"image", o("image_id", p.id, "image_url", url(p.id, "f"), "descriptione", p.desc, "time", p.time, "type", p.type));
			case 5:
				int n = cuantos(u, d);
				if (n < 0) return o("e", -1);
				p.reenvios.add(u.id);
				entregar(u, p, d, n);
				notificar(u, p.owner, 1, p);
				return o("e", 1);
			case 7:
				if (p.owner != u.id) return o("e", 0);
				postales.remove(p.id);
				return o("e", 1);
			case 8:
				if (!p.likes.remove(u.id)) {
					p.likes.add(u.id);
					notificar(u, p.owner, 2, p);
				}
				return o("e", 1, "c", p.likes.size(), "l", b(p.likes.contains(u.id)));
			case 9:
				System.out.println("denuncia: postal " + p.id + " por " + u.id + " (k=" + txt(d, "k") + ")");
				return o("e", 1);
			case 11:
				return lista(p.copias.stream().filter(c -> p.owner == u.id || c.de() == u.id)
						.map(c -> o("user_id", c.usuario(), "track", c.track(), "nombre", c.nombre(), "apellido", c.apellido())));
		}
		return o("e", -2);
	}

	JsonObject albumLista(JsonObject d, Usuario u) {
		long cursor = d.has("time") ? d.get("time").getAsLong() : Long.MAX_VALUE;
		Stream<Postal> s = postales.values().stream().filter(p -> p.time < cursor && ve(u, p));
		if (d.has("q")) {
			String tag = "#" + txt(d, "q").replaceFirst("^#", "").toLowerCase();
			s = s.filter(p -> p.type == 4 && p.desc.toLowerCase().contains(tag));
		} else if (d.has("user_id")) {
			long de = d.get("user_id").getAsLong();
			s = s.filter(p -> p.owner == de && tiene(d, "p", p.type));
		} else
			s = s.filter(p -> tiene(d, "p", p.type) && (tiene(d, "o", 1) && p.owner == u.id || tiene(d, "o", 2) && u.amigos.contains(p.owner)
					|| tiene(d, "o", 3) && p.owner != u.id && !u.amigos.contains(p.owner) || tiene(d, "o", 4) && u.sigue.contains(p.owner)));
		return lista(s.sorted(Comparator.comparingLong(p -> -p.time)).limit(PAGINA).map(p -> item(u, p)));
	}

	JsonObject hashtags(String q) {
		String t = q.replaceFirst("^#", "").toLowerCase();
		return lista(postales.values().stream().filter(p -> p.type == 4)
				.flatMap(p -> HASHTAG.matcher(p.desc).results().map(m -> m.group()))
				.filter(h -> h.toLowerCase().contains(t)).distinct().sorted().map(JsonPrimitive::new));
	}

	JsonObject comentarios(int a, JsonObject d, Usuario u) {
		Postal p = postales.get(d.get("image_id").getAsLong());
		if (p == null || !ve(u, p)) return a == 3 ? o("e", 0, "r", new JsonArray()) : o("e", 0);
		switch (a) {
			case 1:
				p.comentarios.add(new Comentario(++sec, u.id, siguienteTiempo(), txt(d, "message")));
				notificar(u, p.owner, 3, p);
				return o("e", 1);
			case 2:
				long id = d.get("com_id").getAsLong();
				return o("e", b(p.comentarios.removeIf(c -> c.id() == id && (c.autor() == u.id || p.owner == u.id))));
			case 3:
				long cursor = d.has("time") ? d.get("time").getAsLong() : Long.MAX_VALUE;
				List<Comentario> cs = p.comentarios.stream().filter(c -> c.time() < cursor)
						.sorted(Comparator.comparingLong(c -> -c.time())).collect(Collectors.toList());
				JsonObject r = lista(cs.stream().limit(PAGINA).map(c -> o("com_id", c.id(), "time", c.time(), "message", c.message(),
						"user", persona(usuarios.get(c.autor())))));
				r.addProperty("s", 1);
				r.addProperty("m", b(cs.size() > PAGINA));
				return r;
		}
		return o("e", -2);
	}

	JsonObject tracking(JsonObject d, Usuario u) {
		long t = d.get("track_id").getAsLong();
		boolean hay = postales.values().stream().anyMatch(p -> p.copias.stream()
				.anyMatch(c -> c.track() == t && (p.owner == u.id || c.de() == u.id || c.usuario() == u.id)));
		// printing and posting are not rebuilt: every copy stays at its recorded status, 0 (en imprenta)
		return hay ? o("e", 1, "status", 0) : o("e", 0);
	}
}
