/*
 * Keeps a process-wide registry of GLSL ES shader sources in two static maps, one for vertex and
 * one for fragment sources, keyed by the same shader name. The static initialiser fills them when
 * the class is first used: first four 360-degree video shaders written inline, then the
 * ExtraShaders and MaterialShaders sets. Every registration puts both sources under one name, so
 * the two maps hold the same keys. get builds a fresh ShaderEntry from both maps, while the two
 * getters each return one source, or null for an unknown name.
 */
package co.brivalix.shader;

import java.util.HashMap;
import java.util.List;

public class ShaderLibrary
{
  /**
   * Filled only by the registration methods below, all of which run from the static initialiser.
   * Putting an existing name replaces its earlier source.
   */
  private static HashMap<String, String> vertexSources = new HashMap<>();
  private static HashMap<String, String> fragmentSources = new HashMap<>();
  
  public static String getVertexSource(String name)
  {
    return vertexSources.get(name);
  }
  
  private static void registerVideo()
  {
    // The vertex stage draws a quad given directly in clip space. Per vertex, it unprojects the
    // screen position at depth -1 through u_inverseViewProjection, divides by w and subtracts
    // u_camPos to get a unit view ray, which the fragment stage receives interpolated.
    String vertexSource = "uniform mat4 u_inverseViewProjection;\r\nuniform vec3 u_camPos;\r\n\r\nattribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nvarying vec3 v_viewVector;\r\n\r\nvoid main() \r\n{\r\n  gl_Position = vec4(a_position,1.0);\r\n  \r\n  \tvec3 forward = vec3(a_position.xy,-1.0);\r\n  \tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n\tview /= view.w;\r\n\t\r\n\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n\tv3 = v3 - u_camPos;\r\n\tv3 = normalize(v3);\r\n\r\n  v_viewVector = v3;\r\n}";
    // Turns the view ray into equirectangular coordinates: u = (atan(x, z) + π) / 2π and v =
    // acos(y) / π. A ray along +z gives atan 0 and acos π/2, i.e. (0.5, 0.5), and straight up (y =
    // 1) gives v = 0. The result is clamped to [0, 1], scaled by u_scale_offset.xy and offset by
    // its zw, and alpha is forced to 1.
    String fragSource = 
      "precision highp float;\r\n\r\nuniform sampler2D u_tex1;\r\n\r\nuniform float u_alpha;\r\nuniform vec4 u_scale_offset;\r\n\r\nvarying vec3 v_viewVector;\r\nvoid main() \r\n{\t\r\n\t//compute uv from view vector\r\n\tvec2 uv;\r\n\t\r\n\tfloat pi = 3.1415926;\r\n\tfloat hpi = pi * 0.5;\r\n\t\r\n\tfloat sigma = 0.0;\r\n\t\r\n\tvec3 v3 = normalize(v_viewVector);\r\n\t\r\n\tif(abs(v3.x) < sigma)\r\n\t{\r\n\t\tv3.x = sigma;\r\n\t}\r\n\t\r\n\tif(abs(v3.z) < sigma)\r\n\t{\r\n\t\tv3.z = sigma;\r\n\t}\r\n\t\r\n\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n\tuv.y = (acos(v3.y)) / (pi);\r\n\t\r\n\t//uv.y = (v3.y + 1.0) * 0.5;\r\n\t//uv.y = 1.0 - uv.y;\r\n\t\r\n\tuv = clamp(uv,0.0,1.0);\r\n\t\r\n\t//read texture from uv\r\n  uv = uv * u_scale_offset.xy;\r\n  uv += u_scale_offset.zw;\r\n  \tvec4 texColor = texture2D(u_tex1, uv);\r\n  texColor.a = 1.0;\r\n  gl_FragColor = texColor;\r\n}";
    
    vertexSources.put("360Video", vertexSource);
    fragmentSources.put("360Video", fragSource);
  }
  
  /**
   * Stores both sources under entry.name, replacing any earlier registration of that name.
   */
  private static void addEntry(ShaderEntry entry)
  {
    vertexSources.put(entry.name, entry.vertexSource);
    fragmentSources.put(entry.name, entry.fragmentSource);
  }
  
  /**
   * Registers in list order, so when a list repeats a name its last entry is kept.
   */
  private static void addAll(List<ShaderEntry> sources)
  {
    for (ShaderEntry entry : sources) {
      addEntry(entry);
    }
  }
  
  /**
   * The entry registered under a name, built from its two sources; null for an unknown name.
   */
  public static ShaderEntry get(String name)
  {
    // Checking only the vertex map is enough because every registration writes both maps together.
    if (!vertexSources.containsKey(name))
      return null;
    // Each call returns a new entry, so changing its fields does not alter the registry.
    ShaderEntry entry = new ShaderEntry();
    entry.name = name;
    entry.vertexSource = getVertexSource(name);
    entry.fragmentSource = getFragmentSource(name);
    return entry;
  }
  
  public static String getFragmentSource(String name)
  {
    return fragmentSources.get(name);
  }
  
  private static void registerVideoWrap()
  {
    // Uses the same unprojection as 360Video, but at depth 1 instead of -1.
    String vertexSource = "uniform mat4 u_inverseViewProjection;\r\nuniform vec3 u_camPos;\r\n\r\nattribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nvarying vec3 v_viewVector;\r\n\r\nvoid main() \r\n{\r\n  gl_Position = vec4(a_position,1.0);\r\n  \r\n  \tvec3 forward = vec3(a_position.xy,1.0);\r\n  \tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n\tview /= view.w;\r\n\t\r\n\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n\tv3 = v3 - u_camPos;\r\n\tv3 = normalize(v3);\r\n\r\n  v_viewVector = v3;\r\n}";
    
    // After the same equirectangular lookup, d maps the ray's angle from +z onto [0, 1]: 0 looking
    // along +z, 0.5 sideways and 1 backwards. Pixels with d above u_alpha are discarded, and the
    // rest get alpha (u_alpha - d) × 64, clamped to [0, 1], which makes a soft rim 1/64 wide. With
    // u_alpha 0.5, a forward pixel is opaque and a sideways one has alpha 0, so raising u_alpha
    // from 0 to 1 opens the video outward from +z.
    String fragSource = 
      "precision highp float;\r\n\r\nuniform sampler2D u_tex1;\r\n\r\nuniform float u_alpha;\r\nuniform vec4 u_scale_offset;\r\n\r\nvarying vec3 v_viewVector;\r\nvoid main() \r\n{\t\r\n\t//compute uv from view vector\r\n\tvec2 uv;\r\n\t\r\n\tfloat pi = 3.1415926;\r\n\tfloat hpi = pi * 0.5;\r\n\t\r\n\tfloat sigma = 0.0;\r\n\t\r\n\tvec3 v3 = normalize(v_viewVector);\r\n\t\r\n\tif(abs(v3.x) < sigma)\r\n\t{\r\n\t\tv3.x = sigma;\r\n\t}\r\n\t\r\n\tif(abs(v3.z) < sigma)\r\n\t{\r\n\t\tv3.z = sigma;\r\n\t}\r\n\t\r\n\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n\tuv.y = (acos(v3.y)) / (pi);\r\n\t\r\n\t//uv.y = (v3.y + 1.0) * 0.5;\r\n\t//uv.y = 1.0 - uv.y;\r\n\t\r\n\tuv = clamp(uv,0.0,1.0);\r\n\t\r\n\t//read texture from uv\r\n  uv = uv * u_scale_offset.xy;\r\n  uv += u_scale_offset.zw;\r\n  \tvec4 texColor = texture2D(u_tex1, uv);\r\n  \r\n   vec3 rawForward = vec3(0.0,0.0,1.0);\r\n   float d = dot(rawForward,v3);\r\n  \r\n  d += 1.0;\r\n  d *= 0.5;\r\n  d = 1.0 - d;\r\n  \r\n  if(d > u_alpha)\r\n  {\r\n      discard;\r\n  }\r\n  \r\n  float edgeDist = u_alpha - d;\r\n  edgeDist *= 64.0;\r\n  edgeDist = clamp(edgeDist,0.0,1.0);\r\n  \r\n  texColor.a = edgeDist;\r\n  gl_FragColor = texColor;\r\n}";
    
    vertexSources.put("360VideoWrap", vertexSource);
    fragmentSources.put("360VideoWrap", fragSource);
  }
  
  private static void registerVideoFade()
  {
    // Before u_camPos is subtracted, the unprojected point's x and z are negated, turning the ray
    // half a turn about the y axis. The fragment stage then mirrors u as 1 - u after scale and
    // offset.
    vertexSources.put("360VideoFade", "uniform mat4 u_inverseViewProjection;\r\nuniform vec3 u_camPos;\r\n\r\nattribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nvarying vec3 v_viewVector;\r\n\r\nvoid main() \r\n{\r\n  gl_Position = vec4(a_position,1.0);\r\n  \r\n  \tvec3 forward = vec3(a_position.xy,1.0);\r\n  \tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n\tview /= view.w;\r\n\t\r\n\tvec3 v3 = vec3(-view.x,view.y,-view.z);\r\n\tv3 = v3 - u_camPos;\r\n\tv3 = normalize(v3);\r\n\r\n  v_viewVector = v3;\r\n}");
    // Alpha comes straight from u_alpha, so the whole sphere fades evenly, unlike the angular wipe
    // of 360VideoWrap.
    fragmentSources.put("360VideoFade", "precision highp float;\r\n\r\nuniform sampler2D u_tex1;\r\n\r\nuniform float u_alpha;\r\nuniform vec4 u_scale_offset;\r\n\r\nvarying vec3 v_viewVector;\r\nvoid main() \r\n{\t\r\n\t//compute uv from view vector\r\n\tvec2 uv;\r\n\t\r\n\tfloat pi = 3.1415926;\r\n\tfloat hpi = pi * 0.5;\r\n\t\r\n\tfloat sigma = 0.0;\r\n\t\r\n\tvec3 v3 = normalize(v_viewVector);\r\n\t\r\n\tif(abs(v3.x) < sigma)\r\n\t{\r\n\t\tv3.x = sigma;\r\n\t}\r\n\t\r\n\tif(abs(v3.z) < sigma)\r\n\t{\r\n\t\tv3.z = sigma;\r\n\t}\r\n\t\r\n\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n\tuv.y = (acos(v3.y)) / (pi);\r\n\t\r\n\t//uv.y = (v3.y + 1.0) * 0.5;\r\n\t//uv.y = 1.0 - uv.y;\r\n\t\r\n\tuv = clamp(uv,0.0,1.0);\r\n\t\r\n\t//read texture from uv\r\n  uv = uv * u_scale_offset.xy;\r\n  uv += u_scale_offset.zw;\r\nuv.x = 1.0 - uv.x; \r\n  \tvec4 texColor = texture2D(u_tex1, uv);\r\n  \r\n  texColor.a = u_alpha;\r\n  gl_FragColor = texColor;\r\n}");
  }
  
  private static void registerVideoWindow()
  {
    // Here the quad is real geometry placed with u_MVP. Its clip position is divided by w to get
    // screen coordinates before the usual unprojection at depth 1.
    String vertexSource = "uniform mat4 u_inverseViewProjection;\r\nuniform vec3 u_camPos;\r\n\r\nattribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nuniform mat4 u_MVP;\r\n\r\nvarying vec3 v_viewVector;\r\n\r\nvoid main() \r\n{\r\n  vec4 pos = u_MVP * vec4(a_position,1.0);\r\n  gl_Position = pos;\r\n  \r\n  \r\n  pos /= pos.w;\r\n  \r\n  \tvec3 forward = vec3(pos.xy,1.0);\r\n\tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n\tview /= view.w;\r\n\t\r\n\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n\tv3 = v3 - u_camPos;\r\n\tv3 = normalize(v3);\r\n  v_viewVector = v3;\r\n}";
    
    // The fragment stage rebuilds the ray per pixel from gl_FragCoord. u_viewport holds the origin
    // in xy and the size in zw, and (p - origin) × 2 / size - 1 maps the pixel into [-1, 1], so
    // with viewport (0, 0, 800, 600) pixel (400, 300) gives the centre (0, 0). The lookup then
    // applies neither clamp nor u_scale_offset.
    String fragSource = 
      "precision highp float;\r\nuniform mat4 u_inverseViewProjection;\r\n\r\nuniform sampler2D u_tex1;\r\nuniform vec3 u_camPos;\r\nuniform vec4 u_viewport; \r\n\r\nvarying vec3 v_viewVector;\r\n\r\nvoid main() \r\n{\r\n\t//unproject forward vector\r\n\r\n vec2 ss = ((gl_FragCoord.xy - u_viewport.xy) * 2.0 ) / u_viewport.zw ; \r\nss = ss - vec2(1.0,1.0);\r\n\tvec4 view = u_inverseViewProjection * vec4(ss , 1.0 ,1.0);\r\n\tview /= view.w;\r\n\tvec3 v3 = normalize(view.xyz - u_camPos);\r\n\r\n\t//compute uv from view vector\r\n\tvec2 uv;\r\n\t\r\n\tfloat pi = 3.1415926;\r\n\tfloat hpi = pi * 0.5;\r\n\t\r\n\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n\tuv.y = (acos(v3.y)) / (pi);\r\n\t\r\n\t//uv.y = (v3.y + 1.0) * 0.5;\r\n\t//uv.y = 1.0 - uv.y;\r\n\t\r\n\t//read texture from uv\r\n    vec4 texColor = texture2D(u_tex1, uv);\r\n\r\n  \r\n  gl_FragColor = texColor;\r\n}";
    
    vertexSources.put("360VideoWindow", vertexSource);
    fragmentSources.put("360VideoWindow", fragSource);
  }
  
  static
  {
    // Runs once, when the class is first initialised. The inline video shaders are registered
    // first, so a same-named entry from either shader set would replace them.
    registerVideo();
    registerVideoWindow();
    registerVideoWrap();
    registerVideoFade();
    
    // entries from the other shader sets; later entries replace earlier ones of the same name
    addAll(ExtraShaders.createAll());
    addAll(MaterialShaders.createAll());
  }
}
