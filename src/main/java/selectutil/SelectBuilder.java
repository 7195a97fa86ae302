/*
 * Registers clauses with blocks; the channel variant types its block's first parameter by the
 * channel's element type.
 */
package selectutil;

import d7.d_2;
import m7.l_2;
import m7.p_2;

public interface SelectBuilder<R> {
	void addClause(SelectScope clause, l_2<? super d_2<? super R>, ? extends Object> block);

	<Q> void addChannelClause(ChannelSelectScope<? extends Q> channel, p_2<? super Q, ? super d_2<? super R>, ? extends Object> block);
}
