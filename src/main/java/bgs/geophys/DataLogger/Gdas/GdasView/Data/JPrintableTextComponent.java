package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;

/**
 * Prints a text in a monospaced font, over as many pages as it needs, so that column-aligned
 * text (such as an absolute observation) keeps its columns. Hand it to GDASViewPrinter.print.
 * <p>
 * The font is 10 point, made smaller where the longest line would not fit the page width.
 */
public class JPrintableTextComponent implements Printable {

	/** The lines of the text */
	private String[] lines;

	public JPrintableTextComponent(String text) {
		super();
		// Lines may end in CRLF (abs files), LF or CR; a final line end does not start a new line.
		lines = text.split("\r\n|\r|\n", -1);
		if (lines.length > 1 && lines[lines.length - 1].length() == 0)
			lines = Arrays.copyOf(lines, lines.length - 1);
	}

	/**
	 * Prints one page. The layout depends only on the page format, so every call for the same
	 * page draws the same lines.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// A fixed render context keeps the pagination the same on every pass of the print job;
		// with fractional metrics the text is as wide when drawn as when measured.
		FontRenderContext frc = new FontRenderContext(null, false, true);
		double width = pageFormat.getImageableWidth();
		double height = pageFormat.getImageableHeight();

		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 10);
		// The longest line sets the size, 10 point at most, so that it fits the page width
		double textWidth = width;
		for (String line : lines)
			textWidth = Math.max(textWidth, font.getStringBounds(line, frc).getWidth());
		font = font.deriveFont((float) (10 * width / textWidth));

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
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setFont(font);

		float y = ascent;
		for (int i = first; i < lines.length && i < first + linesPerPage; i++) {
			if (lines[i].length() > 0)
				g2.drawString(lines[i], 0f, y);
			y += lineHeight;
		}
		return PAGE_EXISTS;
	}

}
