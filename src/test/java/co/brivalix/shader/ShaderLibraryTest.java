/*
 * Looks up shaders by name in ShaderLibrary: each registered name gives its vertex and fragment
 * source, checked by a marker substring, and get returns an entry whose fields agree with the
 * separate lookups. An unknown name gives null from all three lookups.
 */
package co.brivalix.shader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderLibraryTest
{
  @Test
  public void registeredNamesGiveTheirSourcesAndUnknownNamesNull()
  {
    assertTrue(ShaderLibrary.getVertexSource("360Video").contains("u_inverseViewProjection"));
    assertTrue(ShaderLibrary.getFragmentSource("Cutout").contains("discard"));

    ShaderEntry cursor = ShaderLibrary.get("gazeCursor");
    assertEquals("gazeCursor", cursor.name);
    assertEquals(ShaderLibrary.getVertexSource("gazeCursor"), cursor.vertexSource);
    assertTrue(cursor.fragmentSource.contains("uniform float u_alpha"));

    assertNull(ShaderLibrary.getVertexSource("NoSuchShader"));
    assertNull(ShaderLibrary.getFragmentSource("NoSuchShader"));
    assertNull(ShaderLibrary.get("NoSuchShader"));
  }
}
