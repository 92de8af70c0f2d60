package com.rennonix.dunkeng.been;

/**
 * A picture item: as ContentBeen, with the collect count in red.
 */
public class PictureBeen extends ContentBeen {
	private int red;

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}
}
