/*
 * Picks a random color name from a fixed set of labels, rebuilding a shared static list on every
 * call.
 */
package com.lanmerix.cine.utils;

import java.util.ArrayList;
import java.util.Random;

public class BackgroundColorUtils {

    private static String COLOR_1 = "yellow";
    private static String COLOR_2 = "blue";
    private static String COLOR_3 = "black";
    private static String COLOR_4 = "purple";
    private static String COLOR_5 = "red";
    private static String COLOR_6 = "green";
    private static String COLOR_7 = "undefined";
    private static ArrayList<String> list = new ArrayList<>();

    public static String getColorRandom() {
        // The static list is cleared first so repeated calls don't pile up duplicate entries.
        list.clear();
        list.add(COLOR_1);
        list.add(COLOR_2);
        list.add(COLOR_3);
        list.add(COLOR_4);
        list.add(COLOR_5);
        list.add(COLOR_6);
        list.add(COLOR_7);
        Random random = new Random();
        // nextInt(list.size()-1) is nextInt(6), giving indexes 0 through 5, so only the first six
        // names can come back.
        int position = random.nextInt(list.size()-1);
        return list.get(position);
    }
}
