// Stand-in for the renderer of the Brivalix SDK (not part of this repository): the lighting environment the
// scene's textures are drawn in. Every environment made is kept until reset; releaseAll frees
// their GL resources.
package co.brivalix.sdk.render;

import java.util.ArrayList;
import java.util.List;

public class Environment {
	private static final List<Environment> created = new ArrayList<Environment>();
	public boolean released;

	public Environment() {
		created.add(this);
	}

	public static void releaseAll() {
		for (Environment e : created)
			e.released = true;
	}

	public static void reset() {
		created.clear();
	}
}
