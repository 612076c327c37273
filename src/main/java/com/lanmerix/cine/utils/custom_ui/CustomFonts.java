/*
 * File names of the four font styles bundled as assets; an asset lookup needs each name to match
 * its file exactly, spaces included.
 */
package com.lanmerix.cine.utils.custom_ui;

public class CustomFonts {

    public static final String PRODUCT_SANS_REGULAR = "Product Sans Regular.ttf";
    public static final String PRODUCT_SANS_ITALIC = "Product Sans Italic.ttf";
    public static final String PRODUCT_SANS_BOLD = "Product Sans Bold.ttf";
    public static final String PRODUCT_SANS_BOLD_ITALIC = "Product Sans Bold Italic.ttf";

}
