package com.lanmerix.cine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ProductoCandy implements Serializable {

    private long id;
    private String nombre;
    private int cantidad;
    /**
     * cantidadTotal is the combo's unit count and caps every selection count in this class.
     */
    @SerializedName("cantidadTotal")
    private int cantidadTotal;
    private ArrayList<PreferenciaProducto> preferencias;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Creates the list on first access so callers never get null; setPreferencias(null) is undone
     * on the next read.
     */
    public ArrayList<PreferenciaProducto> getPreferencias() {
        if(preferencias == null) {
            preferencias = new ArrayList<>();
        }
        return preferencias;
    }

    public void setPreferencias(ArrayList<PreferenciaProducto> preferencias) {
        this.preferencias = preferencias;
    }

    /**
     * Returns true only if a unit was actually added. Stock-taking preferences share one limit
     * across all of them (cantidadTotal), while non-stock ones are limited per preference.
     * Example: with cantidadTotal 2 and two stock preferences at 1 each, a third stock unit is
     * refused.
     */
    public boolean addPreferencia(PreferenciaCombo preferenciaCombo) {

        boolean cambio = false;
        boolean isNew = true;

        for (PreferenciaProducto pref : getPreferencias()) {
            // Matching is by id only; there is no break, so every entry with that id is updated.
            if (pref.getId() == preferenciaCombo.getId()) {
                if (preferenciaCombo.getDescuentaStock() == 0) {
                    if (pref.getCantidadSeleccionada() + 1 <= getCantidadTotal()) {
                        pref.setCantidadSeleccionada(pref.getCantidadSeleccionada() + 1);
                        cambio = true;
                    }
                } else {
                    if (cantidadPrefConStock() + 1 <= getCantidadTotal()) {
                        pref.setCantidadSeleccionada(pref.getCantidadSeleccionada() + 1);
                        cambio = true;
                    }
                }
                isNew = false;
            }
        }
        if (isNew) {
            PreferenciaProducto preferencia = new PreferenciaProducto();
            preferencia.setNombre(preferenciaCombo.getNombre());
            preferencia.setId(preferenciaCombo.getId());
            preferencia.setCantidadSeleccionada(1);
            preferencia.setDescuentaStock(preferenciaCombo.getDescuentaStock());
            if (preferenciaCombo.getDescuentaStock() == 0) {
                // A new entry starts at 1, so it is added whenever cantidadTotal is at least 1.
                if (preferencia.getCantidadSeleccionada() <= getCantidadTotal()) {
                    getPreferencias().add(preferencia);
                    cambio = true;
                }
            } else {
                if (cantidadPrefConStock() + 1 <= getCantidadTotal()) {
                    getPreferencias().add(preferencia);
                    cambio = true;
                }
            }
        }
        return cambio;
    }

    /**
     * Takes one unit from every entry with the combo's id and drops entries that reach zero,
     * removing them through the iterator so the loop can continue.
     */
    public void removePreferencia(PreferenciaCombo preferenciaCombo) {
        for (Iterator<PreferenciaProducto> iterator = getPreferencias().iterator(); iterator.hasNext(); ) {
            PreferenciaProducto pref = iterator.next();
            if (pref.getId() == preferenciaCombo.getId()) {
                pref.setCantidadSeleccionada(pref.getCantidadSeleccionada() - 1);
                if (pref.getCantidadSeleccionada() < 1) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Sums the selected units of stock-taking preferences only. It returns 0 for an empty list.
     */
    public int cantidadPrefConStock() {
        int cantidad = 0;
        for (PreferenciaProducto preferenciaProducto : getPreferencias()) {
            if (preferenciaProducto.getDescuentaStock() == 1) {
                cantidad += preferenciaProducto.getCantidadSeleccionada();
            }
        }
        return cantidad;
    }

    public int cantidadPrefSinStock() {
        int cantidad = 0;
        for (PreferenciaProducto preferenciaProducto : getPreferencias()) {
            if (preferenciaProducto.getDescuentaStock() == 0) {
                cantidad += preferenciaProducto.getCantidadSeleccionada();
            }
        }
        return cantidad;
    }

    /**
     * Verifica que:
     * <p>
     * 1- tenga seleccionadas por lo menos una preferencia con stock y una sin stock,
     * si es que el combo tiene al menos una preferencia con stock y una sin stock.
     * <p>
     * 2- la cantidad seleccionada de las preferencias con stock sea igual a la
     * cantidad de unidades del combo elegido (o 1), y que ninguna sin stock supere esa cantidad
     * y su total no sea menor a ella (salvo que sea 1).
     *
     * @param preferenciaCombos todas las preferencias de todos los combos
     * @return boolean que indica si está ok o no
     */
    public boolean preferenciasOk(ArrayList<PreferenciaCombo> preferenciaCombos) {

        boolean combo_preferencias_cpc = false;
        boolean combo_preferencias_cps = false;

        if (preferenciaCombos != null) {

            for (PreferenciaCombo p : preferenciaCombos) {
                // Only preferences whose producto_id equals this product's id count; with a null
                // list both flags stay false and the result is true.
                if (p.getProductoId() == getId() && p.getDescuentaStock() == 0) {
                    combo_preferencias_cps = true;
                } else if (p.getProductoId() == getId() && p.getDescuentaStock() == 1) {
                    combo_preferencias_cpc = true;
                }
            }
        }

        //Si el combo actual posee preferencias con stock...
        boolean preferencias_cpc_ok = true;
        if (combo_preferencias_cpc) {

            int total = cantidadPrefConStock();
            if (total == getCantidadTotal() || total == 1) {
                preferencias_cpc_ok = true;                                             //... y si el total seleccionado es 1 o igual a la cantidad total del combo...
                if (total == 1 && getCantidadTotal() > 1) {                                 //... y si el total seleccionado es 1 y la cantidad del combo es mayor a 1...
                    for (PreferenciaProducto p : getPreferencias()) {                       //...entonces seleccionarlas todas.
                        if (p.getDescuentaStock() == 1) {
                            p.setCantidadSeleccionada(getCantidadTotal());
                        }
                    }
                }
            } else {
                preferencias_cpc_ok = false;    // .. si no, está mal
            }
        }

        //Si el combo actual posee preferencias sin stock...
        boolean preferencias_cps_ok = true;
        if (combo_preferencias_cps) {

            if (getPreferencias() != null) {
                for (PreferenciaProducto p : getPreferencias()) {
                    if (p.getDescuentaStock() == 0 && p.getCantidadSeleccionada() > getCantidadTotal()) {
                        preferencias_cps_ok = false;
                    }   //si hay alguna con cantidad mayor a la total, entonces está mal
                }
            }
            int total = cantidadPrefSinStock();
            // Example: cantidadTotal 3 with a total of 2 fails, while a total of 1 passes and is
            // expanded below.
            if (total < getCantidadTotal() && total != 1) {
                preferencias_cps_ok = false;                                         //si el total seleccionado es menor a la cantidad total del combo y distinto de 1, está mal
            } else if (total == 1 && getCantidadTotal() > 1) {                      //... si el total seleccionado es 1 y la cantidad total del combo es mayor a 1...
                for (PreferenciaProducto p : getPreferencias()) {                   //...entonces seleccionar todas.
                    if (p.getDescuentaStock() == 0) {
                        p.setCantidadSeleccionada(getCantidadTotal());
                    }
                }
            }
        }

        // The presence check runs after any expansion, so it sees the adjusted quantities.
        return preferencias_cpc_ok && preferencias_cps_ok && preferenciasPresentes(combo_preferencias_cpc, combo_preferencias_cps);
    }

    /**
     * Dado que preferenciasOk verifica las cantidades seleccionadas,
     * este método valida que existan preferencias elegidas.
     * <p>
     * preferenciasPresentes verificará si el combo posee preferencias con stock y/o sin stock. En ese caso,
     * se verifica si el usuario realmente seleccionó al menos una de cada tipo, entonces el método
     * retornara true, de lo contrario false.
     *
     * @param combo_preferencias_cpc Indica si el combo trae preferencias con stock
     * @param combo_preferencias_cps Indica si el combo trae preferencias sin stock
     * @return retorna si hay preferencias elegidas de cada tipo que trae el combo
     */
    private boolean preferenciasPresentes(boolean combo_preferencias_cpc, boolean combo_preferencias_cps) {

        boolean cps_seleccion_hecha = false;
        boolean cpc_seleccion_hecha = false;

        //Se verifica si en la lista de preferencias hay alguna seleccionada de cada tipo.
        if (getPreferencias() != null) {
            for (PreferenciaProducto producto : getPreferencias()) {
                if (producto.getDescuentaStock() == 0 && producto.getCantidadSeleccionada() >= 1) {
                    cps_seleccion_hecha = true;
                }
                if (producto.getDescuentaStock() == 1 && producto.getCantidadSeleccionada() >= 1) {
                    cpc_seleccion_hecha = true;
                }
            }
        }

        //si el combo tiene preferencias de un tipo y ninguna está seleccionada, entonces está mal
        return (!combo_preferencias_cps || cps_seleccion_hecha) && (!combo_preferencias_cpc || cpc_seleccion_hecha);
    }


    public int getCantidadTotal() {
        return cantidadTotal;
    }

    public void setCantidadTotal(int cantidadTotal) {
        this.cantidadTotal = cantidadTotal;
    }
}
