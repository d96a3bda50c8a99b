package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;

/**
 * Prints a text in a monospaced font, over as many pages as it needs, so that column-aligned
 * text (such as an absolute observation) keeps its columns. Hand it to GDASViewPrinter.print.
 * <p>
 * The font is 10 point, made smaller (down to 6 point) when the longest line would not fit the
 * page width; lines still too long are cut at the right margin.
 */
public class JPrintableTextComponent implements Printable {

	private static final float MAX_FONT_SIZE = 10f;
	private static final float MIN_FONT_SIZE = 6f;
	private static final int TAB_SIZE = 8;

	/** The lines of the text, tabs expanded */
	private String[] lines;
	/** The longest line, used to fit the font to the page width */
	private String longestLine;

	public JPrintableTextComponent(String text) {
		super();
		if (text == null)
			text = "";
		// Lines may end in CRLF (abs files), LF or CR; a final line end does not start a new line.
		ArrayList<String> lineList = new ArrayList<String>();
		String[] split = text.split("\r\n|\r|\n", -1);
		int count = split.length;
		if (count > 1 && split[count - 1].length() == 0)
			count--;
		longestLine = "";
		for (int i = 0; i < count; i++) {
			String line = expandTabs(split[i]);
			lineList.add(line);
			if (line.length() > longestLine.length())
				longestLine = line;
		}
		lines = lineList.toArray(new String[lineList.size()]);
	}

	/**
	 * Prints one page. The layout depends only on the page format, so every call for the same
	 * page draws the same lines.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// A fixed render context keeps the pagination the same on every pass of the print job.
		FontRenderContext frc = new FontRenderContext(null, false, false);
		double width = pageFormat.getImageableWidth();
		double height = pageFormat.getImageableHeight();

		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 1).deriveFont(MAX_FONT_SIZE);
		double textWidth = font.getStringBounds(longestLine, frc).getWidth();
		if (textWidth > width) {
			float size = (float) (MAX_FONT_SIZE * width / textWidth);
			font = font.deriveFont(Math.max(MIN_FONT_SIZE, size));
		}

		float ascent = font.getLineMetrics("Ag", frc).getAscent();
		float lineHeight = font.getLineMetrics("Ag", frc).getHeight();
		int linesPerPage = Math.max(1, (int) (height / lineHeight));

		int first = pageIndex * linesPerPage;
		// An empty text still prints one (blank) page
		if (pageIndex > 0 && first >= lines.length)
			return NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D) graphics;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.clipRect(0, 0, (int) Math.ceil(width), (int) Math.ceil(height));
		g2.setColor(Color.BLACK);
		g2.setFont(font);

		float y = ascent;
		for (int i = first; i < lines.length && i < first + linesPerPage; i++) {
			if (lines[i].length() > 0)
				g2.drawString(lines[i], 0f, y);
			y += lineHeight;
		}
		return PAGE_EXISTS;
	}

	// Replaces tabs by spaces up to the next tab stop
	private static String expandTabs(String line) {
		if (line.indexOf('\t') < 0)
			return line;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				do {
					buffer.append(' ');
				} while (buffer.length() % TAB_SIZE != 0);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

}
