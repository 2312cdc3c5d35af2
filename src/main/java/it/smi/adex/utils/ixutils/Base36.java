package it.smi.adex.utils.ixutils;

/**
 * Numerazione in base 36 degli identificativi. ReadingArchivesSpain la crea a ogni initialize
 * senza chiamarne alcun metodo, per cui non ne ha altri.
 */
public class Base36 {
}
