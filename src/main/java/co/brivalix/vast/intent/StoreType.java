/*
 * Names the app store a launch extension targets, parsed case-insensitively from store text;
 * "http" maps to HttpLink and unknown values give null.
 */
package co.brivalix.vast.intent;

public enum StoreType {
    Oculus,
    Cardboard,
    HttpLink;

    public static StoreType fromString(String val) {
        switch(val.toLowerCase()) {
            case "oculus":
                return StoreType.Oculus;
            case "cardboard":
                return StoreType.Cardboard;
            case "http":
                return StoreType.HttpLink;
        }
        return null;
    }
}
