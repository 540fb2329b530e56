package co.brivalix.shader;

/**
 * A named pair of GLSL sources, as registered in ShaderLibrary.
 */
public class ShaderEntry
{
  /**
   * The key under which the source pair is registered and looked up.
   */
  public String name;
  public String vertexSource;
  public String fragmentSource;
}
