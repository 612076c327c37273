// Stand-in for the cinema's sale services: promotion validation, reservation and confirmation,
// the card and PSE charges (answer rejected unless CineServer.setPaymentsApproved(true)), the web
// checkout page and the purchase lists, all worked out on CineDatos.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.CineServer.o;
import static stubs.server.CineServer.texto;

final class CineVentas {

    private static final Pattern PSE = Pattern.compile("^/dalbe/payments/paymentMethod/(\\d+)/mercadopago/-/pse$");
    private static final List<Object> BANCOS = Arrays.asList(o("id", "1007", "description", "BANCOLOMBIA"),
            o("id", "1051", "description", "BANCO DAVIVIENDA"), o("id", "1001", "description", "BANCO DE BOGOTA"));
    private static final String[][] MENSAJES = {
            {"Error inesperado.", "La función ya no permite compras online.", "Las entradas no se encuentran disponibles.",
                    "Las butacas fueron ocupadas.", "No se indicaron las butacas.", "Cantidad de entradas inválida.",
                    "No se eligieron entradas.", "La promoción ya se utilizó.", "La promoción no se puede aplicar."},
            {"Error inesperado.", "Falló la selección de combos.", "Falló la selección de las preferencias."},
            {"Error inesperado.", "Falló el envío del email.", "Falta el email de quien paga."}};

    private final CineServer server;
    private final CineDatos datos;

    CineVentas(CineServer server) {
        this.server = server;
        this.datos = server.datos;
    }

    /** A business error: codType (boleteria, candy, promociones) and codError as the app reads them. */
    static final class Falla extends Exception {
        final String tipo;
        final int codigo;
        Falla(String tipo, int codigo) {
            super(MENSAJES[tipo.equals("boleteria") ? 0 : tipo.equals("candy") ? 1 : 2][codigo]);
            this.tipo = tipo;
            this.codigo = codigo;
        }
    }

    private Map<String, Object> falla(Falla f) {
        return o("exito", false, "codType", f.tipo, "codError", f.codigo, "mensaje", f.getMessage());
    }

    private static Map<String, Object> exito(Object contenido) {
        return o("exito", true, "codType", "", "codError", 0, "content", contenido);
    }

    CineServer.Respuesta rutear(CineServer.Peticion p, String ruta) {
        Matcher m = PSE.matcher(ruta);
        if (m.matches()) return bancos(p, Long.parseLong(m.group(1)));
        switch (ruta) {
            case "/procesar/reservas":
                return reservar(server.gson.fromJson(p.cuerpo, JsonObject.class));
            case "/procesar/confirmarCompra":
                return confirmar(p.s("referenceId"), p.n("complexCode"));
            case "/dalbe/payments/payment":
                return pagarDalbe(p);
            case "/checkout/procesarPago":
                return pagarCheckout(p);
            case "/checkout/web":
                return paginaCheckout(p);
            case "/checkout/web/pagar":
                return pagarWeb(p);
        }
        return CineServer.noEncontrado();
    }

    // ------------------------------------------------------------------ promotions

    /** Checks the fields sent for a promotion against the rules of its partner (or coupon). */
    Map<String, Object> validar(JsonObject d) {
        if (d == null) return rechazo("Faltan los datos de la promoción.");
        List<String> nombres = textos(d, "nombresCampos"), valores = textos(d, "datosCampos");
        long complejo = numero(d, "complejo_id");
        CineDatos.Entidad e = datos.entidad(numero(d, "idPartner"), texto(d, "nombrePartner"), numero(d, "idPromocion"));
        if (e == null) return rechazo("La promoción no existe.");
        if (nombres.size() != valores.size()) return rechazo("Los datos de la promoción están incompletos.");
        if (e.esCupon()) {
            String codigo = valor(nombres, valores, "codigo");
            String error = revisar(e.campos.get(0), codigo);
            if (error != null) return rechazo(error);
            CineDatos.Cupon c = datos.cupon(complejo, codigo);
            if (c == null) return rechazo("El cupón no existe.");
            if (c.canjeado) return rechazo("El cupón ya fue utilizado.");
            String email = valor(nombres, valores, "email");
            if (email == null || !email.equalsIgnoreCase(c.duenio)) return rechazo("El cupón no pertenece a tu cuenta.");
            CineDatos.Funcion f = datos.funcion(aNumero(valor(nombres, valores, "funcion_id")), complejo);
            if (c.funcion != 0 && (f == null || f.id != c.funcion)) return rechazo("El cupón no es válido para esta función.");
            if (c.pelicula != 0 && (f == null || f.pelicula != c.pelicula)) return rechazo("El cupón no es válido para esta película.");
            return o("valido", true, "accion", "aplicar", "mensaje", "Cupón válido.", "cupon", server.cuponJson(c));
        }
        for (CineDatos.Campo campo : e.campos) {
            String error = revisar(campo, valor(nombres, valores, campo.nombre));
            if (error != null) return rechazo(error);
        }
        if (e.socios != null && !e.socios.contains(valor(nombres, valores, e.campos.get(0).nombre))) {
            return rechazo("El documento ingresado no corresponde a un " + e.nombre.toLowerCase() + ".");
        }
        return o("valido", true, "accion", "aplicar", "mensaje", e.nombre + " habilitado.");
    }

    private static Map<String, Object> rechazo(String mensaje) {
        return o("valido", false, "accion", "rechazar", "mensaje", mensaje);
    }

    private static String revisar(CineDatos.Campo campo, String v) {
        if (v == null || v.trim().isEmpty()) return "Complete el campo " + campo.nombre + ".";
        v = v.trim();
        if (campo.tipo.equals("number") && !v.matches("\\d+")) return "El campo " + campo.nombre + " debe ser numérico.";
        if (v.length() < campo.min || v.length() > campo.max) {
            return "El campo " + campo.nombre + " debe tener entre " + campo.min + " y " + campo.max + " caracteres.";
        }
        return null;
    }

    // ------------------------------------------------------------------ reservation

    /** What a purchase asks for, from the reservation body or from the web checkout form. */
    static final class Pedido {
        long complejo, funcion;
        String pasarela, emailCliente, emailPago, origen;
        final List<Object[]> entradas = new ArrayList<>(); // {tariff id, seat, promotion JsonObject}
        JsonArray candy = new JsonArray();
        final List<JsonObject> cupones = new ArrayList<>();
        double candyDeclarado;
    }

    private CineServer.Respuesta reservar(JsonObject r) {
        if (r == null) return server.json(400, falla(new Falla("boleteria", 0)));
        Pedido p = new Pedido();
        p.complejo = numero(r, "complex_code");
        p.funcion = numero(r, "function_code");
        p.pasarela = texto(r, "gateway");
        p.emailCliente = texto(r, "customer_email");
        p.emailPago = texto(r, "payer_email");
        p.origen = texto(r, "origin");
        for (JsonElement t : arreglo(r, "ticket")) {
            JsonObject o = t.getAsJsonObject();
            p.entradas.add(new Object[]{numero(o, "tariff_code"), texto(o, "selected_seat"),
                    o.has("promotion") && o.get("promotion").isJsonObject() ? o.getAsJsonObject("promotion") : null});
        }
        p.candy = arreglo(r, "candy");
        for (JsonElement c : arreglo(r, "coupons")) if (c.isJsonObject()) p.cupones.add(c.getAsJsonObject());
        try {
            if (!"mercado_pago".equals(p.pasarela) && !"decidir".equals(p.pasarela)) throw new Falla("boleteria", 0);
            CineDatos.Reserva res = armar(p);
            Map<String, Object> g = o("transactionAmount", res.total, "referenceId", res.referencia,
                    "paymentGateway", res.pasarela, "complexCode", res.complejo, "observation", res.observacion,
                    "steps", pasos(res), "payerEmail", res.emailPago, "initialAmount", res.inicial,
                    "envPublicKey", "TEST-" + res.pasarela + "-" + res.complejo, "hash", res.token);
            if (res.pasarela.equals("mercado_pago")) {
                g.put("countryParameters", o("current", "ARS", "areaCode", "54", "useDecimals", "1", "name", "Argentina"));
            }
            return server.json(exito(o(res.pasarela.equals("decidir") ? "decidir" : "mercadoPago", g)));
        } catch (Falla f) {
            return server.json(falla(f));
        }
    }

    private List<Object> pasos(CineDatos.Reserva res) {
        List<Object> pasos = new ArrayList<>();
        if (res.pasarela.equals("mercado_pago")) {
            pasos.add(paso("dalbe", "dalbe", "pagar", server.base + "/dalbe/payments/payment"));
            pasos.add(paso("pse", "dalbe", "pse", server.base + "/dalbe/payments/paymentMethod"));
        } else if (res.pasarela.equals("decidir")) {
            pasos.add(paso("checkout_cinexo", "checkout", "pagar", server.base + "/checkout/procesarPago"));
        }
        pasos.add(paso("confirmar", "procesar", "confirmar", server.base + "/procesar/confirmarCompra"));
        return pasos;
    }

    private static Map<String, Object> paso(String step, String api, String method, String url) {
        return o("step", step, "api", api, "method", method, "URL", url);
    }

    /**
     * Checks the purchase against the function, its seats and tariffs, the candy and the coupons,
     * prices it with the server's own prices and holds its seats.
     */
    private CineDatos.Reserva armar(Pedido p) throws Falla {
        CineDatos.Complejo c = datos.complejos.get(p.complejo);
        if (c == null || !c.pasarelas.contains(p.pasarela)) throw new Falla("boleteria", 0);
        if (p.emailPago == null || p.emailPago.trim().isEmpty()) throw new Falla("promociones", 2);
        CineDatos.Reserva res = new CineDatos.Reserva();
        res.complejo = c.id;
        res.pasarela = p.pasarela;
        res.emailPago = p.emailPago;
        res.emailCliente = p.emailCliente != null ? p.emailCliente : p.emailPago;
        res.origen = p.origen != null ? p.origen : "android";
        Set<Long> cuponesUsados = new HashSet<>();
        double bruto = 0, descuento = 0;

        CineDatos.Funcion f = null;
        if (p.funcion > 0) {
            f = datos.funcion(p.funcion, c.id);
            if (f == null || !f.inicio.isAfter(LocalDateTime.now())) throw new Falla("boleteria", 1);
            if (p.entradas.isEmpty()) throw new Falla("boleteria", 6);
            if (p.entradas.size() > datos.disponibles(f)) throw new Falla("boleteria", 2);
        } else if (!p.entradas.isEmpty()) {
            throw new Falla("boleteria", 1);
        }
        res.funcion = f;
        Set<String> ocupadas = f != null ? datos.ocupadas(f) : Collections.emptySet();
        Map<String, CineDatos.Linea> lineas = new LinkedHashMap<>();
        for (Object[] e : p.entradas) {
            CineDatos.Tarifa t = datos.tarifa(f, (Long) e[0]);
            if (t == null) throw new Falla("boleteria", 0);
            String butaca = (String) e[1];
            if (f.numerada) {
                if (butaca == null || butaca.trim().isEmpty()) throw new Falla("boleteria", 4);
                butaca = butaca.trim();
                if (!datos.existeButaca(f, butaca) || ocupadas.contains(butaca) || res.butacas.contains(butaca)) {
                    throw new Falla("boleteria", 3);
                }
                res.butacas.add(butaca);
            } else {
                butaca = null;
            }
            String titulo = "Entrada " + t.descripcion;
            double menos = 0;
            if (t.promocional) {
                JsonObject promo = (JsonObject) e[2];
                if (promo == null) throw new Falla("boleteria", 8);
                promo.addProperty("complejo_id", c.id);
                Map<String, Object> v = validar(promo);
                if (!Boolean.TRUE.equals(v.get("valido"))) throw new Falla("boleteria", 8);
                titulo += " " + texto(promo, "nombrePartner");
                if (v.containsKey("cupon")) {
                    CineDatos.Cupon cupon = datos.cupon(c.id, valor(textos(promo, "nombresCampos"), textos(promo, "datosCampos"), "codigo"));
                    if (!cupon.unidad.endsWith("tarifa")) throw new Falla("boleteria", 8);
                    if (!cuponesUsados.add(cupon.id)) throw new Falla("boleteria", 7);
                    menos = cupon.descuentoSobre(t.precio);
                    res.cupones.add(cupon);
                    res.lineas.add(new CineDatos.Linea("Cupón " + cupon.codigo, 1, cupon.motivo, menos, true));
                }
            }
            bruto += t.precio;
            descuento += menos;
            res.entradas.add(new CineDatos.Entrada(++datos.secuencia, t.id, butaca, titulo, t.precio - menos));
            CineDatos.Linea l = lineas.computeIfAbsent(titulo, k -> new CineDatos.Linea(k, 0, "", t.precio, false));
            l.cantidad++;
            if (butaca != null) l.detalle = l.detalle.isEmpty() ? "Butacas " + butaca : l.detalle + ", " + butaca;
        }
        res.lineas.addAll(0, lineas.values());

        for (JsonElement g : p.candy) {
            JsonObject grupo = g.getAsJsonObject();
            long empresa = numero(grupo, "business_unit_code");
            for (JsonElement x : arreglo(grupo, "items")) {
                JsonObject pedido = x.getAsJsonObject();
                CineDatos.Item item = datos.item(empresa, numero(pedido, "code"));
                int cantidad = (int) numero(pedido, "quantity");
                if (item == null || cantidad < 1) throw new Falla("candy", 1);
                double precio = item.precio * cantidad;
                List<String> detalle = new ArrayList<>();
                for (JsonElement y : arreglo(pedido, "products")) {
                    JsonObject prod = y.getAsJsonObject();
                    CineDatos.Producto producto = null;
                    for (CineDatos.Producto pr : item.productos) if (pr.id == numero(prod, "code")) producto = pr;
                    if (producto == null) throw new Falla("candy", 1);
                    List<String> prefs = new ArrayList<>();
                    for (JsonElement z : arreglo(prod, "preferences")) {
                        JsonObject pref = z.getAsJsonObject();
                        CineDatos.Preferencia preferencia = null;
                        for (CineDatos.Grupo gr : producto.grupos) {
                            for (CineDatos.Preferencia pr : gr.preferencias) if (pr.id == numero(pref, "id")) preferencia = pr;
                        }
                        if (preferencia == null || numero(pref, "quantity") < 1) throw new Falla("candy", 2);
                        precio += preferencia.incremento * numero(pref, "quantity");
                        prefs.add(preferencia.nombre);
                    }
                    detalle.add(producto.nombre + (prefs.isEmpty() ? "" : " (" + String.join(", ", prefs) + ")"));
                }
                bruto += precio;
                res.lineas.add(new CineDatos.Linea(item.nombre, cantidad, String.join(", ", detalle), precio / cantidad, false));
            }
        }
        if (p.candyDeclarado > 0) {
            bruto += p.candyDeclarado;
            res.lineas.add(new CineDatos.Linea("Candy", 1, "", p.candyDeclarado, false));
        }
        if (f == null && bruto == 0) throw new Falla("boleteria", 6);

        for (JsonObject j : p.cupones) {
            CineDatos.Cupon cupon = datos.cupon(c.id, valor(textos(j, "nombresCampos"), textos(j, "datosCampos"), "codigo"));
            if (cupon == null || !cupon.tipo.equals("venta")) throw new Falla("boleteria", 8);
            if (cupon.canjeado || !cuponesUsados.add(cupon.id)) throw new Falla("boleteria", 7);
            if (!res.emailCliente.equalsIgnoreCase(cupon.duenio) && !res.emailPago.equalsIgnoreCase(cupon.duenio)) {
                throw new Falla("boleteria", 8);
            }
            double menos = cupon.descuentoSobre(bruto - descuento);
            descuento += menos;
            res.cupones.add(cupon);
            res.lineas.add(new CineDatos.Linea("Cupón " + cupon.codigo, 1, cupon.motivo, menos, true));
        }

        res.referencia = datos.nuevaReferencia();
        res.token = UUID.randomUUID().toString().replace("-", "");
        res.inicial = bruto;
        res.descuento = descuento;
        res.total = Math.max(0, bruto - descuento);
        res.observacion = c.nombre + (f != null ? " - " + datos.peliculas.get(f.pelicula).nombre + " "
                + f.inicio.format(CineServer.COMPRA) + " - " + res.entradas.size() + " entradas" : " - Candy");
        datos.reservas.put(res.referencia, res);
        return res;
    }

    // ------------------------------------------------------------------ charges

    private CineServer.Respuesta bancos(CineServer.Peticion p, long complejo) {
        for (CineDatos.Reserva r : datos.reservas.values()) {
            if (r.complejo == complejo && r.retiene() && ("Bearer " + r.token).equals(p.autorizacion)) {
                return server.json(exito(o("minAllowedAmount", 1600, "maxAllowedAmount", 340000000, "financialInstitutions", BANCOS)));
            }
        }
        return server.json(401, o("exito", false, "codType", "", "codError", 0));
    }

    private CineServer.Respuesta pagarDalbe(CineServer.Peticion p) {
        JsonObject r = server.gson.fromJson(p.cuerpo, JsonObject.class);
        JsonObject pago = r != null && r.has("payment") ? r.getAsJsonObject("payment") : new JsonObject();
        CineDatos.Reserva res = datos.reservas.get(texto(pago, "reference_id"));
        if (res == null) return server.json(404, falla(new Falla("boleteria", 0)));
        if (!("Bearer " + res.token).equals(p.autorizacion)) return server.json(401, o("exito", false, "codType", "", "codError", 0));
        JsonObject g = r.has("gateway_payload") && r.get("gateway_payload").isJsonObject() ? r.getAsJsonObject("gateway_payload") : new JsonObject();
        if (g.has("financial_institution")) {
            boolean banco = false;
            for (Object b : BANCOS) banco |= ((Map<?, ?>) b).get("id").equals(texto(g, "financial_institution"));
            JsonObject pagador = pago.has("payer") ? pago.getAsJsonObject("payer") : new JsonObject();
            JsonObject id = pagador.has("identification") ? pagador.getAsJsonObject("identification") : new JsonObject();
            String numero = texto(id, "number");
            return cobrar(res, "pse", !banco || numero == null || numero.trim().isEmpty() ? "cc_rejected_bad_filled_other" : null);
        }
        String token = texto(g, "token") != null ? texto(g, "token") : texto(g, "id");
        String tipo = texto(pago, "payment_type");
        return cobrar(res, tipo != null ? tipo : "credit_card", token == null || token.isEmpty() ? "cc_rejected_bad_filled_card_number" : null);
    }

    /** The Decidir checkout: the reservation travels as the text of a map, "{referenceId=..., token=..., ...}". */
    private CineServer.Respuesta pagarCheckout(CineServer.Peticion p) {
        String reserva = p.s("reserve_response") == null ? "" : p.s("reserve_response");
        CineDatos.Reserva res = datos.reservas.get(campoMapa(reserva, "referenceId"));
        if (res == null) return server.json(404, falla(new Falla("boleteria", 0)));
        if (!res.token.equals(campoMapa(reserva, "token"))) return server.json(401, o("exito", false, "codType", "", "codError", 0));
        String token = p.s("token");
        return cobrar(res, "credit_card", token == null || token.isEmpty() ? "cc_rejected_bad_filled_card_number" : null);
    }

    private static String campoMapa(String mapa, String clave) {
        Matcher m = Pattern.compile("[{ ,]" + clave + "=([^,}\\s]+)").matcher(mapa);
        return m.find() ? m.group(1) : null;
    }

    /** The charge itself: approved only when the data is right and a test has approved payments. */
    private CineServer.Respuesta cobrar(CineDatos.Reserva res, String subtipo, String rechazo) {
        if (!res.retiene() || res.estado.equals("pagada")) return server.json(409, falla(new Falla("boleteria", 2)));
        boolean aprobado = rechazo == null && datos.pagosAprobados;
        res.idPago = String.valueOf(++datos.secuencia);
        res.subtipo = subtipo;
        res.estado = aprobado ? "pagada" : "rechazada";
        List<Object> errores = new ArrayList<>();
        if (!aprobado) {
            errores.add(o("key", "status", "value", "rejected"));
            errores.add(o("key", "status_detail", "value", rechazo != null ? rechazo : "cc_rejected_other_reason"));
        }
        return server.json(exito(o("approved", aprobado, "id", res.idPago, "amount", res.total,
                "gateway", o("gateway", res.pasarela, "subtype", subtipo), "errors", errores)));
    }

    // ------------------------------------------------------------------ confirmation and sales

    /** A paid reservation becomes a sale; an unpaid one is cancelled and its seats freed. */
    private CineServer.Respuesta confirmar(String referencia, long complejo) {
        CineDatos.Reserva res = referencia == null ? null : datos.reservas.get(referencia);
        if (res == null || res.complejo != complejo) return server.json(404, falla(new Falla("boleteria", 0)));
        if (res.estado.equals("confirmada")) return server.json(409, o("exito", false, "codType", "", "codError", 0));
        if (!res.estado.equals("pagada")) {
            res.estado = "cancelada";
            return server.json(exito(o("cancelada", true, "referenceId", referencia)));
        }
        return server.json(exito(o("venta", ventaJson(vender(res)))));
    }

    private CineDatos.Venta vender(CineDatos.Reserva res) {
        CineDatos.Venta v = new CineDatos.Venta();
        v.id = datos.ventas.size() + 1;
        v.reserva = res;
        v.codigoBarras = String.format("%d%09d", res.complejo, 300000000L + v.id * 7919);
        res.estado = "confirmada";
        for (CineDatos.Cupon c : res.cupones) c.canjeado = true;
        datos.ventas.add(v);
        return v;
    }

    Map<String, Object> ventaJson(CineDatos.Venta v) {
        CineDatos.Reserva r = v.reserva;
        CineDatos.Funcion f = r.funcion;
        CineDatos.Pelicula pel = f == null ? null : datos.peliculas.get(f.pelicula);
        List<Object> items = new ArrayList<>();
        for (CineDatos.Linea l : r.lineas) {
            items.add(o("title", l.titulo, "quantity", String.valueOf(l.cantidad), "detail", l.detalle, "price", l.precio,
                    "isDiscount", l.descuento));
        }
        return o("canjeda", 0, "subtitulada", pel != null && pel.codigo == 103 ? 1 : 0, "origen", r.origen,
                "formato", pel == null ? "" : pel.tipo, "codigo_barras", v.codigoBarras,
                "fecha", v.fecha.format(CineServer.API), "fecha_formato", v.fecha.format(CineServer.COMPRA),
                "fecha_funcion", f == null ? "" : f.inicio.format(CineServer.COMPRA), "id_venta", v.id,
                "id_funcion", f == null ? -1 : f.id, "nombre_pelicula", pel == null ? "Candy" : pel.nombre,
                "codigo_pelicula", pel == null ? -1 : pel.codigo, "sala", f == null ? 0 : f.sala, "total", r.total,
                "descuento", r.descuento, "gateway", r.pasarela, "subtype", r.subtipo, "email_comprador", r.emailPago,
                "email_cliente", r.emailCliente, "reference_id", r.referencia,
                "peliculas_imagenes", server.base + "/img/" + (pel == null ? "candy" : "pelicula_" + pel.codigo) + ".png",
                "items", items);
    }

    private List<CineDatos.Venta> ventasDe(long complejo, String dato) {
        Set<String> emails = new HashSet<>();
        if (dato != null) emails.add(dato.trim().toLowerCase());
        CineDatos.Cliente c = datos.cliente(dato);
        if (c != null) emails.add(c.email.toLowerCase());
        List<CineDatos.Venta> lista = new ArrayList<>();
        for (CineDatos.Venta v : datos.ventas) {
            CineDatos.Reserva r = v.reserva;
            if (r.complejo == complejo && (emails.contains(r.emailCliente.toLowerCase()) || emails.contains(r.emailPago.toLowerCase()))) {
                lista.add(0, v);
            }
        }
        return lista;
    }

    /** cliente/obtenerComprasCliente: the sales of the client (by email, id or DNI) in the complex, newest first. */
    Map<String, Object> comprasCliente(long complejo, String dato) {
        List<Object> lista = new ArrayList<>();
        for (CineDatos.Venta v : ventasDe(complejo, dato)) lista.add(ventaJson(v));
        return o("error", dato == null || dato.trim().isEmpty(), "ventas", lista);
    }

    /** The complex's purchases by email: the sales and one entry per ticket. */
    Map<String, Object> comprasPorEmail(long complejo, String email) {
        List<Object> lista = new ArrayList<>(), entradas = new ArrayList<>();
        for (CineDatos.Venta v : ventasDe(complejo, email)) {
            lista.add(ventaJson(v));
            for (CineDatos.Entrada e : v.reserva.entradas) {
                entradas.add(o("id", e.id, "venta_id", v.id, "butaca", e.butaca == null ? "" : e.butaca, "serie", "A",
                        "descripcion", e.descripcion, "precio", e.precio));
            }
        }
        return o("ventas", lista, "entradas", entradas);
    }

    // ------------------------------------------------------------------ web checkout (ViewPagarActivity)

    /** Reserves what the form asks for and answers the page with the summary and the pay button. */
    private CineServer.Respuesta paginaCheckout(CineServer.Peticion p) {
        Pedido pe = new Pedido();
        pe.complejo = p.n("complejo_id");
        pe.funcion = p.n("idFuncion");
        pe.pasarela = "checkout_cinexo";
        pe.emailPago = p.s("emailComprador");
        pe.emailCliente = pe.emailPago;
        pe.origen = "android";
        List<String> tarifas = p.lista("tarifas[]"), cantidades = p.lista("cantidadEntradas[]");
        String butacasTexto = p.s("butacasElegidas");
        List<String> butacas = butacasTexto == null || butacasTexto.trim().isEmpty() || butacasTexto.equals("null")
                ? Collections.emptyList() : Arrays.asList(butacasTexto.split(","));
        int siguiente = 0;
        for (int i = 0; i < tarifas.size() && i < cantidades.size(); i++) {
            long cantidad = aNumero(cantidades.get(i)), tarifa = aNumero(tarifas.get(i));
            for (int k = 0; k < cantidad; k++) {
                pe.entradas.add(new Object[]{tarifa, siguiente < butacas.size() ? butacas.get(siguiente++) : null, null});
            }
        }
        try {
            pe.candyDeclarado = Double.parseDouble(p.s("totalCandy"));
        } catch (RuntimeException e) {
            pe.candyDeclarado = 0;
        }
        String cupones = p.s("cupones");
        if (cupones != null && cupones.startsWith("[")) {
            for (JsonElement c : server.gson.fromJson(cupones, JsonArray.class)) if (c.isJsonObject()) pe.cupones.add(c.getAsJsonObject());
        }
        CineDatos.Reserva res;
        try {
            res = armar(pe);
        } catch (Falla f) {
            return CineServer.html(pagina("No se pudo reservar", "<p>" + f.getMessage() + "</p>"));
        }
        StringBuilder sb = new StringBuilder("<p>" + res.observacion + "</p><table>");
        for (CineDatos.Linea l : res.lineas) {
            sb.append("<tr><td>").append(l.titulo).append(" x").append(l.cantidad).append("</td><td>").append(l.detalle)
                    .append("</td><td>").append(l.descuento ? "-$" : "$").append(String.format("%.2f", l.precio * l.cantidad)).append("</td></tr>");
        }
        sb.append("</table><p>Total: $").append(String.format("%.2f", res.total)).append("</p>")
                .append("<form method=\"post\" action=\"").append(server.base).append("/checkout/web/pagar\">")
                .append("<input type=\"hidden\" name=\"referencia\" value=\"").append(res.referencia).append("\">")
                .append("<input type=\"hidden\" name=\"hash\" value=\"").append(res.token).append("\">")
                .append("<input name=\"token\" placeholder=\"Número de tarjeta\">")
                .append("<button type=\"submit\">Pagar</button></form>");
        return CineServer.html(pagina("Pagar compra " + res.referencia, sb.toString()));
    }

    /** Pays the web reservation: approved, it is sold and the page goes back to the complex's home. */
    private CineServer.Respuesta pagarWeb(CineServer.Peticion p) {
        CineDatos.Reserva res = p.s("referencia") == null ? null : datos.reservas.get(p.s("referencia"));
        if (res == null || !res.token.equals(p.s("hash"))) return CineServer.html(pagina("Compra inexistente", ""));
        String token = p.s("token");
        cobrar(res, "credit_card", token == null || token.trim().isEmpty() ? "cc_rejected_bad_filled_card_number" : null);
        if (!res.estado.equals("pagada")) {
            res.estado = "cancelada";
            return CineServer.html(pagina("Pago rechazado", "<p>No se realizó ningún cobro; la reserva fue liberada.</p>"));
        }
        CineDatos.Venta v = vender(res);
        return CineServer.redireccion(server.complejoUrl(res.complejo) + "/index.php?venta=" + v.id);
    }

    private static String pagina(String titulo, String cuerpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h1>"
                + titulo + "</h1>" + cuerpo + "</body></html>";
    }

    // ------------------------------------------------------------------ JSON helpers

    private static long numero(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long aNumero(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonArray arreglo(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static List<String> textos(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : arreglo(o, k)) l.add(e.isJsonNull() ? null : e.getAsString());
        return l;
    }

    /** The value sent for a field name, the names and values travelling as two parallel lists. */
    private static String valor(List<String> nombres, List<String> valores, String nombre) {
        int i = nombres.indexOf(nombre);
        return i >= 0 && i < valores.size() ? valores.get(i) : null;
    }
}
