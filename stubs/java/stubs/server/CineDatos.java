// Stand-in for the cinema's servers: the data set they hold (complexes, films, functions, seats,
// tariffs, promotions, coupons, candy, clients) and what the app changes in it (reservations,
// sales, coupons given to users, client data). Dates are computed from the day the server starts.
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CineDatos {

    static final long ID_EMPRESA = 1;
    /** Minutes a reservation holds its seats while it is not confirmed. */
    static final long MINUTOS_RESERVA = 10;

    static final class Complejo {
        long id;
        String nombre, referencia;
        double latitud, longitud;
        boolean numeradas;
        List<String> pasarelas;
        boolean soloCandy;
        Complejo(long id, String nombre, String referencia, double latitud, double longitud, boolean numeradas,
                 boolean soloCandy, String... pasarelas) {
            this.id = id; this.nombre = nombre; this.referencia = referencia; this.latitud = latitud;
            this.longitud = longitud; this.numeradas = numeradas; this.soloCandy = soloCandy;
            this.pasarelas = Arrays.asList(pasarelas);
        }
    }

    static final class Pelicula {
        int codigo, duracion;
        String nombre, genero, clasificacion, tipo, sinopsis;
        LocalDate estreno;
        Pelicula(int codigo, String nombre, int duracion, String genero, String clasificacion, String tipo,
                 LocalDate estreno, String sinopsis) {
            this.codigo = codigo; this.nombre = nombre; this.duracion = duracion; this.genero = genero;
            this.clasificacion = clasificacion; this.tipo = tipo; this.estreno = estreno; this.sinopsis = sinopsis;
        }
    }

    static final class Funcion {
        int id, pelicula, sala, numero, filas, columnas;
        long complejo;
        boolean numerada;
        LocalDate dia;
        LocalDateTime inicio;
        /** Seats sold at the box office before the app's sales (numbered functions). */
        Set<String> vendidasBoleteria = new HashSet<>();
        /** Tickets sold at the box office (functions without numbered seats). */
        int vendidasBoleteriaGeneral;
        int capacidad() { return filas * columnas; }
    }

    static final class Tarifa {
        long id;
        String descripcion, tipo;
        double precio;
        int minimo, maximo;
        boolean promocional;
        Tarifa(long id, String descripcion, String tipo, double precio, int minimo, int maximo, boolean promocional) {
            this.id = id; this.descripcion = descripcion; this.tipo = tipo; this.precio = precio;
            this.minimo = minimo; this.maximo = maximo; this.promocional = promocional;
        }
    }

    /** A field a promotion asks for, with the length and kind its value must have. */
    static final class Campo {
        String nombre, tipo;
        int min, max;
        Campo(String nombre, String tipo, int min, int max) { this.nombre = nombre; this.tipo = tipo; this.min = min; this.max = max; }
    }

    /** Partner of a promotional tariff (a club, or the coupons themselves). */
    static final class Entidad {
        long id, idPromocion;
        String nombre;
        int porcentaje;
        List<Campo> campos;
        /** Documents of the members, for partners that check membership. */
        Set<String> socios;
        Entidad(long id, String nombre, long idPromocion, int porcentaje, List<Campo> campos, Set<String> socios) {
            this.id = id; this.nombre = nombre; this.idPromocion = idPromocion; this.porcentaje = porcentaje;
            this.campos = campos; this.socios = socios;
        }
        boolean esCupon() { return nombre.equalsIgnoreCase("Cupón") || nombre.equalsIgnoreCase("Cupon"); }
    }

    static final class Promocion {
        long id, complejo;
        String titulo, descripcion;
        LocalDate desde, hasta;
        int funcion, pelicula, tipo;
        Promocion(long id, long complejo, String titulo, String descripcion, LocalDate desde, LocalDate hasta, int pelicula, int tipo) {
            this.id = id; this.complejo = complejo; this.titulo = titulo; this.descripcion = descripcion;
            this.desde = desde; this.hasta = hasta; this.pelicula = pelicula; this.tipo = tipo;
        }
    }

    static final class Cupon {
        long id, codigo, complejo;
        String motivo, tipo, unidad, formato;
        double descuento, tope = -1;
        int pelicula, funcion;
        String duenio;
        boolean canjeado;
        Cupon(long id, long codigo, long complejo, String motivo, String tipo, String unidad, double descuento,
              double tope, int pelicula, String formato, String duenio, boolean canjeado) {
            this.id = id; this.codigo = codigo; this.complejo = complejo; this.motivo = motivo; this.tipo = tipo;
            this.unidad = unidad; this.descuento = descuento; this.tope = tope; this.pelicula = pelicula;
            this.formato = formato; this.duenio = duenio; this.canjeado = canjeado;
        }
        /** Discount this coupon takes off the amount it applies to, capped by its maximum. */
        double descuentoSobre(double monto) {
            double d = unidad.startsWith("porcentaje") ? monto * descuento / 100 : descuento;
            if (tope != -1 && d > tope) d = tope;
            return Math.min(d, monto);
        }
    }

    static final class Cliente {
        long id, dni;
        String email, nombre, apellido, avatar, telefono;
        Cliente(long id, String email, String nombre, String apellido, long dni, String telefono) {
            this.id = id; this.email = email; this.nombre = nombre; this.apellido = apellido; this.dni = dni;
            this.telefono = telefono; this.avatar = "";
        }
    }

    static final class Preferencia {
        long id, grupo, producto;
        String nombre, productoNombre;
        double incremento;
    }

    static final class Grupo {
        long id;
        String nombre;
        int max, min;
        List<Preferencia> preferencias = new ArrayList<>();
    }

    static final class Producto {
        long id;
        String nombre, descripcion;
        int cantidad;
        List<Grupo> grupos = new ArrayList<>();
    }

    static final class Item {
        long id, empresa, categoria;
        String nombre, descripcion, tipo, formato;
        double precio;
        int maximo;
        boolean novedad;
        /** Products of the item; for a dynamic combo, the products to choose from. */
        List<Producto> productos = new ArrayList<>();
        boolean dinamico() { return "dinamico".equals(formato); }
    }

    static final class Categoria {
        long id, empresa;
        String nombre, descripcion, color;
        List<Item> items = new ArrayList<>();
    }

    static final class Empresa {
        long id;
        String nombre, descripcion, color;
        List<Categoria> categorias = new ArrayList<>();
    }

    /** A line of a reservation or sale: tickets of one tariff, a candy item or a discount. */
    static final class Linea {
        String titulo, detalle;
        int cantidad;
        double precio;
        boolean descuento;
        Linea(String titulo, int cantidad, String detalle, double precio, boolean descuento) {
            this.titulo = titulo; this.cantidad = cantidad; this.detalle = detalle; this.precio = precio; this.descuento = descuento;
        }
    }

    static final class Entrada {
        long id, tarifa;
        String butaca, descripcion;
        double precio;
        Entrada(long id, long tarifa, String butaca, String descripcion, double precio) {
            this.id = id; this.tarifa = tarifa; this.butaca = butaca; this.descripcion = descripcion; this.precio = precio;
        }
    }

    static final class Reserva {
        String referencia, token, pasarela, emailCliente, emailPago, origen, observacion, idPago, subtipo;
        long complejo;
        Funcion funcion;
        List<String> butacas = new ArrayList<>();
        int entradasGenerales;
        List<Entrada> entradas = new ArrayList<>();
        List<Linea> lineas = new ArrayList<>();
        List<Cupon> cupones = new ArrayList<>();
        double inicial, total, descuento;
        LocalDateTime creada = LocalDateTime.now();
        /** pendiente, pagada, rechazada, confirmada or cancelada. */
        String estado = "pendiente";
        boolean retiene() {
            return estado.equals("pagada")
                    || ((estado.equals("pendiente") || estado.equals("rechazada"))
                    && creada.plusMinutes(MINUTOS_RESERVA).isAfter(LocalDateTime.now()));
        }
    }

    static final class Venta {
        long id;
        String codigoBarras;
        Reserva reserva;
        LocalDateTime fecha = LocalDateTime.now();
    }

    final Map<Long, Complejo> complejos = new LinkedHashMap<>();
    final Map<Integer, Pelicula> peliculas = new LinkedHashMap<>();
    final List<Pelicula> estrenos = new ArrayList<>();
    final Map<Integer, Funcion> funciones = new LinkedHashMap<>();
    final List<Entidad> entidades = new ArrayList<>();
    final List<Promocion> promociones = new ArrayList<>();
    final List<Cupon> cupones = new ArrayList<>();
    final List<Cliente> clientes = new ArrayList<>();
    final List<Empresa> empresas = new ArrayList<>();
    final Map<String, Reserva> reservas = new LinkedHashMap<>();
    final List<Venta> ventas = new ArrayList<>();
    /** Push keys registered by the app: device code to key and email. */
    final Map<String, String[]> clavesPush = new LinkedHashMap<>();
    boolean pagosAprobados = false;
    long secuencia = 1000;

    CineDatos() {
        LocalDate hoy = LocalDate.now();
        complejos.put(1L, new Complejo(1, "Cine Centro", "Av. Corrientes 1234, Centro", -34.6037, -58.3816, true,
                true, "mercado_pago", "decidir"));
        complejos.put(2L, new Complejo(2, "Cine Norte", "Av. del Libertador 5000, Norte", -34.5453, -58.4497, false,
                false, "checkout_cinexo"));

        peliculas.put(101, new Pelicula(101, "El Último Viaje", 118, "Drama", "ATP", "2D", hoy.minusDays(6),
                "Un tren atraviesa la Patagonia con pasajeros que esconden el motivo de su viaje."));
        peliculas.put(102, new Pelicula(102, "Noche de Estrellas", 95, "Animación", "ATP", "3D", hoy.minusDays(13),
                "Una niña y su perro construyen un cohete para alcanzar la estrella más brillante."));
        peliculas.put(103, new Pelicula(103, "La Sombra del Puerto", 124, "Suspenso", "+16", "2D", hoy.minusDays(2),
                "Un inspector sigue el rastro de un contrabando en los muelles de Buenos Aires."));
        estrenos.add(new Pelicula(201, "Mar Abierto", 110, "Aventura", "+13", "2D", hoy.plusDays(10),
                "Tres amigas cruzan el Atlántico en un velero."));
        estrenos.add(new Pelicula(202, "El Regreso del Cóndor", 101, "Documental", "ATP", "3D", hoy.plusDays(17),
                "El vuelo del cóndor andino, de la cordillera al mar."));

        // complejo, pelicula, sala, hora; a time before 06:00 is the late show of the day before
        Object[][] grilla = {
                {1L, 101, 1, "15:00"}, {1L, 102, 2, "17:15"}, {1L, 101, 1, "20:30"}, {1L, 102, 2, "22:00"},
                {1L, 103, 3, "00:30"},
                {2L, 101, 1, "19:00"}, {2L, 103, 2, "21:45"}};
        int[][] salas = {{0, 0}, {6, 10}, {5, 8}, {4, 8}};
        for (int d = 0; d < 4; d++) {
            for (int k = 0; k < grilla.length; k++) {
                long c = (Long) grilla[k][0];
                Funcion f = new Funcion();
                f.complejo = c;
                f.pelicula = (Integer) grilla[k][1];
                f.sala = (Integer) grilla[k][2];
                f.numero = k + 1;
                f.id = (int) (c * 10000 + d * 100 + k + 1);
                f.dia = hoy.plusDays(d);
                LocalTime hora = LocalTime.parse((String) grilla[k][3]);
                f.inicio = LocalDateTime.of(hora.getHour() < 6 ? f.dia.plusDays(1) : f.dia, hora);
                f.filas = salas[f.sala][0];
                f.columnas = salas[f.sala][1];
                f.numerada = complejos.get(c).numeradas;
                if (f.numerada) {
                    f.vendidasBoleteria.addAll(Arrays.asList("C4", "C5", "C6", "D5"));
                } else {
                    f.vendidasBoleteriaGeneral = 10;
                }
                funciones.put(f.id, f);
            }
        }

        entidades.add(new Entidad(1, "Socio", 11, 50,
                Arrays.asList(new Campo("dni_socio", "number", 7, 8)), new HashSet<>(Arrays.asList("30111222", "28999888"))));
        entidades.add(new Entidad(2, "Cupón", 12, 0, Arrays.asList(new Campo("codigo", "number", 6, 6)), null));

        promociones.add(new Promocion(11, 1, "Socios del club", "Los socios pagan la tarifa Promo presentando su DNI.",
                null, null, 0, 1));
        promociones.add(new Promocion(12, 1, "Cupones de entrada", "Usá tus cupones de entrada en la tarifa Promo.",
                null, null, 0, 2));
        promociones.add(new Promocion(13, 1, "Semana de estreno", "Tarifa Promo para El Último Viaje toda la semana.",
                hoy, hoy.plusDays(6), 101, 3));
        promociones.add(new Promocion(11, 2, "Socios del club", "Los socios pagan la tarifa Promo presentando su DNI.",
                null, null, 0, 1));

        String ana = "ana.perez@example.com";
        cupones.add(new Cupon(1, 500100, 1, "50% en tu entrada", "entrada", "porcentaje_tarifa", 50, -1, 0, null, ana, false));
        cupones.add(new Cupon(2, 500200, 1, "$300 de descuento en tu compra", "venta", "moneda_venta", 300, -1, 0, null, ana, false));
        cupones.add(new Cupon(3, 500300, 1, "20% en tu compra (hasta $1000)", "venta", "porcentaje_venta", 20, 1000, 0, null, null, false));
        cupones.add(new Cupon(4, 500400, 1, "Entrada gratis para El Último Viaje", "entrada", "porcentaje_tarifa", 100, -1, 101, "2D", null, false));
        cupones.add(new Cupon(5, 500500, 1, "2x1 de la semana pasada", "entrada", "porcentaje_tarifa", 50, -1, 0, null, null, true));
        cupones.add(new Cupon(6, 500600, 1, "$500 de bienvenida", "venta", "moneda_venta", 500, -1, 0, null, "otro.cliente@example.com", false));
        cupones.add(new Cupon(7, 600100, 2, "$500 en Cine Norte", "venta", "moneda_venta", 500, -1, 0, null, null, false));

        clientes.add(new Cliente(1, ana, "Ana", "Pérez", 30111222, "1155550000"));
        clientes.add(new Cliente(2, "otro.cliente@example.com", "Luis", "Gómez", 28999888, "1144440000"));

        empresas.add(candy());
    }

    private Empresa candy() {
        Empresa e = new Empresa();
        e.id = 1; e.nombre = "Candy Bar"; e.descripcion = "Pochoclos, bebidas y combos"; e.color = "#E53935";
        Categoria combos = categoria(e, 10, "Combos", "Para compartir la función", "#FB8C00");
        Categoria snacks = categoria(e, 11, "Snacks y bebidas", "De a uno", "#43A047");

        Grupo sabor = grupo(1, "Sabor", 1, 1, new Object[][]{{1L, "Dulce", 0.0}, {2L, "Salado", 0.0}, {3L, "Mixto", 200.0}});
        Grupo bebida = grupo(2, "Bebida", 1, 1, new Object[][]{{4L, "Cola", 0.0}, {5L, "Lima-limón", 0.0}, {6L, "Naranja", 0.0}});
        Grupo salsa = grupo(3, "Salsa", 2, 0, new Object[][]{{7L, "Cheddar", 150.0}, {8L, "Guacamole", 250.0}});

        Item clasico = item(combos, 100, "Combo Clásico", "Pochoclo mediano y gaseosa 500 ml", "combo", "estatico", 2500, 5, false);
        clasico.productos.add(producto(1000, "Pochoclo mediano", 1, sabor));
        clasico.productos.add(producto(1001, "Gaseosa 500 ml", 1, bebida));
        Item pareja = item(combos, 101, "Combo Pareja", "Elegí 3 productos para compartir", "combo", "dinamico", 4200, 3, true);
        pareja.productos.add(producto(1010, "Pochoclo grande", 0, sabor));
        pareja.productos.add(producto(1011, "Nachos", 0, salsa));
        pareja.productos.add(producto(1001, "Gaseosa 500 ml", 0, bebida));
        Item pochoclo = item(snacks, 110, "Pochoclo grande", "Recién hecho", "producto", "estatico", 1800, 10, false);
        pochoclo.productos.add(producto(1010, "Pochoclo grande", 1, sabor));
        item(snacks, 111, "Agua mineral", "500 ml sin gas", "producto", "estatico", 700, 10, false);
        return e;
    }

    private Categoria categoria(Empresa e, long id, String nombre, String descripcion, String color) {
        Categoria c = new Categoria();
        c.id = id; c.empresa = e.id; c.nombre = nombre; c.descripcion = descripcion; c.color = color;
        e.categorias.add(c);
        return c;
    }

    private Item item(Categoria c, long id, String nombre, String descripcion, String tipo, String formato, double precio,
                      int maximo, boolean novedad) {
        Item i = new Item();
        i.id = id; i.empresa = c.empresa; i.categoria = c.id; i.nombre = nombre; i.descripcion = descripcion;
        i.tipo = tipo; i.formato = formato; i.precio = precio; i.maximo = maximo; i.novedad = novedad;
        c.items.add(i);
        return i;
    }

    private Grupo grupo(long id, String nombre, int max, int min, Object[][] preferencias) {
        Grupo g = new Grupo();
        g.id = id; g.nombre = nombre; g.max = max; g.min = min;
        for (Object[] p : preferencias) {
            Preferencia pr = new Preferencia();
            pr.id = (Long) p[0]; pr.nombre = (String) p[1]; pr.incremento = (Double) p[2]; pr.grupo = id;
            g.preferencias.add(pr);
        }
        return g;
    }

    private Producto producto(long id, String nombre, int cantidad, Grupo... grupos) {
        Producto p = new Producto();
        p.id = id; p.nombre = nombre; p.descripcion = nombre; p.cantidad = cantidad;
        for (Grupo g : grupos) {
            Grupo copia = new Grupo();
            copia.id = g.id; copia.nombre = g.nombre; copia.max = g.max; copia.min = g.min;
            for (Preferencia pr : g.preferencias) {
                Preferencia c = new Preferencia();
                c.id = pr.id; c.nombre = pr.nombre; c.incremento = pr.incremento; c.grupo = g.id;
                c.producto = id; c.productoNombre = nombre;
                copia.preferencias.add(c);
            }
            p.grupos.add(copia);
        }
        return p;
    }

    // ------------------------------------------------------------------ queries on the state

    Funcion funcion(long id, long complejo) {
        Funcion f = funciones.get((int) id);
        return f != null && f.complejo == complejo ? f : null;
    }

    /** Seats of the function that are sold or held by a reservation. */
    Set<String> ocupadas(Funcion f) {
        Set<String> ocupadas = new HashSet<>(f.vendidasBoleteria);
        for (Reserva r : reservas.values()) {
            if (r.funcion == f && (r.retiene() || r.estado.equals("confirmada"))) ocupadas.addAll(r.butacas);
        }
        return ocupadas;
    }

    int vendidas(Funcion f) {
        int n = f.numerada ? f.vendidasBoleteria.size() : f.vendidasBoleteriaGeneral;
        for (Reserva r : reservas.values()) {
            if (r.funcion == f && r.estado.equals("confirmada")) n += r.entradas.size();
        }
        return n;
    }

    int retenidas(Funcion f) {
        int n = 0;
        for (Reserva r : reservas.values()) {
            if (r.funcion == f && r.retiene()) n += r.entradas.size();
        }
        return n;
    }

    int disponibles(Funcion f) {
        return Math.max(0, f.capacidad() - vendidas(f) - retenidas(f));
    }

    static String butaca(int fila, int columna) {
        return String.valueOf((char) ('A' + fila - 1)) + columna;
    }

    boolean existeButaca(Funcion f, String butaca) {
        for (int fila = 1; fila <= f.filas; fila++) {
            for (int col = 1; col <= f.columnas; col++) {
                if (butaca(fila, col).equals(butaca)) return true;
            }
        }
        return false;
    }

    /** The tariffs of a function: prices follow the film's format. */
    List<Tarifa> tarifas(Funcion f) {
        boolean tresD = "3D".equals(peliculas.get(f.pelicula).tipo);
        List<Tarifa> t = new ArrayList<>();
        t.add(new Tarifa(1, "General", "General", tresD ? 1900 : 1500, 1, 10, false));
        t.add(new Tarifa(2, "Menores y jubilados", "General", tresD ? 1400 : 1100, 1, 10, false));
        t.add(new Tarifa(3, "Promo", "General", tresD ? 1300 : 1000, 1, 10, true));
        return t;
    }

    Tarifa tarifa(Funcion f, long id) {
        for (Tarifa t : tarifas(f)) if (t.id == id) return t;
        return null;
    }

    Cupon cupon(long complejo, String codigo) {
        for (Cupon c : cupones) if (c.complejo == complejo && String.valueOf(c.codigo).equals(codigo)) return c;
        return null;
    }

    Cliente cliente(String dato) {
        if (dato == null || dato.trim().isEmpty()) return null;
        String d = dato.trim();
        for (Cliente c : clientes) {
            if (c.email.equalsIgnoreCase(d) || String.valueOf(c.dni).equals(d) || String.valueOf(c.id).equals(d)) return c;
        }
        return null;
    }

    Item item(long empresa, long id) {
        for (Empresa e : empresas) {
            if (e.id != empresa) continue;
            for (Categoria c : e.categorias) for (Item i : c.items) if (i.id == id) return i;
        }
        return null;
    }

    Item item(long id) {
        for (Empresa e : empresas) for (Categoria c : e.categorias) for (Item i : c.items) if (i.id == id) return i;
        return null;
    }

    Entidad entidad(long idPartner, String nombre, long idPromocion) {
        for (Entidad e : entidades) {
            if (e.idPromocion == idPromocion && (e.id == idPartner || e.nombre.equalsIgnoreCase(nombre))) return e;
        }
        return null;
    }

    String nuevaReferencia() {
        return "CNX" + (++secuencia);
    }
}
