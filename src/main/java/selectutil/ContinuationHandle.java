/*
 * Declares operations for resuming a waiting handle and for reading its context.
 */
package selectutil;

import d7.g_2;

import x7.c0_2;

public interface ContinuationHandle<R> {
	void resumeWith(c0_2 handle);

	boolean tryResume(Object value, Object otherOp);

	void completeResume(Object token);

	g_2 getContext();
}
