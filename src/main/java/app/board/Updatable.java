/*
 * Declares the move-recording hook that SpiderGame calls after updates.
 */
package app.board;

interface Updatable {
	public abstract void recordMove();

}
