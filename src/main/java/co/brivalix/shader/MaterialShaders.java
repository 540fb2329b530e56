/*
 * Builds the material shader programs as pairs of GLSL ES vertex and fragment source strings, each
 * wrapped in a ShaderEntry with the name it is looked up by. createAll calls each private builder
 * once and returns the entries in a new list. The builders share no state, so each call yields
 * fresh objects. The vertex shaders that carry source flip the texture's v coordinate and place
 * the position with u_MVP. The fragment shaders differ in how they sample, blend or discard
 * texels.
 */
package co.brivalix.shader;

import co.brivalix.sdk.compression.DeviceSupport;

import java.util.ArrayList;
import java.util.List;

public class MaterialShaders
{
  /**
   * Each constant equals the name its builder assigns, which is also the key ShaderLibrary stores
   * the entry under, so it can be passed to ShaderLibrary.get.
   */
  public static final String diffuse = "Diffuse";
  public static final String cutout = "Cutout";
  public static final String screenShader = "ScreenShader";
  public static final String screenShaderExt = "ScreenShaderEXT";
  public static final String screenLitBasic = "ScreenLitBasic";
  public static final String selfIlum = "SelfIlum";
  public static final String transparent = "Tranparent";
  
  /**
   * Returns a new list on each call. ShaderLibrary registers entries in list order, so a later
   * entry would win on a shared name, but the seven names here all differ.
   */
  public static List<ShaderEntry> createAll()
  {
    List<ShaderEntry> entries = new ArrayList<>();
    entries.add(createDiffuse());
    entries.add(createCutout());
    entries.add(createScreenShader());
    entries.add(createScreenShaderExt());
    entries.add(createScreenLitBasic());
    entries.add(createTransparent());
    
    entries.add(createSelfIlum());
    
    return entries;
  }
  
  private static ShaderEntry createDiffuse()
  {
    ShaderEntry entry = new ShaderEntry();
    
    // The vertex stage flips v as 1 - v, so a_uv0 (0.2, 0.0) becomes (0.2, 1.0). The fragment
    // stage reads the texture from _MainTex.
    entry.vertexSource = "attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nuniform mat4 u_MVP;\r\n\r\n//uniform sampler2D u_tex;\r\nuniform vec4 u_tex_os;\r\n\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n  //v_uv = v_uv * u_tex_os.zw;\r\n  //v_uv = v_uv + u_tex_os.xy;\r\n  gl_Position = u_MVP * vec4(a_position,1.0);\r\n}";
    
    entry.fragmentSource = "precision mediump float;\r\nuniform sampler2D _MainTex;\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  vec4 texColor = texture2D(_MainTex, v_uv);\r\n  gl_FragColor = texColor;\r\n}";
    
    entry.name = "Diffuse";
    
    return entry;
  }
  
  private static ShaderEntry createCutout()
  {
    ShaderEntry entry = new ShaderEntry();
    
    // Unlike Diffuse, the flipped uv is scaled by u_tex_os.zw and then offset by u_tex_os.xy. With
    // zw (0.5, 0.5) and xy (0.5, 0.0), uv (1.0, 1.0) samples (1.0, 0.5).
    entry.vertexSource = "attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nuniform mat4 u_MVP;\r\n\r\nuniform sampler2D u_tex;\r\nuniform vec4 u_tex_os;\r\n\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n  v_uv = v_uv * u_tex_os.zw;\r\n  v_uv = v_uv + u_tex_os.xy;\r\n  gl_Position = u_MVP * vec4(a_position,1.0);\r\n}";
    
    // Texels with alpha below 0.25 are discarded outright rather than blended. A texel with alpha
    // 0.2 leaves no pixel, while one with alpha 0.25 is drawn with its sampled colour and alpha.
    entry.fragmentSource = "precision mediump float;\r\nuniform sampler2D u_tex;\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  vec4 texColor = texture2D(u_tex, v_uv);\r\n  if(texColor.a < 0.25)\r\n  {\r\n  discard;\r\n  }\r\n  gl_FragColor = texColor;\r\n}";
    
    entry.name = "Cutout";
    
    return entry;
  }
  
  private static ShaderEntry createScreenShader()
  {
    ShaderEntry entry = new ShaderEntry();
    
    // v_uv_raw keeps the flipped coordinate for the overlay. v_uv applies u_scale_offset with the
    // scale in xy and the offset in zw, the reverse of how Cutout packs u_tex_os.
    entry.vertexSource = "attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\nattribute vec3 a_normal;\r\n\r\nuniform mat4 u_MVP;\r\nuniform vec4 u_scale_offset;\r\n\r\nvarying vec4 v_color;\r\nvarying vec2 v_uv;\r\nvarying vec2 v_uv_raw;\r\n\r\nvoid main() \r\n{\r\n  v_color = vec4(a_normal,1.0);\r\n\r\n  vec2 tUV = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n  v_uv_raw = tUV;\r\n\r\n  tUV = tUV * u_scale_offset.xy;\r\n  tUV += u_scale_offset.zw;\r\n\r\n  v_uv = tUV;\r\n  gl_Position = u_MVP * vec4(a_position,1.0);\r\n}";
    
    // The movie in u_tex1 is read with the scaled uv and the overlay in u_tex with the raw one.
    // The two are then mixed by the overlay's alpha, so with a = 0.25 the result is 0.75 of the
    // movie plus 0.25 of the overlay.
    entry.fragmentSource = "#extension GL_OES_EGL_image_external : require\r\nprecision mediump float;\r\nuniform sampler2D u_tex;\r\nuniform sampler2D u_tex1;\r\n\r\nvarying vec4 v_color;\r\nvarying vec2 v_uv;\r\nvarying vec2 v_uv_raw;\r\nvoid main() \r\n{\r\n  vec4 movieColor = texture2D(u_tex1, v_uv);\r\n  vec4 overlayColor = texture2D(u_tex, v_uv_raw);\r\n\r\n  float a = overlayColor.a;\r\n\r\n  movieColor *= (1.0 - a);\r\n  overlayColor *= a;\r\n\r\n  gl_FragColor = (movieColor + overlayColor);\r\n}";
    
    entry.name = "ScreenShader";
    
    return entry;
  }
  
  private static ShaderEntry createScreenShaderExt()
  {
    ShaderEntry entry = new ShaderEntry();
    
    entry.vertexSource = "attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\nattribute vec3 a_normal;\r\n\r\nuniform mat4 u_MVP;\r\nuniform vec4 u_scale_offset;\r\n\r\nvarying vec4 v_color;\r\nvarying vec2 v_uv;\r\nvarying vec2 v_uv_raw;\r\n\r\nvoid main() \r\n{\r\n  v_color = vec4(a_normal,1.0);\r\n\r\n  vec2 tUV = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n  v_uv_raw = tUV;\r\n\r\n  tUV = tUV * u_scale_offset.xy;\r\n  tUV += u_scale_offset.zw;\r\n\r\n  v_uv = tUV;\r\n  gl_Position = u_MVP * vec4(a_position,1.0);\r\n}";
    
    // Uses the same blend as ScreenShader, but the movie is sampled through samplerExternalOES,
    // the sampler type the GL_OES_EGL_image_external extension provides. The sum is then scaled by
    // u_fade, so 0.0 gives black with zero alpha and 1.0 gives the unfaded mix.
    entry.fragmentSource = "#extension GL_OES_EGL_image_external : require\r\nprecision mediump float;\r\nuniform sampler2D u_tex;\r\nuniform samplerExternalOES u_tex1;\r\nuniform float u_fade;\r\n\r\nvarying vec4 v_color;\r\nvarying vec2 v_uv;\r\nvarying vec2 v_uv_raw;\r\nvoid main() \r\n{\r\n  vec4 movieColor = texture2D(u_tex1, v_uv);\r\n  vec4 overlayColor = texture2D(u_tex, v_uv_raw);\r\n\r\n  float a = overlayColor.a;\r\n\r\n  movieColor *= (1.0 - a);\r\n  overlayColor *= a;\r\n\r\n  gl_FragColor = (movieColor + overlayColor) * u_fade;\r\n}";
    
    entry.name = "ScreenShaderEXT";
    
    return entry;
  }
  
  private static ShaderEntry createScreenLitBasic()
  {
    ShaderEntry entry = new ShaderEntry();
    
    // The colour is sampled once per vertex at the texture centre with level-of-detail 16. When
    // u_tex1 has mipmaps, that far level averages large areas, giving a rough overall colour of
    // the texture to light the scene with.
    entry.vertexSource = "precision highp float;\n" +
    		"attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\nattribute vec3 a_normal;\r\n\r\nuniform mat4 u_MVP;\r\nuniform sampler2D u_tex1;\r\n\r\nvarying vec4 v_color;\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  v_color = texture2DLod(u_tex1,vec2(0.5,0.5),16.0);\r\n  v_uv = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n  gl_Position = u_MVP * vec4(a_position,1.0);\r\n}";
    
    entry.fragmentSource = "precision mediump float;\r\nuniform sampler2D u_tex;\r\nvarying vec4 v_color;\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  vec4 scene = texture2D(u_tex, v_uv);\r\n";
    // fixed grey lighting, or a dim base plus the colour sampled in the vertex shader
    if (DeviceSupport.useFlatLighting()) {
      entry.fragmentSource += "  gl_FragColor = scene * (" + "vec4(0.65,0.65,0.65,1.0)" + ");\r\n";
    } else {
      entry.fragmentSource += "  gl_FragColor = scene * (" + "vec4(0.1,0.1,0.1,1.0)" + " + v_color);\r\n";
    }
    // Closes main, which the base string opened and left open for the branch-specific line.
    entry.fragmentSource += "}";
    
    entry.name = "ScreenLitBasic";
    
    return entry;
  }
  
  private static ShaderEntry createTransparent()
  {
    ShaderEntry entry = new ShaderEntry();
    
    entry.vertexSource = "attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\nuniform mat4 u_MVP;\r\nuniform vec4 u_tex_os;\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n  gl_Position = u_MVP * vec4(a_position,1.0);\r\n}";
    
    // Only alpha is scaled by u_alpha and colour is left untouched, so a texel alpha of 0.8 with
    // u_alpha 0.5 outputs 0.4.
    entry.fragmentSource = "precision mediump float;\r\nuniform sampler2D u_tex;\r\nuniform float u_alpha; \r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  vec4 texColor = texture2D(u_tex, v_uv);\r\ntexColor.a *= u_alpha; \r\n  gl_FragColor = texColor;\r\n}";
    
    entry.name = "Tranparent";
    
    return entry;
  }
  
  private static ShaderEntry createSelfIlum()
  {
    ShaderEntry entry = new ShaderEntry();
    
    entry.vertexSource = "";
    entry.fragmentSource = "";
    entry.name = "SelfIlum";
    
    return entry;
  }
}
