/*
 * Pairs each background choice with three color ints: the background, a divider and a text color.
 */
package de.melravo.android.firealert.util;

import android.graphics.Color;

public enum BackgroundColor {
    Black( 0xCC191919, Color.WHITE, Color.WHITE ),
    White( 0xCCFFFFFF, Color.BLACK, Color.BLACK );
    
    private int backgroundColor;
    private int dividerColor;
    private int textColor;

    private BackgroundColor( int backgroundColor, int dividerColor, int textColor ) {
        this.backgroundColor = backgroundColor;
        this.dividerColor = dividerColor;
        this.textColor = textColor;
    }

    /**
     * Each getter returns the value of its argument, not of the constant it is called on, so
     * Black.getTextColor(White) gives White's text color.
     */
    public int getBackgroundColor( BackgroundColor bgColor ) {
        return bgColor.backgroundColor;
    }

    public int getDividerColor( BackgroundColor bgColor ) {
        return bgColor.dividerColor;
    }

    public int getTextColor( BackgroundColor bgColor ) {
        return bgColor.textColor;
    }
}
