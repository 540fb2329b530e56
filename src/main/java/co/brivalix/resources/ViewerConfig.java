package co.brivalix.resources;

/**
 * Optics of a VR viewer, as a platform reports them.
 */
public class ViewerConfig {
	public String name;
}
