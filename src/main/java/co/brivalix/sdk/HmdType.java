/*
 * Names the supported headset kinds, each with a display name equal to its constant's name.
 */
package co.brivalix.sdk;

public enum HmdType {
    Oculus("Oculus"),
    Cardboard("Cardboard");
    
    public String displayName;
    
    HmdType(String displayName) {
        this.displayName = displayName;
    }
}
