// Stand-in for the cinema's servers (complexes, per-complex film/function service, ticketing API,
// reservation/confirmation, checkout and payment services): one small HTTP server on 127.0.0.1
// that answers the endpoints the app calls from the data it holds (CineDatos) and keeps what the
// app changes. Payments answer unpaid (rejected) unless a test calls setPaymentsApproved(true).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CineServer {

    static final DateTimeFormatter API = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter API_CORTO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DEFAULT = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter COMPRA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** Version the complexes' configTv answers; FcmAPI puts it in the path of the push service. */
    static final String VERSION = "v1/";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final Pattern COMPLEJO = Pattern.compile("^/c(\\d+)(/.*)$");

    private static CineServer instance;
    private static int lastPort = 0;

    private final HttpServer http;
    private final ExecutorService executor;
    final CineDatos datos = new CineDatos();
    final CineVentas ventas;
    final String base;
    final Gson gson = new Gson();

    private CineServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        this.ventas = new CineVentas(this);
    }

    /**
     * Starts the server on a free port of 127.0.0.1 (the port of the last run when it is free, so
     * clients built before a stop keep reaching it) with a fresh data set, and points the app's
     * fixed base URLs at it. Calling it while it runs returns the running instance.
     */
    public static synchronized CineServer start() {
        if (instance == null) {
            HttpServer http = null;
            try {
                if (lastPort != 0) {
                    try {
                        http = HttpServer.create(new InetSocketAddress("127.0.0.1", lastPort), 0);
                    } catch (BindException e) {
                        http = null;
                    }
                }
                if (http == null) http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("CineServer could not bind 127.0.0.1", e);
            }
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "CineServer");
                t.setDaemon(true);
                return t;
            });
            CineServer server = new CineServer(http, executor);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            lastPort = http.getAddress().getPort();
            instance = server;
        }
        instance.apuntarApp();
        return instance;
    }

    /** Stops the server, so that the app finds it down; a later start() begins with fresh data. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    public static synchronized boolean isRunning() {
        return instance != null;
    }

    /** Base URL of the running server, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String getBaseUrl() {
        return base;
    }

    public static synchronized String baseUrl() {
        return start().base;
    }

    /** Only a test's own call approves the charges; by default every charge answers rejected. */
    public static synchronized void setPaymentsApproved(boolean approved) {
        CineServer s = start();
        synchronized (s.datos) {
            s.datos.pagosAprobados = approved;
        }
    }

    /** The push key the app has registered for a device code, or null. */
    public static synchronized String pushKey(String codigo) {
        CineServer s = start();
        synchronized (s.datos) {
            String[] clave = s.datos.clavesPush.get(codigo);
            return clave == null ? null : clave[0];
        }
    }

    /** Sets the settings the app's Retrofit factories read their fixed base URLs from. */
    public static synchronized void pointAppHere() {
        start();
    }

    private void apuntarApp() {
        String b = base;
        System.setProperty("cine.url.complejos", b + "/");
        System.setProperty("cine.url.cinexo", b + "/api/");
        System.setProperty("cine.url.procesar", b + "/procesar/");
        System.setProperty("cine.url.checkout", b + "/checkout/");
        System.setProperty("cine.url.dalbe", b + "/dalbe/");
    }

    /** Base of one complex: its dominio, ip and url all point here. */
    String complejoUrl(long id) {
        return base + "/c" + id;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static final class Peticion {
        String metodo, ruta, cuerpo, autorizacion;
        final Map<String, List<String>> campos = new LinkedHashMap<>();

        String s(String k) {
            List<String> v = campos.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> lista(String k) {
            List<String> v = campos.get(k);
            return v == null ? Collections.emptyList() : v;
        }

        long n(String k) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (RuntimeException e) {
                return -1;
            }
        }
    }

    static final class Respuesta {
        int codigo;
        String tipo;
        byte[] cuerpo;
        String ubicacion;

        Respuesta(int codigo, String tipo, byte[] cuerpo) {
            this.codigo = codigo;
            this.tipo = tipo;
            this.cuerpo = cuerpo;
        }
    }

    Respuesta json(int codigo, Object o) {
        return new Respuesta(codigo, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    Respuesta json(Object o) {
        return json(200, o);
    }

    static Respuesta html(String html) {
        return new Respuesta(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Respuesta redireccion(String url) {
        Respuesta r = new Respuesta(302, "text/plain", new byte[0]);
        r.ubicacion = url;
        return r;
    }

    static Respuesta noEncontrado() {
        return new Respuesta(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Builds a JSON object from key/value pairs, keeping their order. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            Peticion p = leer(ex);
            synchronized (datos) {
                r = rutear(p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Respuesta(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.tipo);
        if (r.ubicacion != null) ex.getResponseHeaders().set("Location", r.ubicacion);
        ex.sendResponseHeaders(r.codigo, r.cuerpo.length == 0 ? -1 : r.cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.cuerpo);
        }
    }

    private static Peticion leer(HttpExchange ex) throws IOException {
        Peticion p = new Peticion();
        p.metodo = ex.getRequestMethod();
        p.ruta = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        p.autorizacion = ex.getRequestHeaders().getFirst("Authorization");
        decodificar(ex.getRequestURI().getRawQuery(), p.campos);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(b);
        }
        p.cuerpo = b.toString(StandardCharsets.UTF_8);
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) decodificar(p.cuerpo, p.campos);
        return p;
    }

    /** Form and query decoding; text the app sends without encoding is kept as it comes. */
    private static void decodificar(String texto, Map<String, List<String>> campos) {
        if (texto == null || texto.isEmpty()) return;
        for (String par : texto.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            campos.computeIfAbsent(decodificar(k), x -> new ArrayList<>()).add(decodificar(v));
        }
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ routes

    private Respuesta rutear(Peticion p) {
        String ruta = p.ruta;
        if (ruta.endsWith(".png")) return new Respuesta(200, "image/png", PNG);
        if (ruta.equals("/configTv.php")) return json(o("configTv", List.of(o("VERSION", VERSION))));
        if (ruta.equals("/consultas/complejos/ObtenerPorEmpresa.php")) return complejos(p.n("id_empresa"));
        if (ruta.startsWith("/api/")) return api(p, ruta.substring("/api/".length()));
        if (ruta.startsWith("/procesar/") || ruta.startsWith("/dalbe/") || ruta.startsWith("/checkout/")) {
            return ventas.rutear(p, ruta);
        }
        Matcher m = COMPLEJO.matcher(ruta);
        if (m.matches()) {
            CineDatos.Complejo c = datos.complejos.get(Long.parseLong(m.group(1)));
            if (c != null) return complejo(p, c, m.group(2));
        }
        return noEncontrado();
    }

    private Respuesta complejos(long empresa) {
        List<Object> lista = new ArrayList<>();
        if (empresa == CineDatos.ID_EMPRESA) {
            for (CineDatos.Complejo c : datos.complejos.values()) lista.add(complejoJson(c));
        }
        return json(o("configTv", lista));
    }

    Map<String, Object> complejoJson(CineDatos.Complejo c) {
        // Retrofit takes the url (ip_server) as a base, which must end in "/"; the dominio gets
        // "/mobile/" or "/index.php" appended by the app.
        String url = complejoUrl(c.id);
        return o("id", c.id, "id_ultracine", c.id, "nombre", c.nombre, "referencia", c.referencia,
                "dominio", url, "ip", url + "/", "url", url + "/", "latitud", c.latitud, "longitud", c.longitud,
                "geofence_notification_radius", 300, "geofence_notification_time_refresh", 24 * 60 * 60 * 1000L,
                "notificaciones_geofence", List.of(o("id", c.id, "tittle", "Estás cerca de " + c.nombre,
                        "message", "Mirá las funciones de hoy y comprá sin filas.", "image", url + "/img/geofence.png")));
    }

    /** The per-complex service (dominio + /mobile/), its push-key service and its pages. */
    private Respuesta complejo(Peticion p, CineDatos.Complejo c, String ruta) {
        switch (ruta) {
            case "/mobile/consultas/peliculas/PeliculasConFunciones.php": {
                List<Object> lista = new ArrayList<>();
                for (CineDatos.Pelicula pel : datos.peliculas.values()) {
                    for (CineDatos.Funcion f : datos.funciones.values()) {
                        if (f.complejo == c.id && f.pelicula == pel.codigo) {
                            lista.add(peliculaJson(pel, true));
                            break;
                        }
                    }
                }
                return json(o("datos", lista));
            }
            case "/mobile/consultas/funciones/Funciones.php": {
                List<Object> lista = new ArrayList<>();
                for (CineDatos.Funcion f : datos.funciones.values()) if (f.complejo == c.id) lista.add(funcionJson(f));
                return json(o("datos", lista));
            }
            case "/mobile/consultas/peliculas/Estrenos.php": {
                List<Object> lista = new ArrayList<>();
                for (CineDatos.Pelicula pel : datos.estrenos) lista.add(estrenoJson(pel));
                return json(o("datos", lista));
            }
            case "/mobile/consultas/banners/ObtenerTodos.php":
                return json(o("datos", List.of(
                        anuncio(1, "Hacete socio", "Tarifa Promo en todas las funciones", 1, "Quiero ser socio", "img/banner_socios.png"),
                        anuncio(2, "Próximos estrenos", "Mirá lo que llega a " + c.nombre, 2, "Ver estrenos", "img/banner_estrenos.png"),
                        anuncio(3, "Promociones", "Descuentos con tus cupones", 4, "Ver promociones", "img/banner_promos.png"))));
            case "/mobile/consultasRemotas/ventas/ObtenerPorEmail.php":
                return json(ventas.comprasPorEmail(c.id, p.s("email")));
            case "/index.php":
                return html("<html><body><h1>" + c.nombre + "</h1><p>" + (p.s("venta") != null
                        ? "Compra " + p.s("venta") + " confirmada." : "Bienvenido.") + "</p></body></html>");
        }
        if (ruta.endsWith("/notificaciones_push/registrar_clave_gcm.php")) {
            String codigo = p.s("codigo"), clave = p.s("clave_gcm");
            if (codigo == null || codigo.isEmpty() || clave == null || clave.isEmpty()) return json(0);
            datos.clavesPush.put(codigo, new String[]{clave, p.s("email") == null ? "" : p.s("email")});
            return json(1);
        }
        if (ruta.endsWith("/notificaciones_push/eliminar_clave_gcm.php")) {
            return json(datos.clavesPush.remove(p.s("codigo") == null ? "" : p.s("codigo")) != null ? 1 : 0);
        }
        return noEncontrado();
    }

    private Map<String, Object> anuncio(long id, String titulo, String subtitulo, int accion, String boton, String imagen) {
        return o("id", id, "descripcion", subtitulo, "banners_imagenes", "[{\"url\":\"" + imagen + "\"}]",
                "titulo", titulo, "subtitulo", subtitulo, "cod_accion", accion, "texto_boton", boton);
    }

    private String imagenes(String nombre) {
        return "[{\"url\":\"" + base + "/img/" + nombre + ".png\"}]";
    }

    Map<String, Object> peliculaJson(CineDatos.Pelicula p, boolean cartelera) {
        return o("peliculas_codigo", p.codigo, "peliculas_nombre", p.nombre, "peliculas_duracion", p.duracion,
                "peliculas_genero", p.genero, "peliculas_clasificacion", p.clasificacion, "peliculas_cartelera", cartelera,
                "peliculas_trailer", base + "/trailer/" + p.codigo + ".mp4", "peliculas_sinopsis", p.sinopsis,
                "peliculas_tipo", p.tipo, "peliculas_imagenes", imagenes("pelicula_" + p.codigo),
                "peliculas_codigo_Ultracine", p.codigo, "fecha_estreno", p.estreno.format(DEFAULT));
    }

    Map<String, Object> estrenoJson(CineDatos.Pelicula p) {
        return peliculaJson(p, false);
    }

    Map<String, Object> funcionJson(CineDatos.Funcion f) {
        return o("funciones_id_web", f.id, "funciones_codigo_pelicula", f.pelicula, "funciones_codigo_sala", f.sala,
                "funciones_fecha_string", f.dia.format(DEFAULT), "funciones_fecha", f.dia.format(API_CORTO),
                "funciones_hora", f.inicio.format(HORA), "funciones_numero_funcion", f.numero,
                "subtitulada", f.pelicula == 103 ? "Subtitulada" : "Castellano",
                "funciones_start", f.inicio.format(API), "funciones_real_start", f.inicio.format(API));
    }

    static String iso(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).format(ISO);
    }

    // ------------------------------------------------------------------ ticketing API (CinexoAPI)

    private static final Pattern CANDY = Pattern.compile("^complejo/(\\d+)/candy$");
    private static final Pattern PRODUCTOS = Pattern.compile("^complejo/(\\d+)/candy/(\\d+)/productos$");
    private static final Pattern CONFIGURACION = Pattern.compile("^complejo/(\\d+)/configuration$");

    private Respuesta api(Peticion p, String ruta) {
        Matcher m;
        if ((m = CANDY.matcher(ruta)).matches()) return json(candy(Long.parseLong(m.group(1))));
        if ((m = PRODUCTOS.matcher(ruta)).matches()) {
            CineDatos.Item i = datos.complejos.containsKey(Long.parseLong(m.group(1))) ? datos.item(Long.parseLong(m.group(2))) : null;
            List<Object> productos = new ArrayList<>();
            if (i != null) for (CineDatos.Producto pr : i.productos) productos.add(productoJson(pr));
            return json(o("productos", productos));
        }
        if ((m = CONFIGURACION.matcher(ruta)).matches()) {
            CineDatos.Complejo c = datos.complejos.get(Long.parseLong(m.group(1)));
            return c == null ? json(404, o("datos", null)) : json(o("datos", configuracion(c)));
        }
        switch (ruta) {
            case "butaca/obtenerDisponiblesPorFuncion":
                return json(o("butacas", butacas(datos.funcion(p.n("funcion_id"), p.n("complejo_id")))));
            case "funcion/obtenerDatosPorId":
                return tarifas(datos.funcion(p.n("funcion_id"), p.n("complejo_id")));
            case "combo/obtenerPorComplejo":
                return json(candy(p.n("complejo_id")));
            case "combo/obtenerPreferenciasPorCombo":
                return json(o("aaData", preferenciasCombo(p.n("complejo_id"), p.n("idCombo"))));
            case "promocion/obtenerPorComplejo":
                return json(o("promociones", promociones(p.n("complejo_id"))));
            case "promocion/validar":
                return json(ventas.validar(gson.fromJson(p.s("datos_promocion"), JsonObject.class)));
            case "cupon/obtenerPorComplejo":
                return json(o("cupones", cuponesDe(p.s("email_cliente"), p.n("complejo_id"))));
            case "cupon/agregarAlUsuario":
                return json(agregarCupon(gson.fromJson(p.s("datos"), JsonObject.class)));
            case "cliente/obtenerClientePorEmailIdODni": {
                CineDatos.Cliente c = datos.cliente(p.s("dato_cliente"));
                return json(c == null ? o() : o("cliente", clienteJson(c, p.n("complejo_id"))));
            }
            case "cliente/obtenerComprasCliente":
                return json(ventas.comprasCliente(p.n("complejo_id"), p.s("dato_cliente")));
            case "client/getclient": {
                boolean existe = datos.cliente(p.s("email_client")) != null;
                return json(o("error", !existe, "mensaje", existe ? "El cliente existe." : "El cliente no existe."));
            }
            case "client/updateClient":
                return json(actualizarCliente(p));
        }
        return noEncontrado();
    }

    private List<Object> butacas(CineDatos.Funcion f) {
        List<Object> lista = new ArrayList<>();
        if (f == null || !f.numerada) return lista;
        java.util.Set<String> ocupadas = datos.ocupadas(f);
        for (int fila = 1; fila <= f.filas; fila++) {
            for (int col = 1; col <= f.columnas; col++) {
                String b = CineDatos.butaca(fila, col);
                lista.add(o("butaca", b, "libre", ocupadas.contains(b) ? 0 : 1, "fila", fila, "filas", f.filas,
                        "columna", col, "columnas", f.columnas, "letra", b.substring(0, 1), "tipo_butaca_id", 1,
                        "vendeNumeradas", 1, "invertida", 0));
            }
        }
        return lista;
    }

    private Respuesta tarifas(CineDatos.Funcion f) {
        List<Object> tarifas = new ArrayList<>(), datosFuncion = new ArrayList<>();
        if (f != null && f.inicio.isAfter(LocalDateTime.now())) {
            boolean tresD = "3D".equals(datos.peliculas.get(f.pelicula).tipo);
            int vendidas = datos.vendidas(f), retenidas = datos.retenidas(f);
            for (CineDatos.Tarifa t : datos.tarifas(f)) {
                List<Object> entidades = new ArrayList<>();
                if (t.promocional) {
                    for (CineDatos.Entidad e : datos.entidades) {
                        List<Object> inputs = new ArrayList<>();
                        for (CineDatos.Campo c : e.campos) {
                            inputs.add(o("nombre", c.nombre, "tipo", c.tipo,
                                    "validaciones", o("min", String.valueOf(c.min), "max", String.valueOf(c.max))));
                        }
                        entidades.add(o("id", e.id, "nombre", e.nombre, "urlapi", base + "/api/promocion/validar",
                                "inputs", gson.toJson(inputs), "idPromocion", e.idPromocion,
                                "unidadDescuento", "porcentaje", "porcentajeDescuento", e.porcentaje));
                    }
                }
                tarifas.add(o("_id", t.id, "_2d", tresD ? 0 : 1, "_3d", tresD ? 1 : 0, "serie", "A",
                        "descripcion", t.descripcion, "precio", t.precio, "tipoTarifa", t.tipo, "id", 1,
                        "tot", f.capacidad(), "vend", vendidas, "temp", retenidas, "cantidadMinima", t.minimo,
                        "cantidadMaxima", t.maximo, "esPromocional", t.promocional ? 1 : 0, "entidades", entidades));
            }
            datosFuncion.add(o("id", f.id, "fecha", f.inicio.format(COMPRA),
                    "pelicula", datos.peliculas.get(f.pelicula).nombre, "fechaDate", iso(f.inicio),
                    "is3d", tresD ? 1 : 0, "vendeNumeradas", f.numerada ? 1 : 0,
                    "entradasDisponibles", datos.disponibles(f), "vende_candy", 1));
        }
        return json(o("tarifas", tarifas, "datos", datosFuncion));
    }

    private Map<String, Object> configuracion(CineDatos.Complejo c) {
        List<Object> pasarelas = new ArrayList<>();
        for (String g : c.pasarelas) {
            String url = g.equals("checkout_cinexo") ? base + "/checkout/web" : base + "/procesar/reservas";
            pasarelas.add(o("API", g.equals("checkout_cinexo") ? "checkout" : "procesar", "URL", url, "method", "POST", "gateway", g));
        }
        return o("url", complejoUrl(c.id), "online_sale", "1", "only_candy", c.soloCandy ? "1" : "0",
                "online_candy_sale", "1", "sale_mp_custom_checkout", "1", "payment_gateways", pasarelas,
                "tipo_venta", "local", "horarios", new ArrayList<>(), "permite_contrareembolso", false);
    }

    private Map<String, Object> candy(long complejo) {
        List<Object> empresas = new ArrayList<>();
        if (datos.complejos.containsKey(complejo)) {
            for (CineDatos.Empresa e : datos.empresas) {
                List<Object> categorias = new ArrayList<>();
                for (CineDatos.Categoria c : e.categorias) {
                    List<Object> items = new ArrayList<>();
                    for (CineDatos.Item i : c.items) {
                        List<Object> productos = new ArrayList<>();
                        if (!i.dinamico()) for (CineDatos.Producto pr : i.productos) productos.add(productoJson(pr));
                        items.add(o("id", i.id, "nombre", i.nombre, "descripcion", i.descripcion,
                                "imagen", base + "/img/candy_" + i.id + ".png", "productos", productos, "tipo", i.tipo,
                                "formato", i.formato, "color", c.color, "precio", i.precio, "cantidad_maxima", i.maximo,
                                "novedad", i.novedad ? 1 : 0, "company_id", e.id, "category_id", c.id));
                    }
                    categorias.add(o("id", c.id, "nombre", c.nombre, "descripción", c.descripcion,
                            "logo", base + "/img/categoria_" + c.id + ".png", "color", c.color, "items", items, "company_id", e.id));
                }
                empresas.add(o("id", e.id, "nombre_empresa", e.nombre, "logo", base + "/img/empresa_" + e.id + ".png",
                        "descripcion", e.descripcion, "color", e.color, "categorias", categorias, "activo", 1,
                        "tiene_categorias", 1));
            }
        }
        return o("tiene_unidades_negocios", !empresas.isEmpty(), "unidades_negocios", empresas);
    }

    private Map<String, Object> productoJson(CineDatos.Producto pr) {
        List<Object> grupos = new ArrayList<>();
        for (CineDatos.Grupo g : pr.grupos) {
            List<Object> prefs = new ArrayList<>();
            for (CineDatos.Preferencia x : g.preferencias) {
                prefs.add(o("preferencia_id", x.id, "preferencia_nombre", x.nombre, "producto_id", x.producto,
                        "producto_nombre", x.productoNombre, "grupo_id", x.grupo, "incremento", x.incremento));
            }
            grupos.add(o("grupo_id", g.id, "nombre", g.nombre, "cantidad_maxima", g.max, "minimo_requerido", g.min,
                    "preferencias", prefs));
        }
        return o("id", pr.id, "nombre", pr.nombre, "descripcion", pr.descripcion,
                "imagen", base + "/img/producto_" + pr.id + ".png", "grupos_preferencia", grupos, "cantidad", pr.cantidad);
    }

    private List<Object> preferenciasCombo(long complejo, long combo) {
        List<Object> lista = new ArrayList<>();
        CineDatos.Item i = datos.complejos.containsKey(complejo) ? datos.item(combo) : null;
        if (i == null) return lista;
        for (CineDatos.Producto pr : i.productos) {
            for (CineDatos.Grupo g : pr.grupos) {
                for (CineDatos.Preferencia x : g.preferencias) {
                    lista.add(o("preferencia_id", x.id, "cantidad", Math.max(pr.cantidad, 1), "preferencia_nombre", x.nombre,
                            "producto_id", pr.id, "producto_nombre", pr.nombre, "descuenta_stock", 0));
                }
            }
        }
        return lista;
    }

    private List<Object> promociones(long complejo) {
        List<Object> lista = new ArrayList<>();
        for (CineDatos.Promocion pr : datos.promociones) {
            if (pr.complejo != complejo) continue;
            lista.add(o("id", pr.id, "titulo", pr.titulo, "descripcion", pr.descripcion,
                    "fecha_desde", pr.desde == null ? null : pr.desde.format(API_CORTO),
                    "fecha_hasta", pr.hasta == null ? null : pr.hasta.format(API_CORTO),
                    "idFuncion", pr.funcion, "idPelicula", pr.pelicula, "idTipoPromo", pr.tipo));
        }
        return lista;
    }

    Map<String, Object> cuponJson(CineDatos.Cupon c) {
        CineDatos.Cliente duenio = datos.cliente(c.duenio);
        return o("id", c.id, "codigo", c.codigo, "canjeado", c.canjeado ? 1 : 0, "cantidad", 1, "motivo", c.motivo,
                "id_pelicula", c.pelicula, "tipo", c.tipo, "id_funcion", c.funcion, "descuento", c.descuento,
                "unidad_descuento", c.unidad, "id_cliente", duenio == null ? 0 : duenio.id,
                "formato_pelicula", c.formato, "tope_maximo", c.tope);
    }

    private List<Object> cuponesDe(String email, long complejo) {
        List<Object> lista = new ArrayList<>();
        for (CineDatos.Cupon c : datos.cupones) {
            if (c.complejo == complejo && email != null && email.equalsIgnoreCase(c.duenio)) lista.add(cuponJson(c));
        }
        return lista;
    }

    /** A code that exists and is free goes to the user; an unknown, used or someone else's code is refused. */
    private Map<String, Object> agregarCupon(JsonObject d) {
        String email = texto(d, "email"), codigo = texto(d, "codigo");
        long complejo = d != null && d.has("complejo_id") ? d.get("complejo_id").getAsLong() : -1;
        if (email == null || email.isEmpty()) return o("estado", false, "mensaje", "Debe iniciar sesión para agregar cupones.");
        CineDatos.Cupon c = codigo == null ? null : datos.cupon(complejo, codigo.trim());
        if (c == null) return o("estado", false, "mensaje", "El código ingresado no corresponde a un cupón.");
        if (c.canjeado) return o("estado", false, "mensaje", "El cupón ya fue utilizado.");
        if (c.duenio != null && !c.duenio.equalsIgnoreCase(email)) {
            return o("estado", false, "mensaje", "El cupón pertenece a otro usuario.");
        }
        boolean yaEra = c.duenio != null;
        c.duenio = email;
        return o("estado", true, "mensaje", yaEra ? "El cupón ya está en tu cuenta." : "Cupón agregado.", "cupon", cuponJson(c));
    }

    Map<String, Object> clienteJson(CineDatos.Cliente c, long complejo) {
        return o("complejo_id", complejo, "email_client", c.email, "name_client", c.nombre, "lastname_client", c.apellido,
                "url_avatar_client", c.avatar, "dniClient", c.dni, "te_client", c.telefono);
    }

    /** Updates the client of that email, or registers it; the DNI must be a number not held by another client. */
    private Map<String, Object> actualizarCliente(Peticion p) {
        String email = p.s("email_client");
        if (email == null || !email.contains("@")) return o("error", true, "mensaje", "El email es obligatorio.");
        String dniTexto = p.s("dni_client") == null ? "0" : p.s("dni_client").trim();
        long dni;
        try {
            dni = Long.parseLong(dniTexto.isEmpty() ? "0" : dniTexto);
        } catch (NumberFormatException e) {
            return o("error", true, "mensaje", "El DNI no es válido.");
        }
        if (dni < 0) return o("error", true, "mensaje", "El DNI no es válido.");
        CineDatos.Cliente c = null;
        for (CineDatos.Cliente x : datos.clientes) if (x.email.equalsIgnoreCase(email)) c = x;
        for (CineDatos.Cliente x : datos.clientes) {
            if (dni != 0 && x.dni == dni && x != c) return o("error", true, "mensaje", "El DNI ya pertenece a otro cliente.");
        }
        boolean nuevo = c == null;
        if (nuevo) {
            c = new CineDatos.Cliente(datos.clientes.size() + 1, email.trim(), "", "", 0, "");
            datos.clientes.add(c);
        }
        if (dni != 0) c.dni = dni;
        if (p.s("name_client") != null) c.nombre = p.s("name_client");
        if (p.s("lastname_client") != null) c.apellido = p.s("lastname_client");
        if (p.s("url_avatar_client") != null) c.avatar = p.s("url_avatar_client");
        if (p.s("te_client") != null) c.telefono = p.s("te_client");
        return o("error", false, "mensaje", nuevo ? "El cliente se registró." : "El cliente se Actualizo.");
    }

    static String texto(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }
}
