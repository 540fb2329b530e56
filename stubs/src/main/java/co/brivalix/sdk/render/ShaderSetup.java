// Stand-in for the renderer of the Brivalix SDK (not part of this repository): compiles the shader programs of
// ShaderLibrary entries, once a name, and deletes them on release. Under Robolectric the GL calls
// do nothing and hand back program ids 1, 2, ...
package co.brivalix.sdk.render;

import android.content.Context;
import android.opengl.GLES20;

import co.brivalix.shader.ShaderEntry;

import java.util.HashMap;
import java.util.Map;

public class ShaderSetup {
	private static final Map<String, Integer> programs = new HashMap<String, Integer>();

	/**
	 * Starts from no compiled programs; they are compiled as materials ask for them.
	 */
	public static void init(Context context) {
		release();
	}

	public static int getProgram(ShaderEntry shader) {
		Integer program = programs.get(shader.name);
		if (program == null) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, shader.vertexSource));
			GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, shader.fragmentSource));
			GLES20.glLinkProgram(program);
			programs.put(shader.name, program);
		}
		return program;
	}

	private static int compile(int type, String source) {
		int id = GLES20.glCreateShader(type);
		GLES20.glShaderSource(id, source);
		GLES20.glCompileShader(id);
		return id;
	}

	public static void release() {
		for (int program : programs.values())
			GLES20.glDeleteProgram(program);
		programs.clear();
	}
}
