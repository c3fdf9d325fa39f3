package com.sytazo.plumberconnect;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.sytazo.plumberconnect.b.Direction;
import com.sytazo.plumberconnect.b.DoubleAnglePipe;
import com.sytazo.plumberconnect.b.PathNode;

/**
 * Plays the water animation of one path node on its tile. The frames are drawn for one flow
 * direction, so the animation is picked from the node's shape, the side the water entered from and
 * the tile's rotation; a cross or double angle passed a second time plays its back or filled
 * frames, since its other pipe already holds water.
 */
public class TileAnimator {
	private PipeAnimationFactory factory;
	private PathNode node;
	private Integer[][] rotations;
	private ImageView[][] tileViews;
	private int timeBonus;
	private ImageView valveBackground;

	public TileAnimator(PipeAnimationFactory factory, PathNode node, Integer[][] rotations,
			ImageView[][] tileViews, int timeBonus, ImageView valveBackground) {
		this.factory = factory;
		this.node = node;
		this.rotations = rotations;
		this.tileViews = tileViews;
		this.timeBonus = timeBonus;
		this.valveBackground = valveBackground;
	}

	public void start() {
		ImageView tileView = tileViews[node.row][node.column];
		// Unboxed here, so every cell on the path needs a rotation.
		int rotation = rotations[node.row][node.column];
		// Sides are counted clockwise from the top: 0 up, 1 right, 2 down, 3 left.
		int entry = sideIndex(node.direction);
		AnimationDrawable animation;

		switch (node.shape) {
		case VALVE:
			// The wheel turns on the tile and the bonus ring runs out from the current bonus.
			AnimationDrawable valveBgAnimation = factory.createValveBgAnimation(timeBonus);
			valveBackground.setBackground(valveBgAnimation);
			valveBgAnimation.start();
			animation = factory.createValveAnimation();
			tileView.setImageDrawable(animation);
			animation.start();
			// The valve puts its frames in the image, not the background, so it skips the shared
			// code below.
			return;
		case TUBE:
			// The tile is already turned so the water enters from the bottom of the frames.
			animation = factory.createPipeAnimation();
			break;
		// For example, entry 2 with rotation 2 gives (2 - 2 + 4) % 4 = 0 and the plain frames;
		// entry 3 with rotation 2 gives 1 and the alt frames. The +4 keeps the value from going
		// negative.
		case ANGLE:
			// Frames show the up-right corner turned by the tile's rotation; the water enters it
			// from the top or from the right.
			animation = (entry - rotation + 4) % 4 == 0 ? factory.createPipe90Animation()
					: factory.createPipe90AltAnimation();
			break;
		// Entry 3 gives (3 + 1) % 4 = 0, no turn; entry 0 turns the view 90 degrees.
		case DOUBLE_TUBE: {
			// Frames show the water running from the left through the horizontal pipe, which is in
			// front when the tile is unturned and the flow is horizontal, or turned and vertical.
			tileView.setRotation(((entry + 1) % 4) * 90f);
			// For example, entry 1 with rotation 0, or entry 0 with rotation 1, plays the front
			// pipe.
			boolean front = (entry % 2 == 1) == (rotation % 2 == 0);
			if (node.connected) {
				animation = front ? factory.createCrossFrontAnimation() : factory.createCrossBackAnimation();
			} else {
				animation = front ? factory.createCrossFilledFrontAnimation() : factory.createCrossFilledBackAnimation();
			}
			break;
		}
		case DOUBLE_ANGLE: {
			// Frames show the left-down bend; the tile is turned so the bend in use lies there, and
			// the flip frames run the water from the bottom instead of from the left.
			int exit = sideIndex(new DoubleAnglePipe(rotation % 2).flowThrough(node.direction));
			// Takes the side of the bend that comes first clockwise. Entry 1 with exit 0 gives 0,
			// and entry 0 with exit 1 also gives 0.
			int firstSide = (exit + 1) % 4 == entry ? exit : entry;
			// With firstSide 0 this is 2, so the view turns 180 degrees.
			int turns = (firstSide + 2) % 4;
			tileView.setRotation(turns * 90f);
			// Entry as seen in the turned view. Entry 1 after 2 turns gives 3, the left, so the
			// plain frames play; entry 0 gives 2 and the flip frames.
			boolean fromLeft = (entry - turns + 4) % 4 == 3;
			if (node.connected) {
				animation = fromLeft ? factory.createPipe290Animation() : factory.createPipe290FlipAnimation();
			} else {
				animation = fromLeft ? factory.createPipe290BackAnimation() : factory.createPipe290BackFlipAnimation();
			}
			break;
		}
		// The switch below uses the entry side in the unturned tile's frame: entry 1 with rotation
		// 1 gives 0, the down frames.
		case END_TUBE:
			// Frames are named after the way the water flows into the drain, which opens upwards
			// when the tile is unturned.
			switch ((entry - rotation + 4) % 4) {
			case 0:
				animation = factory.createFinishDownAnimation();
				break;
			case 1:
				animation = factory.createFinishLeftAnimation();
				break;
			case 2:
				animation = factory.createFinishUpAnimation();
				break;
			default:
				animation = factory.createFinishRightAnimation();
				break;
			}
			break;
		default:
			// Other shapes have no water animation, and their tile is left as it is.
			return;
		}
		tileView.setBackground(animation);
		animation.start();
	}

	private static int sideIndex(Direction direction) {
		switch (direction) {
		case UP:
			return 0;
		case RIGHT:
			return 1;
		case DOWN:
			return 2;
		default:
			// LEFT lands here as 3.
			return 3;
		}
	}
}
