// Stand-in for the Decidir SDK (not served by the registry): the identity documents a card holder
// can give.
package com.android.decidir.sdk.dto;

public enum IdentificationType {
    DNI("dni"),
    CI("ci"),
    LC("lc"),
    LE("le");

    private final String value;

    IdentificationType(String value) {
        this.value = value;
    }

    /** The type named by its value or its name, in any case; null for any other text. */
    public static IdentificationType forValue(String value) {
        if (value != null) {
            for (IdentificationType type : values()) {
                if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
        }
        return null;
    }
}
