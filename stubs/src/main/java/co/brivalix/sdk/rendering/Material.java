// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a shader program with its
// uniforms. The uniforms are read from the `uniform` declarations of the entry's vertex and
// fragment sources (commented-out lines skipped, a name declared in both sources kept once):
// float -> FloatUniform, vec4 -> Vector4Uniform, sampler2D / samplerExternalOES -> TextureUniform
// (holding a SceneTexture slot until a texture is set), anything else -> Uniform.
package co.brivalix.sdk.rendering;

import co.brivalix.sdk.render.ResourcePool;
import co.brivalix.sdk.render.SceneTexture;
import co.brivalix.sdk.render.ShaderSetup;
import co.brivalix.sdk.rendering.uniforms.FloatUniform;
import co.brivalix.sdk.rendering.uniforms.TextureUniform;
import co.brivalix.sdk.rendering.uniforms.Uniform;
import co.brivalix.sdk.rendering.uniforms.Vector4Uniform;
import co.brivalix.shader.ShaderEntry;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import math.Matrix4;

public class Material {
	private static final Pattern UNIFORM = Pattern.compile(
			"^\\s*uniform\\s+(?:(?:lowp|mediump|highp)\\s+)?(\\w+)\\s+(\\w+)", Pattern.MULTILINE);

	public final String name;
	public final ShaderEntry shader;
	public final RenderOptions options;
	public final List<Uniform> uniforms = new ArrayList<Uniform>();
	public Matrix4 modelMatrix = new Matrix4();
	private final int program;

	private Material(ShaderEntry shader, String name, RenderOptions options) {
		this.shader = shader;
		this.name = name;
		this.options = options;
		this.program = ShaderSetup.getProgram(shader);
		addUniforms(shader.vertexSource);
		addUniforms(shader.fragmentSource);
	}

	public static Material create(ShaderEntry shader, String name, RenderOptions options) {
		Material material = new Material(shader, name, options);
		ResourcePool.add(material);
		return material;
	}

	private void addUniforms(String source) {
		Matcher m = UNIFORM.matcher(source);
		while (m.find()) {
			String type = m.group(1);
			String uniformName = m.group(2);
			if (getUniform(uniformName) != null)
				continue;
			if (type.equals("float"))
				uniforms.add(new FloatUniform(uniformName));
			else if (type.equals("vec4"))
				uniforms.add(new Vector4Uniform(uniformName));
			else if (type.startsWith("sampler")) {
				TextureUniform texture = new TextureUniform(uniformName);
				texture.texture = new SceneTexture(uniformName);
				uniforms.add(texture);
			} else
				uniforms.add(new Uniform(uniformName));
		}
	}

	public Uniform getUniform(String name) {
		for (Uniform u : uniforms)
			if (u.name.equals(name))
				return u;
		return null;
	}

	public TextureUniform getTextureUniform(String name) {
		return (TextureUniform) getUniform(name);
	}

	/**
	 * The scene texture slot of a sampler; null when the shader has no such sampler or another
	 * texture was set on it.
	 */
	public SceneTexture getTexture(String name) {
		Uniform u = getUniform(name);
		if (u instanceof TextureUniform && ((TextureUniform) u).texture instanceof SceneTexture)
			return (SceneTexture) ((TextureUniform) u).texture;
		return null;
	}

	public void setModelMatrix(Matrix4 matrix) {
		modelMatrix = matrix;
	}

	public void bind() {
		GLES20.glUseProgram(program);
	}
}
