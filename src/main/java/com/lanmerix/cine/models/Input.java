/*
 * One form field described by a name, a type string and a Validacion object. getInputType turns
 * the type string into an enum and falls back to TEXT.
 */
package com.lanmerix.cine.models;

public class Input {
    private String nombre;
    private String tipo;
    private Validacion validaciones;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Validacion getValidaciones() {
        return validaciones;
    }

    public void setValidaciones(Validacion validaciones) {
        this.validaciones = validaciones;
    }

    public InputType getInputType(){
        // Exact lower-case strings only: "date" or "Email" yields TEXT. A null tipo throws
        // NullPointerException.
        switch (tipo){
            case "text": return InputType.TEXT;
            case "number": return InputType.NUMBER;
            case "email": return InputType.EMAIL;
        }

        return InputType.TEXT;
    }

    public enum InputType { TEXT, NUMBER, EMAIL}
}
