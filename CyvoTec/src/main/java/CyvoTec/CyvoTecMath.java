package CyvoTec;

/**
 * A math or fit function applied to the data of a selection.
 */
public class CyvoTecMath {
}
