/*
 * Plain holder of two flags and an X/Y offset.
 */
package com.galravo.level;

public class CellFlags {
    public boolean exit;
    public boolean entry;
    public float offsetX;
    public float offsetY;
}
