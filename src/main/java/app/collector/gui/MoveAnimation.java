package app.collector.gui;

import java.awt.Component;
import java.awt.Point;

/**
 * Animation that moves components from one position to another.
 */
final class MoveAnimation implements Runnable {

	private Point position;
	private Point target;

	private Component component;


	/**
	 * Creates a new move animation.
	 *
	 * @param owner	 Frame owning the component to be moved.
	 * @param target	The target position.
	 * @param start	 The start position.
	 * @param component The component to be moved.
	 */
	MoveAnimation(CollectionOverviewFrame owner, Point target,
		Point start, Component component) {

		this.target = target;
		this.position = start;
		this.component = component;
	}


	/**
	 * Moves the component towards the target in ten steps.
	 */
	@Override
	public final void run() {
		// Calculate relative target
		int tX = target.x - position.x;
		// tX and tY are the distances still to travel, split into ten equal float steps.
		int tY = target.y - position.y;

		// Calculate amount per step
		int steps = 10;
		float sX = tX/10f;
		float sY = tY/10f;

		// Calculate origin
		int oX = position.x;
		int oY = position.y;

		// i runs from 0 to 10, so eleven positions are set with 50 ms pauses, about half a second
		// in all.
		for (int i = 0; i <= steps; i++) {
			// Calculate next position
			position.x = oX + (int) (i*sX);
			position.y = oY + (int) (i*sY);
			component.setLocation(position);

			try {
				// An interruption only shortens one pause; the moves continue.
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
	}
}
