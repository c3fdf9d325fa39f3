/*
 * Base of every board piece. It holds the rotation index and the number of orientations to cycle
 * through, and leaves flow, type, shape and code to subclasses.
 */
package com.sytazo.plumberconnect.b;

public abstract class Piece {

	protected int orientations;
	protected int rotation;

	public Piece(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public void rotate() {
		// Wraps back to 0 after the last orientation; for example, 3 with 4 orientations gives 0.
		// Subclasses must set orientations above 0 or override this method.
		rotation = (rotation + 1) % orientations;
	}

	public abstract Direction flowThrough(Direction incoming);

	public abstract PieceType getType();

	public abstract PieceShape getShape();
	public abstract int getPieceCode();
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
