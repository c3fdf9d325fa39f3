/*
 * An elbow piece with four orientations. Each rotation joins two adjacent sides, and flowThrough
 * maps one side of that pair to the other. Any other direction, or a rotation outside 0..3, gives
 * NO_WAY.
 */
package com.sytazo.plumberconnect.b;

public class AnglePipe extends Piece {

	public AnglePipe(int rotation) {
		super(rotation);
		// Piece.rotate cycles rotation through 0, 1, 2 and 3 using this count.
		this.orientations = 4;
	}

	@Override
	public Direction flowThrough(Direction incoming) {
		// Rotation 0 pairs UP with RIGHT, and each step turns the pair clockwise: 1 is RIGHT/DOWN,
		// 2 is DOWN/LEFT and 3 is LEFT/UP.
		switch (rotation) {
			case 0:
				if (incoming == Direction.UP) {
					return Direction.RIGHT;
				} else if (incoming == Direction.RIGHT) {
					return Direction.UP;
				}
				break;
			case 1:
				if (incoming == Direction.RIGHT) {
					return Direction.DOWN;
				} else if (incoming == Direction.DOWN) {
					return Direction.RIGHT;
				}
				break;
			case 2:
				if (incoming == Direction.LEFT) {
					return Direction.DOWN;
				} else if (incoming == Direction.DOWN) {
					return Direction.LEFT;
				}
				break;
			case 3:
				if (incoming == Direction.LEFT) {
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
				res = "|_";
				break;
			case 1:
				res = "|-";
				break;
			case 2:
				res = "-|";
				break;
			case 3:
				res = "_|";
				break;
			default:
				res = "X";
				break;
		}
		return res;
	}

	@Override
	public PieceShape getShape() {
		return PieceShape.ANGLE;
	}

	@Override
	public int getPieceCode() {
		return 2;
	}
}
