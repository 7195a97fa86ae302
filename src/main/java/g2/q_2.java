/*
 * Wraps a delegate so that its get() result is computed once under a double-checked lock and then
 * served from a cached field. The wrapper a picks a_2 for Serializable delegates and b_2 for all
 * others.
 */
package g2;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;

public final class q_2 {
	// Wraps the delegate so its value is computed once; already wrapped delegates are returned as is.
	public static <T> p_2<T> a(p_2<T> delegate) {
		return delegate instanceof b_2 || delegate instanceof a_2 ? delegate
				: (delegate instanceof Serializable
						? new a_2<T>(delegate)
						: new b_2<T>(delegate));
	}

	static class b_2<T> implements p_2<T> {
		/**
		 * Volatile c is set only after d is written, so threads that see c as true without locking
		 * also see d.
		 */
		volatile boolean c;
		@CheckForNull
		volatile p_2<T> b;
		@CheckForNull
		T d;

		b_2(p_2<T> delegate) {
			this.b = k_2.i(delegate);
		}

		@Override
		public T get() {
			if (!this.c) {
				synchronized (this) {
					if (!this.c) {
						p_2<T> delegate;
						delegate = this.b;
						T t = Objects.requireNonNull(delegate).get();
						this.d = t;
						this.c = true;
						// The delegate is no longer needed once the value is cached.
						this.b = null;
						return t;
					}
				}
			}

			return i_2.a(this.d);
		}

		@Override
		public String toString() {
			Object shown;
			shown = this.b;
			String text;
			if (shown == null) {
				text = String.valueOf(this.d);
				shown = (new StringBuilder(25 + text.length())).append("<supplier that returned ").append(text)
						.append(">").toString();
			}

			text = String.valueOf(shown);
			// Nineteen is the length of the fixed prefix and closing parenthesis, just as 25
			// covers "<supplier that returned " plus ">".
			return (new StringBuilder(19 + text.length())).append("Suppliers.memoize(").append(text).append(")")
					.toString();
		}
	}

	static class a_2<T> implements p_2<T>, Serializable {
		final p_2<T> b;
		/**
		 * Because c and d are transient, a deserialized copy starts with c false and calls the
		 * final field b again.
		 */
		transient volatile boolean c;
		@CheckForNull
		transient T d;

		a_2(p_2<T> delegate) {
			this.b = k_2.i(delegate);
		}

		@Override
		public T get() {
			if (!this.c) {
				synchronized (this) {
					if (!this.c) {
						T t = this.b.get();
						this.d = t;
						this.c = true;
						return t;
					}
				}
			}

			return i_2.a(this.d);
		}

		@Override
		public String toString() {
			Object shown;
			if (this.c) {
				String text = String.valueOf(this.d);
				shown = (new StringBuilder(25 + text.length())).append("<supplier that returned ").append(text)
						.append(">").toString();
			} else {
				shown = this.b;
			}

			String text = String.valueOf(shown);
			return (new StringBuilder(19 + text.length())).append("Suppliers.memoize(").append(text).append(")")
					.toString();
		}
	}
}
