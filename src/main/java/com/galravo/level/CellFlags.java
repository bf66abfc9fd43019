package com.galravo.level;

/**
 * Plain mutable holder; a GridPoint made by copying another shares the same instance.
 */
public class CellFlags {
    public boolean selected;
    public boolean fixed;
    public float posX;
    public float posY;
}
