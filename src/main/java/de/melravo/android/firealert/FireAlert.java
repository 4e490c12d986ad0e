/*
 * Empty Application subclass that adds no state or behaviour.
 */
package de.melravo.android.firealert;

import android.app.Application;

public class FireAlert extends Application {

}
