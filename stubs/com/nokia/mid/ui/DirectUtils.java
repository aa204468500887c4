// Stand-in for Nokia's com.nokia.mid.ui.DirectUtils, which no registry serves: hands out the
// DirectGraphics stand-in for a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
