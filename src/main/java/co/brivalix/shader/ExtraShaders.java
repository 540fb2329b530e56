package co.brivalix.shader;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries that other code asks for by name and MaterialShaders lacks.
 */
public class ExtraShaders
{
  /**
   * The names other code looks these entries up by; each is also the entry's name field.
   */
  public static final String gazeCursor = "gazeCursor";
  public static final String videoOverlay = "videoOverlay";

  /**
   * Both entries draw their texture tinted by u_color and faded by u_alpha.
   */
  private static final String TINTED_TEXTURE = "precision mediump float;\r\nuniform sampler2D u_tex;\r\nuniform vec4 u_color;\r\nuniform float u_alpha;\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  vec4 texColor = texture2D(u_tex, v_uv) * u_color;\r\n  texColor.a *= u_alpha;\r\n  gl_FragColor = texColor;\r\n}";

  public static List<ShaderEntry> createAll()
  {
    // One new entry per call, gaze cursor first, then video overlay.
    List<ShaderEntry> list = new ArrayList<ShaderEntry>();
    list.add(createGazeCursor());
    list.add(createVideoOverlay());
    return list;
  }

  /**
   * The gaze cursor sprite: a textured quad placed by u_MVP, tinted by u_color and faded by u_alpha.
   */
  private static ShaderEntry createGazeCursor()
  {
    ShaderEntry entry = new ShaderEntry();
    // a_position goes through u_MVP with w = 1, so the cursor quad is placed in the 3D scene.
    entry.vertexSource = "attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nuniform mat4 u_MVP;\r\n\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  v_uv = a_uv0;\r\n  gl_Position = u_MVP * vec4(a_position,1.0);\r\n}";
    entry.fragmentSource = TINTED_TEXTURE;
    entry.name = gazeCursor;
    return entry;
  }

  /**
   * A screen-space image: u_xyPos_zw_Scale holds the quad's corner (xy) and size (zw) in pixels of
   * a 1024x512 reference screen, so the rectangle keeps its place whatever the real screen size.
   */
  private static ShaderEntry createVideoOverlay()
  {
    ShaderEntry entry = new ShaderEntry();
    // The quad's corners come from a_uv0, which must run 0..1 across the quad. Example: xy =
    // (256,128), zw = (512,256) give p from (0.25,0.25) to (0.75,0.75), which is clip space
    // -0.5..0.5, a centred quad.
    entry.vertexSource = "attribute vec3 a_position;\r\nattribute vec2 a_uv0;\r\n\r\nuniform vec4 u_xyPos_zw_Scale;\r\n\r\nvarying vec2 v_uv;\r\n\r\nvoid main() \r\n{\r\n  v_uv = a_uv0;\r\n  vec2 p = (u_xyPos_zw_Scale.xy + a_uv0 * u_xyPos_zw_Scale.zw) / vec2(1024.0, 512.0);\r\n  gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);\r\n}";
    entry.fragmentSource = TINTED_TEXTURE;
    entry.name = videoOverlay;
    return entry;
  }
}
