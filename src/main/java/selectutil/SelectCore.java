/*
 * Common clause contract: exposes a selection function, a result value, a cancel handler factory
 * and a processor.
 */
package selectutil;

import Z6.G_2;

import m7.l_2;
import m7.q_2;

public interface SelectCore {
	q_2<Object, ContinuationHandle<?>, Object, G_2> trySelect();

	Object getResult();

	q_2<ContinuationHandle<?>, Object, Object, l_2<Throwable, G_2>> getCancelHandler();

	q_2<Object, Object, Object, Object> getProcessor();
}
