/*
 * Carries one mouse event, a movement delta plus button flags, and turns it into the
 * comma-separated text line sent to the PC.
 */
package com.galvovex.mouse.beans;

public class MouseMessageBean {
	public MouseMessageBean(float mouseX, float mouseY, boolean isLeft,
			boolean isRight, boolean isLeftLongClick) {
		super();
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		this.isLeft = isLeft;
		this.isRight = isRight;
		this.isLeftLongClick = isLeftLongClick;
	}

	/**
	 * The -1 and false defaults are always overwritten, because the only constructor assigns every
	 * field.
	 */
	private float mouseX = -1;
	private float mouseY = -1;
	private boolean isLeft = false;
	private boolean isRight = false;
	private boolean isLeftLongClick = false;

	public float getMouseX() {
		return mouseX;
	}

	/**
	 * Takes an int although the field is a float, so no fractional value can be set through here.
	 */
	public void setMouseX(int mouseX) {
		this.mouseX = mouseX;
	}

	public float getMouseY() {
		return mouseY;
	}

	public void setMouseY(int mouseY) {
		this.mouseY = mouseY;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	public boolean isRight() {
		return isRight;
	}

	public void setRight(boolean isRight) {
		this.isRight = isRight;
	}

	@Override
	public String toString() {

		// Field order is the wire format x,y,left,right,longClick; for example, a move of 3.5 by
		// -2 while held gives "3.5,-2.0,false,false,true".
		return mouseX + "," + mouseY + "," + isLeft + "," + isRight + ","
				+ isLeftLongClick;
	}

}
