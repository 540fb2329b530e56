// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a scene file in the local cache,
// loaded into a Scene. The stand-in's scene format is text, one entry a line ('#' starts a comment
// line, blank lines are skipped):
//   root <name>            the root node: a SceneRoot whose component is a SceneStateBinder
//   node <name> <shader>   a node drawn with the ShaderLibrary shader of that name
// A missing or unreadable file, a file without entries, or an unknown entry throws
// SceneLoadException.
package co.brivalix.sdk.scene;

import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneComponent;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.assets.errors.SceneLoadException;
import co.brivalix.sdk.render.scene.SceneRoot;
import co.brivalix.sdk.render.scene.SceneStateBinder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SceneHandle {
	private final File file;

	public SceneHandle(File cachedSceneFile) {
		file = cachedSceneFile;
	}

	public Scene load() throws SceneLoadException {
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SceneLoadException("Cannot read scene file " + file, e);
		}
		Scene scene = new Scene();
		for (String line : text.split("\\r?\\n")) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].isEmpty() || parts[0].startsWith("#"))
				continue;
			if (parts[0].equals("root") && parts.length == 2)
				scene.addNode(new SceneNode(parts[1], new SceneRoot(new SceneStateBinder())));
			else if (parts[0].equals("node") && parts.length == 3)
				scene.addNode(new SceneNode(parts[1], new SceneComponent(parts[2])));
			else
				throw new SceneLoadException("Bad scene entry in " + file + ": " + line);
		}
		if (scene.nodes.isEmpty())
			throw new SceneLoadException("Empty scene file " + file);
		return scene;
	}
}
