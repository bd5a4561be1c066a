/*
 * A mesh exposes its color, index, texture-coordinate and vertex buffers once initBuffers has
 * prepared them.
 */
package selnoria.graphics;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public interface Drawable {
	public FloatBuffer getColors();
	public ShortBuffer getIndices();
	public FloatBuffer getTexCoords();
	public FloatBuffer getVertices();
	public void initBuffers();
}
