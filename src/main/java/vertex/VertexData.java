/*
 * Common contract for vertex storage: callers fill it with setVertices, bind it with a shader and
 * optional attribute locations before drawing, unbind afterwards, then dispose.
 */
package vertex;

import graphics.VertexAttributes;
import utils.Disposable;

public interface VertexData extends Disposable {
	
	public VertexAttributes getAttributes ();

	/** @return The number of vertices this VertexBufferObject holds. */
	public int getNumVertices ();

	public void setVertices (float[] vertices, int offset, int count);

	public void bind (final ShaderProgram shader, final int[] locations);

	public void unbind (final ShaderProgram shader, final int[] locations);

	@Override
	public void dispose ();

	public void invalidate ();

}
