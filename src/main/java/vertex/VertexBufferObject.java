package vertex;

import com.badlogic.gdx.utils.BufferUtils;

import core.FileAccess;
import graphics.GlApi;
import graphics.VertexAttribute;
import graphics.VertexAttributes;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/** Interleaved vertex data kept in an OpenGL buffer object. */
public class VertexBufferObject implements VertexData {
	/**
	 * Describes vertex layout; vertexSize is in bytes, since getNumVertices divides a byte count
	 * by it.
	 */
	final VertexAttributes attributes;
	final FloatBuffer floatBuffer;
	final ByteBuffer buffer;
	int bufferHandle;
	final boolean isStatic;
	final int usage;
	boolean dirty = false;
	boolean bound = false;

        final boolean legacy;

	/** Constructs a new interleaved VertexBufferObject.
	 * 
	 * @param isStatic whether the vertex data is static.
	 * @param maxVertices the maximum number of vertices.
	 * @param attributes the VertexAttributes. */
	public VertexBufferObject (boolean isStatic, int maxVertices, VertexAttributes attributes) {
		this.isStatic = isStatic;
		this.attributes = attributes;

		// Capacity is vertexSize * maxVertices bytes, e.g. a 20-byte vertex and 100 vertices give
		// 2000 bytes.
		buffer = BufferUtils.h(this.attributes.vertexSize * maxVertices);
                legacy = true;
                
		usage = isStatic ? FileAccess.gl.GL_STATIC_DRAW : FileAccess.gl.GL_DYNAMIC_DRAW;
                               
		// The float view shares memory with buffer, so floats written through either one are seen
		// by the other.
		floatBuffer = buffer.asFloatBuffer();
                // createBuffer reads usage and buffer.capacity(), so it has to run after both are
                // assigned.
                bufferHandle = createBuffer();
                
		// Flipping the empty buffers sets their limits to 0, so getNumVertices reports 0 until
		// setVertices is called.
		floatBuffer.flip();
		buffer.flip();

	}

	/** @return The {@link VertexAttributes} instance given in the constructor. */
	@Override
	public VertexAttributes getAttributes () {
		return attributes;
	}

	/** @return The number of vertices this VertexBufferObject holds. */
	@Override
	public int getNumVertices () {
		// The limit counts floats; times 4 gives bytes. E.g. 60 floats with a 24-byte vertex give
		// 10 vertices.
		return floatBuffer.limit() * 4 / attributes.vertexSize;
	}

	/** Sets the vertices of this VertexBufferObject, discarding the old vertex data. The count must equal the number of floats
	 * per vertex multiplied by the number of vertices to be copied to this VertexBufferObject. Can be called before the
	 * VertexBufferObject has been bound. Any older data will be overwritten.
	 * 
	 * @param vertices the vertex data.
	 * @param offset the offset to start copying the data from.
	 * @param count the amount of floats to copy. */
	@Override
	public void setVertices (float[] vertices, int offset, int count) {
		dirty = true;

		if (legacy) {
                    BufferUtils.copy(vertices, buffer, count, offset);
                    
                    floatBuffer.position(0);
                    // The float limit records how much was written; bind multiplies it by 4 to get
                    // the upload size in bytes.
                    floatBuffer.limit(count);
                } else {
                        floatBuffer.clear();
                        floatBuffer.put(vertices, offset, count);
                        floatBuffer.flip();
                        buffer.position(0);
                        buffer.limit(floatBuffer.limit() << 2);
                }

             // While bound, the data goes to the GPU at once; otherwise dirty stays set and the
             // next bind uploads it.
             uploadIfBound();
	}

   private void uploadIfBound () {
        if (bound) {
            // Writes from offset 0 into the store that createBuffer sized to the full capacity, so
            // the store is not reallocated.
            FileAccess.gl.bufferSubData(FileAccess.gl.GL_ARRAY_BUFFER, 0, buffer.limit(), buffer);
            dirty = false;
        }
    }
   
	/**
	 * Reserves buffer.capacity() bytes with no data so that later sub-uploads fit, and leaves
	 * GL_ARRAY_BUFFER unbound.
	 */
	private int createBuffer(){
        int bufferHandle = FileAccess.gl.genBuffer();
		
		FileAccess.gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, bufferHandle);
		FileAccess.gl.bufferData(FileAccess.gl.GL_ARRAY_BUFFER, buffer.capacity(), null, usage);
		FileAccess.gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, 0);    
        return bufferHandle;
	}
	
	/** Binds this VertexBufferObject for rendering via glDrawArrays or glDrawElements
	 * @param shader the shader */
	@Override
	public void bind (final ShaderProgram shader, final int[] locations) {
		final GlApi gl = FileAccess.gl;
		gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, bufferHandle);
		if (dirty) {
			// Bytes = floats * 4, e.g. 60 floats upload 240 bytes.
			buffer.limit(floatBuffer.limit() * 4);
                        gl.bufferSubData(FileAccess.gl.GL_ARRAY_BUFFER, 0, buffer.limit(), buffer);
			dirty = false;
		}

		final int numAttributes = attributes.size();
		// Without a locations array each attribute is looked up by alias; a negative location
		// means the shader lacks it, and it is skipped.
		if (locations == null) {
			for (int i = 0; i < numAttributes; i++) {
				final VertexAttribute attribute = attributes.get(i);
				final int location = shader.getAttributeLocation(attribute.alias);
				if (location < 0) continue;
				shader.enableVertexAttribute(location);

				shader.setVertexAttribute(location, attribute.components, attribute.type, attribute.normalized,
					attributes.vertexSize, attribute.offset);
			}
		} else {
			// locations[i] belongs to attribute i, so the array needs at least attributes.size()
			// entries.
			for (int i = 0; i < numAttributes; i++) {
				final VertexAttribute attribute = attributes.get(i);
				final int location = locations[i];
				if (location < 0) continue;
				shader.enableVertexAttribute(location);

				shader.setVertexAttribute(location, attribute.components, attribute.type, attribute.normalized,
					attributes.vertexSize, attribute.offset);
			}
		}
		// From here on setVertices uploads directly instead of waiting for the next bind.
		bound = true;
	}

	/** Unbinds this VertexBufferObject.
	 * @param shader the shader */
	@Override
	public void unbind (final ShaderProgram shader, final int[] locations) {
		final GlApi gl = FileAccess.gl;
		final int numAttributes = attributes.size();
		if (locations == null) {
			for (int i = 0; i < numAttributes; i++) {
				shader.disableVertexAttribute(attributes.get(i).alias);
			}
		} else {
			for (int i = 0; i < numAttributes; i++) {
				final int location = locations[i];
				if (location < 0) continue;
				shader.disableVertexAttribute(location);
			}
		}
		gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, 0);
		// After unbind, setVertices only marks the data dirty.
		bound = false;
	}

	/** Creates a new OpenGL buffer handle and marks the data for upload. */
	@Override
	public void invalidate () {
            // The data kept in client memory is uploaded into the new handle on the next bind.
            bufferHandle = createBuffer();
            dirty = true;
	}

	/** Disposes of all resources this VertexBufferObject uses. */
	@Override
	public void dispose () {
		GlApi gl = FileAccess.gl;
		gl.bindBuffer(FileAccess.gl.GL_ARRAY_BUFFER, 0);
		gl.deleteBuffer(bufferHandle);
		bufferHandle = 0;
	}
}
