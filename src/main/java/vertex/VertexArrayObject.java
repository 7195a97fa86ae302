package vertex;

import com.badlogic.gdx.utils.BufferUtils;

import core.FileAccess;
import graphics.GlApi;
import graphics.GlApi30;
import graphics.VertexAttribute;
import graphics.VertexAttributes;
import utils.VertexCache;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/** Interleaved vertex data kept in an OpenGL buffer object whose attribute setup is recorded in a vertex array object. */
public class VertexArrayObject implements VertexData {
	final VertexAttributes attributes;
	final FloatBuffer floatBuffer;
	final ByteBuffer buffer;
	int bufferHandle;
	final boolean isStatic;
	final int usage;
	boolean dirty = false;
	boolean bound = false;

    final boolean legacy;

	/** Constructs a new interleaved VertexArray
	 * 
	 * @param isStatic whether the vertex data is static.
	 * @param maxVertices the maximum number of vertices
	 * @param attributes the {@link VertexAttributes}. */
	public VertexArrayObject (boolean isStatic, int maxVertices, VertexAttributes attributes) {
		this.isStatic = isStatic;
		this.attributes = attributes;

                // Capacity is vertexSize * maxVertices bytes, the same sizing rule as the
                // interleaved buffer object.
                buffer = BufferUtils.k(this.attributes.vertexSize * maxVertices);
                floatBuffer = buffer.asFloatBuffer();
                legacy = true;
                // Limits become 0, so the vertex count starts at 0.
                floatBuffer.flip();
                buffer.flip();
                // No storage is reserved here; the first bufferData call on upload allocates it.
                bufferHandle = FileAccess.gl.genBuffer();
            
		usage = isStatic ? FileAccess.gl.GL_STATIC_DRAW : FileAccess.gl.GL_DYNAMIC_DRAW;
                // createVao uses the static handleBuffer, which is shared by every instance.
                createVao();
	}

	/** @return The number of vertices this VertexBufferObject holds. */
	@Override
	public int getNumVertices () {
		return floatBuffer.limit() * 4 / attributes.vertexSize;
	}

	/** @return The {@link VertexAttributes} instance given in the constructor. */
	@Override
	public VertexAttributes getAttributes () {
		return attributes;
	}

	/** Set the vertices of a Vertex Array, discarding the old vertex data. The count must equal the number of floats per vertex
	 * multiplied by the number of vertices to be copied to this VertexArray. Can be called before the VertexArray has been bound.
	 * Any older data will be overwritten.
	 * 
	 * @param vertices the vertices.
	 * @param offset the offset to start copying the data from.
	 * @param count the amount of floats to copy */
	@Override
	public void setVertices (float[] vertices, int offset, int count) {
		dirty = true;
                BufferUtils.copy(vertices, buffer, count, offset);
                floatBuffer.position(0);
                floatBuffer.limit(count);
		// Uploads at once only while bound; otherwise the dirty flag defers the upload to bind.
		uploadData();
	}

	private void uploadData() {
		if (bound) {
                    FileAccess.gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, bufferHandle);
                    // bufferData re-specifies the whole store with the current contents on every
                    // upload.
                    FileAccess.gl.bufferData(FileAccess.gl.GL_ARRAY_BUFFER, buffer.limit(), buffer, usage);
                    dirty = false;
                }
        }
        
	/**
	 * -1 means no vertex array exists; deleteVao relies on it.
	 */
	int vaoHandle = -1;

	private void createVao() {
		IntBuffer tmp = handleBuffer;
		// Cleared first so the generated name is written at index 0 and read back from there.
		tmp.clear();
		FileAccess.gl30.genVertexArrays(1,handleBuffer);
		vaoHandle = handleBuffer.get();
	}

	private void deleteVao() {
		if (vaoHandle != -1) {
			IntBuffer tmp = handleBuffer;
			tmp.clear();
			tmp.put(vaoHandle);
			// Position 0 and limit 1, so exactly the one stored handle is passed for deletion.
			tmp.flip();
                        FileAccess.gl30.deleteVertexArrays(1,handleBuffer);
			vaoHandle = -1;
		}
	}
	
	/**
	 * Room for one handle; all instances reuse it.
	 */
	static final IntBuffer handleBuffer = BufferUtils.newIntBuffer(1);
	
	/** Attribute locations used when the vertex array was last set up. */
	VertexCache cache = new VertexCache();

	/** Binds this VertexBufferObject for rendering via glDrawArrays or glDrawElements.
	 * 
	 * @param shader the shader */
	@Override
	public void bind (final ShaderProgram shader, final int[] locations) {
		final GlApi30 gl = FileAccess.gl30;
		// The vertex array is bound first so that the attribute enables and pointers below are
		// recorded in it.
		gl.bindVertexArray(vaoHandle);
                setupAttributes(shader, locations);
		uploadDirty(gl);
		bound = true;
	}	
        
	private void setupAttributes (ShaderProgram shader, int[] locations) {
		// An empty cache means the attributes were never set up, so the first bind always does the
		// setup.
		boolean sameAttrs = cache.size!=0;
		final int numAttributes = attributes.size();
		if (sameAttrs) {
			if (locations == null) {
				for (int i = 0; sameAttrs && i < numAttributes; i++) {
					sameAttrs = shader.getAttributeLocation(attributes.get(i).alias) == cache.get(i);
				}
			} else {
				// A locations array of a different length than the cache forces a new setup.
				sameAttrs = locations.length == cache.size;
				for (int i = 0; sameAttrs && i < numAttributes; i++) {
					sameAttrs = locations[i] == cache.get(i);
				}
			}
		}
		if (!sameAttrs) {
			// An attribute pointer captures the buffer bound to GL_ARRAY_BUFFER at call time, so
			// the buffer is bound before the pointers are set.
			FileAccess.gl20.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, bufferHandle);
			// Runs before cache.clear(), because disableAttributes reads the previous locations
			// from the cache.
			disableAttributes(shader);
			cache.clear();
			for (int i = 0; i < numAttributes; i++) {
				final VertexAttribute attribute = attributes.get(i);
				if (locations == null) {
					cache.add(shader.getAttributeLocation(attribute.alias));
				} else
					cache.add(locations[i]);
				int location = cache.get(i);
				// Negative locations are still cached so that cache index i stays matched with
				// attribute i.
				if (location < 0) continue;
				shader.enableVertexAttribute(location);

				shader.setVertexAttribute(location, attribute.components, attribute.type, attribute.normalized,
					attributes.vertexSize, attribute.offset);
			}
		}
	}

	private void uploadDirty(final GlApi gl) {
		if (dirty) {
			gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, bufferHandle);
			// Bytes = floats * 4.
			buffer.limit(floatBuffer.limit()*4);
			gl.bufferData(FileAccess.gl.GL_ARRAY_BUFFER, buffer.limit(), buffer, usage);
			dirty = false;
		}
	}

	private void disableAttributes (ShaderProgram shader) {
            // Nothing was enabled before the first setup.
            if (cache.size == 0) return;
            final int numAttributes = attributes.size();
            for (int i = 0; i < numAttributes; i++) {
                final int location = cache.get(i);
                if (location < 0) continue;
                shader.disableVertexAttribute(location);
            }
	}

	/** Unbinds this VertexBufferObject.
	 * 
	 * @param shader the shader */
	@Override
	public void unbind (final ShaderProgram shader, final int[] locations) {
            final GlApi30 gl = FileAccess.gl30;
            // The enabled attributes stay recorded in the vertex array, and the next bind reuses
            // them when the locations match.
            gl.bindVertexArray(0);
            bound = false;
	}

	/** Creates new OpenGL buffer and vertex array handles and marks the data for upload. */
    @Override
    public void invalidate() {
        bufferHandle=FileAccess.gl30.genBuffer();
        createVao();
        // The new vertex array has no attribute setup yet, so the next bind must redo it.
        cache.clear();
        // The next bind uploads the client copy into the new buffer.
        dirty=true;
    }

        /** Disposes of all resources this VertexBufferObject uses. */
	@Override
	public void dispose () {
		GlApi gl = FileAccess.gl30;
		gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, 0);
		gl.deleteBuffer(bufferHandle);
		bufferHandle = 0;
		if (legacy) 
                    BufferUtils.disposeUnsafeByteBuffer(buffer);
		deleteVao();
	}

}
