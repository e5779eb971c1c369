/*
 * Holds one fixed value and never checks the calling thread, so its getters never throw
 * FREWrongThreadException, unlike the AIR runtime, which throws it when called off the native
 * function's thread.
 */
package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's ActionScript value: it holds a string, an int, a double
 * or a boolean, and a getter of another type throws FRETypeMismatchException.
 */
public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    private <T> T get(Class<T> type)
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException("not a " + type.getSimpleName() + ": " + this);
        }
        return type.cast(value);
    }

    public String getAsString()
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return get(String.class);
    }

    public int getAsInt()
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return get(Integer.class);
    }

    public boolean getAsBool()
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return get(Boolean.class);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
