/*
 * A piece holding two elbows at once, with two orientations. flowThrough pairs each of the four
 * sides with a neighbouring side, so every side has an exit while rotation is 0 or 1.
 */
package com.sytazo.plumberconnect.b;

public class DoubleAnglePipe extends Piece {

	public DoubleAnglePipe(int rotation) {
		super(rotation);
		this.orientations = 2;
	}

	@Override
	public Direction flowThrough(Direction incoming) {
		// Rotation 0 joins UP with RIGHT and LEFT with DOWN. Rotation 1 joins RIGHT with DOWN and
		// LEFT with UP. Inputs such as NO_WAY or FINISH fall through to NO_WAY.
		switch (rotation) {
			case 0:
				if (incoming == Direction.UP) {
					return Direction.RIGHT;
				} else if (incoming == Direction.RIGHT) {
					return Direction.UP;
				} else if (incoming == Direction.LEFT) {
					return Direction.DOWN;
				} else if (incoming == Direction.DOWN) {
					return Direction.LEFT;
				}
				break;
			case 1:
				if (incoming == Direction.RIGHT) {
					return Direction.DOWN;
				} else if (incoming == Direction.DOWN) {
					return Direction.RIGHT;
				} else if (incoming == Direction.LEFT) {
					return Direction.UP;
				} else if (incoming == Direction.UP) {
					return Direction.LEFT;
				}
				break;
			default:
				return Direction.NO_WAY;
		}

		return Direction.NO_WAY;
	}

	@Override
	public PieceType getType() {
		return PieceType.TUBE;
	}

	@Override
	public String toString() {
		String res;
		switch (rotation) {
			case 0:
				res = "()";
				break;
			case 1:
				res = ")(";
				break;
			default:
				res = "X";
				break;
		}
		return res;
	}

	@Override
	public PieceShape getShape() {
		return PieceShape.DOUBLE_ANGLE;
	}

	@Override
	public int getPieceCode() {
		return 4;
	}
}
