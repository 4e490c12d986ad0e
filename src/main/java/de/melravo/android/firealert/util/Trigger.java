/*
 * Maps each trigger type to a color int; ListViewUtils rebuilds the constant from its stored name
 * with valueOf.
 */
package de.melravo.android.firealert.util;

public enum Trigger {
    TRIGGER_1( 0xFFFF0000 ),
    TRIGGER_2( 0xFFFFA500 ),
    TRIGGER_3( 0xFFFFFF00 ),
    TRIGGER_4( 0xFF0000FF ),
    TRIGGER_5( 0xFF008000 );

    private int color;

    private Trigger( int color ) {
        this.color = color;
    }

    /**
     * Returns the argument's color, whichever constant it is called on.
     */
    public int getColor( Trigger trigger ) {
        return trigger.color;
    }
}
