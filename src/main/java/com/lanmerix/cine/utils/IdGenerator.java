/*
 * Formats the current local time as yyMMddHHmmss, so calls within the same second return the same
 * id.
 */
package com.lanmerix.cine.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IdGenerator {

    public static String newID(){
        String id = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat( "yyMMddHHmmss" );
            id = String.format( "%s", df.format( new Date() ));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return id;
    }
}
