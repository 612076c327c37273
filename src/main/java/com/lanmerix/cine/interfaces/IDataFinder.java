/*
 * Looks up a Pelicula or a Funcion by its integer id.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;

public interface IDataFinder {
    Pelicula findPelicula(int idPelicula);
    
    Funcion findFuncion(int idFuncion);
}
