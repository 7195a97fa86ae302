/*
 * Adds a clause built by TimeoutClause from the given milliseconds to the builder, paired with the
 * caller's block.
 */
package selectutil;

import d7.d_2;
import m7.l_2;

public final class SelectTimeouts {
	public static <R> void selectWithTimeout(SelectBuilder<? super R> builder, long timeMillis, l_2<? super d_2<? super R>, ? extends Object> block) {
		builder.addClause(new TimeoutClause(timeMillis).build(), block);
	}
}
