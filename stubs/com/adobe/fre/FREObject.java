// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only the members
// that the extension's start and its caller use.
package com.adobe.fre;

/**
 * An ActionScript value handed to a native function.
 */
public class FREObject {

    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    /**
     * A value of another type throws ClassCastException here; AIR throws FRETypeMismatchException.
     */
    public String getAsString() {
        return (String) value;
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }

    public double getAsDouble() {
        return ((Number) value).doubleValue();
    }
}
