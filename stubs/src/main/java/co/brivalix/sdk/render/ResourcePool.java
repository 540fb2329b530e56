// Stand-in for the renderer of the Brivalix SDK (not part of this repository): the GL resources made while an
// ad plays (materials), released together when the ad unit is destroyed.
package co.brivalix.sdk.render;

import java.util.ArrayList;
import java.util.List;

public class ResourcePool {
	private static final List<Object> resources = new ArrayList<Object>();

	public static void add(Object resource) {
		resources.add(resource);
	}

	public static void releaseAll() {
		resources.clear();
	}
}
