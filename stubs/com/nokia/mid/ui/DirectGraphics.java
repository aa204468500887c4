// Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no registry serves: draws an image
// flipped or turned through MIDP 2.0's Graphics.drawRegion. Nokia's rotations turn
// counter-clockwise, Sprite's clockwise.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/** manipulation: 8192 flip horizontal, 16384 flip vertical, 90 or 180 turn, 0 none. */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform;
		switch (manipulation) {
		case 8192:
			transform = Sprite.TRANS_MIRROR;
			break;
		case 16384:
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;
		case 90:
			transform = Sprite.TRANS_ROT270;
			break;
		case 180:
			transform = Sprite.TRANS_ROT180;
			break;
		default:
			transform = Sprite.TRANS_NONE;
			break;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
