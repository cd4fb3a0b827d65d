/*
 * Holds three public int arrays of fixed constants, named theme, base and view, kept in
 * declaration order.
 */
package com.solraren.tv;

public final class StyleableIds { 
    public static final int[] themeStyleable = {2130771968, 2130771969, 2130771970, 2130771971};
    
   
    public static final int[] baseStyleable = {16842828};
    
    
    public static final int[] viewStyleable = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
}
