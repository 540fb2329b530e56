/*
 * Overlay that draws one textured quad showing the HMDRemoval.png image in a fixed pixel
 * rectangle, using the videoOverlay shader. All material state is set once in the constructor;
 * update does nothing, and render only pushes the bounds into the position uniform, binds the
 * material and draws.
 */
package co.brivalix.endcard;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.rendering.Material;
import co.brivalix.sdk.rendering.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.shader.ExtraShaders;
import co.brivalix.shader.ShaderLibrary;
import co.brivalix.sdk.rendering.TextureLoader;
import co.brivalix.sdk.rendering.overlay.Overlay;
import co.brivalix.sdk.rendering.overlay.PixelRect;
import co.brivalix.sdk.rendering.uniforms.FloatUniform;
import co.brivalix.sdk.rendering.uniforms.Uniform;
import co.brivalix.sdk.rendering.uniforms.Vector4Uniform;

public class HmdRemovalOverlay extends Overlay
{
	private Mesh quad;
    private Material material;
    private Vector4Uniform positionUniform;
	public HmdRemovalOverlay(Scene scene)
	{
		super(scene);
		quad = this.createQuad();
  	   	material = Material.create(ShaderLibrary.get(ExtraShaders.videoOverlay),"HMD Removal",null);
 	   	// Logs each uniform the shader exposes together with its class, which shows the names and
 	   	// types the casts below rely on.
 	   	for(Uniform uniform  : material.uniforms)
 	   	{
 			BrivalixSDK.Log.info("Found uniform:" + uniform.name + "::" + uniform.getClass().toString());
 	   	}
 	   	// The casts require u_alpha to be a FloatUniform and u_color and u_xyPos_zw_Scale to be
 	   	// Vector4Uniform; otherwise construction throws.
 	   	FloatUniform alphaUniform = (FloatUniform)material.getUniform("u_alpha");
 	   	alphaUniform.value = 1.0f;
 	   	Vector4Uniform colorUniform = (Vector4Uniform)material.getUniform("u_color");
 	   	colorUniform.set(1,1,1,1);
 	   	material.getTextureUniform("u_tex").texture = TextureLoader.load(BrivalixSDK.GetAdContext(),"HMDRemoval.png");
 	   	this.positionUniform = (Vector4Uniform)material.getUniform("u_xyPos_zw_Scale");
 	   	this.bounds = new PixelRect(312, 206, 400, 100);
		this.visible = true;
	}
	@Override
	public void update(float timeDelta)
	{
		
	}

	@Override
	public void render()
	{
 	   	// The bounds are applied on every frame, so a change to bounds after construction appears
 	   	// on the next render.
 	   	this.bounds.apply(this.positionUniform);
		material.bind();
	    quad.draw();
		
	}

}
