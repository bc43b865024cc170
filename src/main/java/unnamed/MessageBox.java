/*
 * Draws a one-line notice centred on screen: the box size comes from measuring the same text with
 * the current font, the constructor centres it, and paint fills a black rectangle two pixels
 * larger on each side, traces a white frame around it and writes the text in white.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends BaseCanvas {
	private int boxX;
	private int boxY;
	private int textWidth = stringWidth(BaseCanvas.getFont(), "不可小於8個字");
	private int textHeight = fontHeight(false);

	public MessageBox() {
		boxX = (BaseCanvas.getScreenWidth() - textWidth) / 2;
		boxY = (BaseCanvas.getScreenHeight() - textHeight) / 2;
	}

	protected final void paint(Graphics g) {
		setColor(g, 0);
		g.fillRect(boxX - 2, boxY - 2, textWidth + 4, textHeight + 4);
		setColor(g, 0xFFFFFF);
		g.drawLine(-3 + boxX, -3 + boxY, -2 + boxX + textWidth + 4, -3 + boxY);
		g.drawLine(-3 + boxX, -3 + boxY, -3 + boxX, -3 + boxY + textHeight + 4);
		g.drawLine(-2 + boxX + textWidth + 4, -3 + boxY, -2 + boxX + textWidth + 4, -3 + boxY + textHeight + 4);
		g.drawLine(-3 + boxX, -3 + boxY + textHeight + 4, -2 + boxX + textWidth + 4, -3 + boxY + textHeight + 4);
		setColor(g, 0xFFFFFF);
		drawString(g, "不可小於8個字", boxX, boxY);
	}

	public final void run() {
	}
}
