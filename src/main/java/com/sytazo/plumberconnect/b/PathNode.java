/*
 * Record of one path cell: its column, row, piece shape, a direction and a connected flag, all
 * public and mutable.
 */
package com.sytazo.plumberconnect.b;

public class PathNode {

	public int column;
	public int row;
	public PieceShape shape;
	public Direction direction;
	public boolean connected;

	public PathNode(int column, int row, PieceShape shape, Direction direction, boolean connected) {
		this.column = column;
		this.row = row;
		this.shape = shape;
		this.direction = direction;
		this.connected = connected;
	}
}
