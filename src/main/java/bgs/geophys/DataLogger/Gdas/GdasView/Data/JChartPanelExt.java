/*
 * Extends a JFreeChart panel so that a drag with Shift held reports the data items inside the
 * rectangle to a listener instead of zooming. It also records the domain value under each mouse
 * press or click as a GMT calendar time. Shift state comes from key events, which is why mouse
 * actions request focus. Restoring the axes also puts every subplot's range axis back on auto
 * range.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;

public class JChartPanelExt extends ChartPanel implements KeyListener {

	private boolean shftDown = false;

	private SelectionListener listener;

	/**
	 * One shared instance, overwritten by each press or click and returned as is by
	 * getMouseClickDate.
	 */
	private Calendar mouseClick = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));

	public JChartPanelExt(JFreeChart chart) {
		super(chart);
		setFocusable(true);
		addKeyListener(this);
	}

	public void addSelectionListener(SelectionListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.listener = listener;
	}

	private void fireSelectionMadeEvent(SelectionEvent event) {
		if (listener != null) {
			listener.selectionMade(event);
		}
	}

	@Override
	public void zoom(Rectangle2D selection) {
		requestFocus();
		if (shftDown) {
			// The selection reference is passed before getSelectedXYEntities rescales that
			// rectangle in place, so the event carries it in chart coordinates.
			SelectionEvent event = new SelectionEvent(selection, getSelectedXYEntities(selection));
			fireSelectionMadeEvent(event);
		}
		else {
			super.zoom(selection);
		}
	}

	private ArrayList<XYItemEntity> getSelectedXYEntities(Rectangle2D selection) {
		ArrayList<XYItemEntity> list = new ArrayList<XYItemEntity>();

		try {
			EntityCollection entities = getChartRenderingInfo().getEntityCollection();

			// Convert the screen selection to chart coordinates
			int xChart = (int) (selection.getX() / getScaleX()) - getInsets().left;
			int yChart = (int) (selection.getY() / getScaleY()) - getInsets().top;
			int wChart = (int) (selection.getWidth() / getScaleX());
			int hChart = (int) (selection.getHeight() / getScaleY());
			selection.setRect(xChart, yChart, wChart, hChart);

			for (int i = 0; i < entities.getEntityCount(); i++) {
				// Only XY item entities whose bounds lie wholly inside the rectangle are taken.
				if (selection.contains(entities.getEntity(i).getArea().getBounds())
						&& XYItemEntity.class.isInstance(entities.getEntity(i))) {
					list.add((XYItemEntity) entities.getEntity(i));
				}
			}
		}
		catch (Exception e) {
			// On any failure the items gathered so far are returned.
			e.printStackTrace();
		}

		return list;
	}

	@Override
	public void restoreAutoBounds() {
		super.restoreAutoBounds();
		// The chart's plot must be a combined domain plot whose subplots use number range axes, or
		// these casts fail.
		CombinedDomainXYPlot plots = (CombinedDomainXYPlot) super.getChart().getPlot();
		for (int i = 0; i < plots.getSubplots().size(); i++) {
			XYPlot plot = (XYPlot) plots.getSubplots().get(i);
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.zoomRange(10, 10);
			axis.setAutoRange(true);
		}
	}

	@Override
	public void mouseClicked(java.awt.event.MouseEvent event) {
		super.mouseClicked(event);
		setMouseClick(event);
	}

	@Override
	public void mousePressed(java.awt.event.MouseEvent e) {
		super.mousePressed(e);
		requestFocus();
		setMouseClick(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.isShiftDown()) {
			shftDown = true;
			// A red fill with alpha 63 of 255 marks a selection drag; releasing Shift restores the
			// blue zoom fill.
			setZoomFillPaint(new Color(255, 0, 0, 63));
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (!e.isShiftDown()) {
			shftDown = false;
			setZoomFillPaint(new Color(0, 0, 255, 63));
		}
	}

	private void setMouseClick(java.awt.event.MouseEvent e) {
		Rectangle2D plotArea = getScreenDataArea();
		XYPlot plot = getChart().getXYPlot();
		ValueAxis axis = plot.getDomainAxis();

		// The pixel x is mapped through the domain axis, and the result is used as epoch
		// milliseconds.
		long chartX = (long) axis.java2DToValue(e.getX(), plotArea,
				plot.getDomainAxisEdge());
		mouseClick.setTimeInMillis(chartX);
	}

	public Calendar getMouseClickDate() {
		return mouseClick;
	}

}
