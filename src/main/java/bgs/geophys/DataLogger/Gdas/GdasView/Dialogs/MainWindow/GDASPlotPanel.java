/*
 * Draws one day of logger data as a stack of time-series panels that share a single GMT time axis,
 * and lets the user flag samples so they can be deleted or unflagged. update stores the data and
 * settings and calls updateView, which builds one panel for each bit set in the settings' display
 * mask, in bit order. The arrays panelData and xyDataSets and the subplot list share one index per
 * shown panel, and each data series also carries that index as its range description so the mouse
 * handlers can find their PanelData. Every dataset pairs series 0, holding the samples, with
 * series 1, holding flags over the same periods, where a null means not flagged. Clicks and
 * selections move values from series 0 into series 1; the buttons then either write the missing
 * marker into the data or read the values back from it.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.JChartPanelExt;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.SelectionEvent;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.SelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;

/**
 * Listens to its own checkboxes and buttons, to the axes of every subplot, to chart clicks and to
 * selections on the chart panel. As an Observer it rebuilds from the data and settings it already
 * holds.
 */
public class GDASPlotPanel extends JPanel implements ActionListener, AxisChangeListener, ChartMouseListener, Observer, SelectionListener
{
	/**
	 * Used as the x-axis label, as the domain description of each series and as the tooltip
	 * prefix.
	 */
	private final String domainName = "Time";

	private JChartPanelExt chartPanel = null;
	private CombinedDomainXYPlot combinedPlot = null;
	/**
	 * Full domain range of the last subplot built. axisChanged divides the current range by its
	 * length to measure the zoom.
	 */
	private Range xRange = null;

	// Colours
	static final Color backColour = Color.white;
	static final Color foreColour = Color.black;
	static final Color traceColour = Color.blue;
	static final Color axisColour = Color.lightGray;
	static final Color textColour = Color.darkGray;

	// Constants
	static final float MISSING_POINT = 99999.9F;

	/**
	 * One TimeSeriesCollection per shown panel, in the same order as panelData and the subplots.
	 */
	private Vector<XYDataset> xyDataSets = new Vector<XYDataset>();

	/**
	 * Samples per day, taken from the data by updateView. It sets the spacing of the time points
	 * in createDataset.
	 */
	private int samples = 0;

	private GDASSettings settings; //Viewer Settings

	private GDASData gdasData; //Current Viewer Data

	/**
	 * Midnight GMT of the data's day. Only the chart title reads it.
	 */
	private Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));

	private DecimalFormat rangeFormat = new DecimalFormat("#,##0.0");
	private SimpleDateFormat domainFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Set once setShapes has run for the current chart. update clears it so a new chart gets its
	 * shapes again.
	 */
	private boolean shapesSet = false;
	private boolean mouseWheelEvent = false;

private JPanel buttonPanel;
private JPanel radioPanel;
private JPanel controlPanel;
	private JButton applyEdit;
private JButton undoEdit;
private JCheckBox[] plotCheckBox;

/**
 * Describes one shown panel. componentPlot is the plot number, which equals the checkbox index and
 * the mask bit. The titles are padded with spaces to a common width so the range value after them
 * lines up in the monospaced label font.
 */
private class PanelData
{
	int componentPlot = -1;
	float[] channelArray;
	String AxisTitle = "";
	public PanelData() {}
	}

	/**
	 * One slot for each of the ten possible plots. Only the first noPlotPanels entries belong to
	 * the current chart.
	 */
	PanelData[] panelData = new PanelData[10];
	private int noPlotPanels = 0;


	/**
	 * Builds only the controls; the chart appears once update has run. Checkbox i matches bit i of
	 * the settings mask and componentPlot i.
	 */
	public GDASPlotPanel()
	{
		this.setLayout(new BorderLayout());
		controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(1,2));
		plotCheckBox = new JCheckBox[10];
		plotCheckBox[0] = new JCheckBox("H");
		plotCheckBox[1] = new JCheckBox("H var");
		plotCheckBox[2] = new JCheckBox("D");
		plotCheckBox[3] = new JCheckBox("E var");
		plotCheckBox[4] = new JCheckBox("Z");
		plotCheckBox[5] = new JCheckBox("Z var");
		plotCheckBox[6] = new JCheckBox("F");
		plotCheckBox[7] = new JCheckBox("F PPM");
		plotCheckBox[8] = new JCheckBox("DeltaF");
		plotCheckBox[9] = new JCheckBox("Temp");
		radioPanel = new JPanel();
		radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Every checkbox and both buttons report to actionPerformed, which tells them apart by
		// source.
		for(int checkBoxes = 0; checkBoxes<10; checkBoxes++)
		{
			radioPanel.add(plotCheckBox[checkBoxes]);
			plotCheckBox[checkBoxes].addActionListener(this);
		}
		controlPanel.add(radioPanel);
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		applyEdit = new JButton("Delete data");
		applyEdit.addActionListener(this);
		undoEdit = new JButton("Unmark data");
		undoEdit.addActionListener(this);
		buttonPanel.add(applyEdit);
		buttonPanel.add(undoEdit);
		controlPanel.add(buttonPanel);
		// Both buttons stay disabled until at least one point has been flagged.
		applyEdit.setEnabled(false);
		undoEdit.setEnabled(false);
		// Keeps tooltip times in GMT, matching the series times.
		domainFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}


	/**
	 * Must run before any other entry point, since updateView and the handlers read settings and
	 * gdasData. An exception during the rebuild is only printed, so the panel can be left partly
	 * built.
	 */
	public void update(GDASData gdasData, GDASSettings set)
	{
		this.settings = set;
		settings.setYear(gdasData.getYear());
		this.gdasData = gdasData;
		xyDataSets = new Vector<XYDataset>();
		shapesSet = false;
		// The milliseconds are not cleared, which does no harm because the title is formatted only
		// to the day.
		date = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
		date.set(Calendar.DATE, gdasData.getDate().getDateDay());
		date.set(Calendar.MONTH, gdasData.getDate().getDateMonth() - 1);
		date.set(Calendar.YEAR, gdasData.getDate().getDateYear());
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		samples = 0;
		try
		{
			updateView();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * The chan argument becomes the data series' range description, and the mouse handlers parse
	 * it back into a panelData index.
	 */
	private XYDataset createDataset(float[] data, String seriesName, int chan)
	{
		TimeSeries seriesData = new TimeSeries(seriesName, domainName, String.valueOf(chan));
		// Series 1 holds flagged points. It has the same times as the data series, all null, and
		// a non-null value marks that sample as flagged.
		TimeSeries seriesFlag = new TimeSeries("flagged", domainName, "range");
		// Midnight GMT of the current day, not of the data day. Only the time of day is read back
		// when editing, so the day does not matter. Second drops the milliseconds that are left
		// unset.
		Calendar dataDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
		dataDate.setTime(dataDate.getTime());
		dataDate.set(Calendar.HOUR_OF_DAY, 0);
		dataDate.set(Calendar.MINUTE, 0);
		dataDate.set(Calendar.SECOND, 0);
		Second min = new Second(dataDate.getTime());

		// Sample i is placed at midnight plus i sample periods, e.g. i = 90 of minute data gives
		// 01:30. The edit code turns that time back into hour, minute and second. data must hold
		// at least samples values.
		for(int i = 0; i < samples; i++)
		{
			// An exact float comparison is enough because updateView stores this very constant for
			// missing samples.
			if(data[i] != MISSING_POINT)
			{
				seriesData.add(min, data[i]);
			}
			else
			{
				seriesData.add(min, null);
			}
			// The flag series needs every sample present so update(period, value) can find the
			// period.
			seriesFlag.add(min, null);
			// The step is 86400000 / samples whole milliseconds. For example, 1440 samples give
			// 60000 ms (one minute) and 86400 give 1000 ms. Second then truncates each time to a
			// whole second.
			min = new Second(new Date(min.getFirstMillisecond() + 86400000L / samples));
		}
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		dataset.addSeries(seriesData);
		dataset.addSeries(seriesFlag);
		return dataset;
	}


	/**
	 * Builds a complete chart only to take its XYPlot for the combined plot. This panel is
	 * registered on both axes, so zooming any panel calls axisChanged.
	 */
	private JFreeChart createChart(XYDataset dataset, String yAxisLabel, Color seriesColor)
	{

		// create a chart...
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
			null,
			domainName,
			yAxisLabel,
			dataset,
			false, // legend?
			true, // tooltips?
			false // URLs?
		);

		// get a reference to the plot for further customisation...
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(backColour);
		plot.setDomainGridlinePaint(axisColour);
		plot.setRangeGridlinePaint(axisColour);

		plot.getRangeAxis().addChangeListener(this);
		plot.getDomainAxis().addChangeListener(this);

		DateAxis axis = (DateAxis)plot.getDomainAxis();
		axis.setDateFormatOverride(new SimpleDateFormat("hh:mma"));

		NumberAxis rangeaxis = (NumberAxis) plot.getRangeAxis();
		// The range does not have to include zero, so a small change on a large field value still
		// fills the panel.
		rangeaxis.setAutoRangeIncludesZero(false);
		rangeaxis.setNumberFormatOverride(new DecimalFormat("#,##0.0"));

		// line and shape renderer with its own tool tip generator...
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		plot.setRenderer(renderer);
		renderer.setBaseToolTipGenerator(new MToolTipGenerator());

		renderer.setSeriesPaint(0, seriesColor);
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesShapesFilled(0, false);
		renderer.setSeriesLinesVisible(0, true);

		// Flagged points are drawn in red over the blue trace.
		renderer.setSeriesPaint(1, Color.RED);
		renderer.setSeriesShapesVisible(1, false);
		renderer.setSeriesShapesFilled(1, false);
		renderer.setSeriesLinesVisible(1, true);
		return chart;
	}

	// The chart panel is the printable part of this panel
	public JChartPanelExt getChartPanel()
	{
		return chartPanel;
	}

	//Loads current Viewer data into GUI (graphics)
	public void updateView()
	{
		// Removes both the old chart and the control panel; both are added back at the end.
		removeAll();
		// One dataset per panel is appended below and read back by panel index, so the old ones go
		xyDataSets = new Vector<XYDataset>();
		noPlotPanels = 0;
		// Bit i chooses plot i, and panels are appended in bit order. For example, a mask of
		// 0b10100 gives panel 0 = D and panel 1 = Z, so a panel index and a plot number differ
		// unless every lower bit is set.
		if((settings.getPlotsDisplayed() & 1<<0) > 0)
		{
			plotCheckBox[0].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 0;
			panelData[noPlotPanels].AxisTitle = "Horizontal Component (nT)     ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[0].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<1) > 0)
		{
			plotCheckBox[1].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 1;
			panelData[noPlotPanels].AxisTitle = "Variometer H-component (nT)   ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[1].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<2) > 0)
		{
			plotCheckBox[2].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 2;
			panelData[noPlotPanels].AxisTitle = "Declination (minutes)         ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[2].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<3) > 0)
		{
			plotCheckBox[3].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 3;
			panelData[noPlotPanels].AxisTitle = "Variometer E-component (nT)   ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[3].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<4) > 0)
		{
			plotCheckBox[4].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 4;
			panelData[noPlotPanels].AxisTitle = "Vertical Component (nT)       ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[4].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<5) > 0)
		{
			plotCheckBox[5].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 5;
			panelData[noPlotPanels].AxisTitle = "Variometer Z-component (nT)   ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[5].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<6) > 0)
		{
			plotCheckBox[6].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 6;
			panelData[noPlotPanels].AxisTitle = "Total Field + Site Diff. (nT) ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[6].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<7) > 0)
		{
			plotCheckBox[7].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 7;
			panelData[noPlotPanels].AxisTitle = "Total Field (Proton) (nT)     ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[7].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<8) > 0)
		{
			plotCheckBox[8].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 8;
			panelData[noPlotPanels].AxisTitle = "Delta F (nT)                  ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[8].setSelected(false);
		}
		if((settings.getPlotsDisplayed() & 1<<9) > 0)
		{
			plotCheckBox[9].setSelected(true);
			panelData[noPlotPanels] = new PanelData();
			panelData[noPlotPanels].componentPlot = 9;
			panelData[noPlotPanels].AxisTitle = "Temperature (deg. C)          ";
			noPlotPanels++;
		}
		else
		{
			plotCheckBox[9].setSelected(false);
		}

		float datapoint = GDASPlotPanel.MISSING_POINT;
		samples = gdasData.getSamplesPerDay();
		for (int chan=0; chan<noPlotPanels; chan++)
		{
			// create an array and put amplitude data in it...
			panelData[chan].channelArray = new float[samples];
			for(int count = 0; count < samples; count++)
			{
				// applyEdits and undoEdits map a flagged time back through hour, minute and
				// second. Their edits reach the right sample only when these times match count
				// sample periods after midnight.
				int hour = gdasData.getHour(count);
				int minute = gdasData.getMinute(count);
				int second = gdasData.getSecond(count);

				if(panelData[chan].componentPlot == 0)
				{
					datapoint = gdasData.getH(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 1)
				{
					datapoint = gdasData.getHVar(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 2)
				{
					// Declination is scaled by 60 to show minutes. undoEdits applies the same
					// scaling when it restores values.
					datapoint = gdasData.getD(hour, minute, second) * 60;	//minutes
				}
				else if(panelData[chan].componentPlot == 3)
				{
					datapoint = gdasData.getDVar(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 4)
				{
					datapoint = gdasData.getZ(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 5)
				{
					datapoint = gdasData.getZVar(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 6)
				{
					datapoint = gdasData.getFabs(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 7)
				{
					datapoint = gdasData.getFppm(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 8)
				{
					datapoint = gdasData.getClosingError(hour, minute, second);
				}
				else if(panelData[chan].componentPlot == 9)
				{
					datapoint = gdasData.getT(hour, minute, second);
				}
				// Values at or above the data's missing marker become MISSING_POINT, which turns
				// into gaps in the trace.
				if(datapoint < GDASData.MISSING_DATA)
				{
					panelData[chan].channelArray[count] = datapoint;
				}
				else
				{
					panelData[chan].channelArray[count] = MISSING_POINT;
				}
			}	//# samples
			
			xyDataSets.add(createDataset(panelData[chan].channelArray, "Time", chan));
		}	// # plotPanels

		// The time axis shared by every subplot is set to GMT. Zero margins let the trace run from
		// edge to edge.
		combinedPlot = new CombinedDomainXYPlot(new DateAxis(null, TimeZone.getTimeZone("GMT+0"),
			Locale.ENGLISH));
		combinedPlot.getDomainAxis().setLowerMargin(0.0);
		combinedPlot.getDomainAxis().setUpperMargin(0.0);

		for(int chan = 0; chan < noPlotPanels; chan++)
		{
			JFreeChart chart = createChart(xyDataSets.get(chan), null, traceColour);
			// yRange is the auto range of the data. Its length goes into the label even when a
			// fixed panel height replaces it.
			Range yRange = chart.getXYPlot().getRangeAxis().getRange();
			// Overwritten on each pass. Every panel spans the same day, so the last one serves as
			// the zoom reference.
			xRange = chart.getXYPlot().getDomainAxis().getRange();
			Range newYrange = getSettingsRange(yRange, panelData[chan].componentPlot);
			chart.getXYPlot().getRangeAxis().setRange(newYrange);
			String dataRange = rangeFormat.format(yRange.getLength());
			String label = panelData[chan].AxisTitle + dataRange;

			// getSettingsRange receives the plot number, not the panel index, because panel
			// heights are stored per plot.
			chart.getXYPlot().addAnnotation(getRangeAxisLabels(xRange, newYrange, label));
			// Weight 1 gives every panel the same height, and a zero gap stacks them without
			// space.
			combinedPlot.add(chart.getXYPlot(), 1);
			combinedPlot.setGap(0.0);
		}

		String titleDate = "";
		// The title is blank when the data's date is not valid.
		if(gdasData.getDate().isDateValid())
		{
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
			format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			titleDate = format.format(date.getTime());
		}

		JFreeChart mainchart = new JFreeChart(titleDate + "  ", combinedPlot);

		mainchart.getTitle().setFont(new Font("Monospaced", Font.PLAIN, 12));
		mainchart.getTitle().setHorizontalAlignment(HorizontalAlignment.RIGHT);
		mainchart.removeLegend();

		// A new chart panel is made on every rebuild, so the listeners are attached to it each
		// time.
		chartPanel = new JChartPanelExt(mainchart);
		chartPanel.addChartMouseListener(this);
		chartPanel.addSelectionListener(this);
		add(chartPanel, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);
	}											//End of updateView() method




	/**
	 * Place a String label within the X,Y plane at the given position.
	 */
	private XYTextAnnotation getRangeAxisLabels(Range xRange, Range yRange, String axisLabel)
	{
		// Places the label 15% along the x range and 8% below the top of the y range. For x from 0
		// to 86,400,000 ms and y from 100 to 200, that gives x = 12,960,000 (03:36) and y = 192.
		double xLocation = xRange.getLowerBound() + (xRange.getLength() * 0.15);
		double yLocation = yRange.getUpperBound() - (yRange.getLength() * 0.08);
		XYTextAnnotation text = new XYTextAnnotation(axisLabel, xLocation, yLocation);
		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		return text;
	}


	/**
	 * Autoscale keeps the data's own range. Otherwise a fixed height only widens the range around
	 * its midpoint and never cuts off data. For example, data from 48000 to 48020 with a height of
	 * 100 gives 47960 to 48060, while a spread of 150 keeps the auto range.
	 */
	private Range getSettingsRange(Range currentRange, int chan)
	{
		if(settings.getPlotAutoscale()) return currentRange;
		double settingsRange = settings.getPanelHeight(chan);
		if(currentRange.getLength() > settingsRange) return currentRange;
		double midValue = (currentRange.getLowerBound() + currentRange.getUpperBound()) / 2;
		// the default panel height means no fixed range
		if(settingsRange != MISSING_POINT)
		{
			return new Range(midValue - settingsRange / 2, midValue + settingsRange / 2);
		}
		return currentRange;
	}


	/**
	 * Writes the data's missing marker into gdasData at every flagged time, using the setter for
	 * each panel's plot number. It does not change either series.
	 */
	private void applyEdits()
	{
		// Plot 8 (Delta F) has no branch, but both flagging handlers refuse Delta F points, so its
		// flag series stays all null.
		for(int chan = 0; chan < xyDataSets.size(); chan++)
		{
			int flaggedCount = ((TimeSeriesCollection)(xyDataSets.get(chan))).getSeries(1).getItemCount();
			for(int count = 0; count < flaggedCount; count++)
			{
				if(((TimeSeriesCollection)(xyDataSets.get(chan))).getSeries(1).getDataItem(count).getValue() != null)
				{
					// The cast holds because createDataset builds every series with Second
					// periods.
					Second minute = (Second)((TimeSeriesCollection)(xyDataSets.get(chan))).getSeries(1).getTimePeriod(count);
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
					cal.setTime(minute.getStart());
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);
					int sec = cal.get(Calendar.SECOND);

					if(panelData[chan].componentPlot == 0)
					{
						gdasData.setH(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 1)
					{
						gdasData.setHVar(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 2)
					{
						gdasData.setD(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 3)
					{
						gdasData.setDVar(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 4)
					{
						gdasData.setZ(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 5)
					{
						gdasData.setZVar(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 6)
					{
						gdasData.setFabs(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 7)
					{
						gdasData.setFppm(hour, min, sec, GDASData.MISSING_DATA);
					}
					else if(panelData[chan].componentPlot == 9)
					{
						gdasData.setT(hour, min, sec, GDASData.MISSING_DATA);
					}
				}
			}
		}
		gdasData.setChanged();
	}


	/**
	 * Restores every flagged sample in series 0 by reading its value again from gdasData, then
	 * clears all the flags. Returns true in every case.
	 */
	private boolean undoEdits()
	{
		float value = GDASData.MISSING_DATA;
		TimeSeriesCollection dataSet = null;
		for(int chan = 0; chan < xyDataSets.size(); chan++)
		{
			dataSet = (TimeSeriesCollection)(xyDataSets.get(chan));
			int flaggedCount = dataSet.getSeries(1).getItemCount();
			for(int count = 0; count < flaggedCount; count++)
			{
				if(dataSet.getSeries(1).getDataItem(count).getValue() != null)
				{
					Second minute = (Second)dataSet.getSeries(1).getTimePeriod(count);
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
					cal.setTime(minute.getStart());
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);
					int sec = cal.get(Calendar.SECOND);

					if(panelData[chan].componentPlot == 0)
					{
						value = gdasData.getH(hour, min, sec);
					}
					else if(panelData[chan].componentPlot == 1)
					{
						value = gdasData.getHVar(hour, min, sec);
					}
					else if(panelData[chan].componentPlot == 2)
					{
						value = gdasData.getD(hour, min, sec) * 60;	//Minutes
					}
					else if(panelData[chan].componentPlot == 3)
					{
						value = gdasData.getDVar(hour, min, sec);
					}
					else if(panelData[chan].componentPlot == 4)
					{
						value = gdasData.getZ(hour, min, sec);
					}
					else if(panelData[chan].componentPlot == 5)
					{
						value = gdasData.getZVar(hour, min, sec);
					}
					else if(panelData[chan].componentPlot == 6)
					{
						value = gdasData.getFabs(hour, min, sec);
					}
					else if(panelData[chan].componentPlot == 7)
					{
						value = gdasData.getFppm(hour, min, sec);
					}
					else if(panelData[chan].componentPlot == 9)
					{
						value = gdasData.getT(hour, min, sec);
					}
					// Turning notification off stops the chart from redrawing on each restored
					// point.
					dataSet.getSeries(0).setNotify(false);
					dataSet.getSeries(0).update(minute, Float.valueOf(value));
				}
			}
			dataSet.getSeries(1).setNotify(false);
			// Clears the flags in each panel, including panels that had none.
			clearFlaggedSeries(dataSet.getSeries(1));
		}

		// dataSet is null only when no panels are shown, and then there is nothing to refresh.
		if(dataSet != null)
		{
			dataSet.getSeries(0).setNotify(true);
			dataSet.getSeries(0).fireSeriesChanged();
			dataSet.getSeries(0).setNotify(true);
			dataSet.getSeries(0).fireSeriesChanged();
			gdasData.setChanged();
		}

		return true;
	}


	/**
	 * Sets each item to null by index but keeps its period, so later flags can still find that
	 * period through update(period, value).
	 */
	private void clearFlaggedSeries(TimeSeries flaggedSeries)
	{
		for(int i = 0; i < flaggedSeries.getItemCount(); i++)
		{
			flaggedSeries.update(i, null);
		}
	}


	/**
	 * Checks the "reset" command first, then the two buttons. Any other event is treated as a
	 * checkbox. After either button, both are disabled until a new point is flagged.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("reset"))
		{
			updateView();
		}
		else if(e.getSource().equals(applyEdit))
		{
			applyEdits();
			applyEdit.setEnabled(false);
			undoEdit.setEnabled(false);
		}
		else if(e.getSource().equals(undoEdit))
		{
			undoEdits();
			applyEdit.setEnabled(false);
			undoEdit.setEnabled(false);
		}
		//Checkboxes for displayed graphs
		else
		{
			int plotDisplayed = settings.getPlotsDisplayed();
			for(int checkBoxes = 0; checkBoxes<10; checkBoxes++)
			{
				if(e.getSource().equals(plotCheckBox[checkBoxes]))
				{
					if(plotCheckBox[checkBoxes].isSelected())
					{
						// OR sets the bit of a ticked box. For example, mask 0b0101 with box 1
						// ticked becomes 0b0111.
						plotDisplayed = plotDisplayed | (1<<checkBoxes);
					}
					else
					{
						// XOR flips the bit. Because updateView ticked the box from that bit,
						// unticking it finds the bit set and so clears it.
						plotDisplayed = plotDisplayed ^ (1<<checkBoxes);
					}
				}
			}
			// Stores the new mask and calls setChanged on the data. This method does not rebuild
			// the chart itself.
			settings.setPlotsDisplayed(plotDisplayed);
			gdasData.setChanged();
		}
	}


	/**
	 * Runs for every axis change in any subplot and visits all subplots by index, which matches
	 * panelData. It stops at the first subplot whose two axes are both auto-ranged, or whose zoom
	 * ratio is below 0.001, leaving later subplots unchanged. For example, two hours out of a day
	 * gives 7,200,000 / 86,400,000 ≈ 0.083, so points are drawn; one minute gives about 0.0007, so
	 * it returns early.
	 */
	public void axisChanged(AxisChangeEvent ace)
	{
		for(int count = 0; count < combinedPlot.getSubplots().size(); count++)
		{
			XYPlot subplot = (XYPlot)combinedPlot.getSubplots().get(count);
			String axisTitle = panelData[count].AxisTitle;
			Range newXRange = subplot.getDomainAxis().getRange();
			Range yRange = subplot.getRangeAxis().getRange();
			if(subplot.getDomainAxis().isAutoRange() && subplot.getRangeAxis().isAutoRange())
			{
				gdasData.setChanged();
				return;
			}

			// handle zooming along the X axis...
			// if the trace range is less than 10% of the original,
			// then draw the trace in points, otherwise revert to a line
			else if((newXRange.getLength() / xRange.getLength()) < 0.001)
			{
				gdasData.setChanged();
				return;
			}
			else if((newXRange.getLength() / xRange.getLength()) < 0.1)
			{
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)subplot.getRenderer();
				renderer.setSeriesShapesVisible(0, true);
				renderer.setSeriesLinesVisible(0, false);
				renderer.setSeriesShapesVisible(1, true);
				renderer.setSeriesLinesVisible(1, false);
			}
			else
			{
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)subplot.getRenderer();
				renderer.setSeriesShapesVisible(0, false);
				renderer.setSeriesLinesVisible(0, true);
				renderer.setSeriesShapesVisible(1, false);
				renderer.setSeriesLinesVisible(1, true);
			}

			// redraw the text labels that change with the measurement range...
			subplot.clearAnnotations();
			String dataRange = rangeFormat.format(yRange.getLength());
			String label = axisTitle + dataRange;
			XYTextAnnotation annotation = getRangeAxisLabels(newXRange, yRange, label);
			subplot.addAnnotation(annotation);
		}
	}


	/* If the mouse is clicked on a data point (other than on the Delta F plot)
	 * then that point is moved to the flagged series.
	 */
	public void chartMouseClicked(ChartMouseEvent cme)
	{
		// Shapes are copied first so flagged points draw like the data as soon as the renderers
		// switch to points.
		if(!shapesSet) setShapes(); //set all dataseries to shape
		try
		{
			if(!XYItemEntity.class.isInstance(cme.getEntity())) return;
			XYItemEntity entity = (XYItemEntity)cme.getEntity();
			int itemIndex = entity.getItem();
			int itemSeriesIndex = entity.getSeriesIndex();
			if(itemSeriesIndex>0)return;  //can't flag flagged ones
			TimeSeriesCollection dataset = (TimeSeriesCollection)entity.getDataset();
			TimeSeries dataSeries = dataset.getSeries(itemSeriesIndex);
			TimeSeries flagSeries = dataset.getSeries(1);

			int chan = Integer.parseInt(dataSeries.getRangeDescription());
			if(panelData[chan].componentPlot == 8)
			{
				return;
			}
			// The buttons are enabled only after all the checks have passed.
			applyEdit.setEnabled(true);
			undoEdit.setEnabled(true);
			Second minute = (Second)dataSeries.getTimePeriod(itemIndex);
			// The value is copied before series 0 is nulled; in the other order the flag would
			// receive null.
			flagSeries.update(minute, dataSeries.getValue(itemIndex));
			dataSeries.update(itemIndex, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return;
	}


	public void chartMouseMoved(ChartMouseEvent cme)
	{}


	/**
	 * Rebuilds from the stored data and settings, so it needs an earlier call to the two-argument
	 * update.
	 */
	public void update(Observable o, Object arg)
	{
		update(gdasData,settings);
	}


	/**
	 * Flags every series-0 item in the selection, across all panels, with notification off while
	 * changing. Delta F items and items already flagged are skipped. The buttons are enabled only
	 * if at least one item was flagged.
	 */
	public void selectionMade(SelectionEvent event)
	{
		boolean edited = false;
		TimeSeries dataSeries = null;
		TimeSeries flagSeries = null;

		if(!shapesSet)setShapes(); //set all dataseries to shape
		// flag every selected data point
		for(int i = 0; i < event.getXYItemList().size(); i++)
		{
			XYItemEntity entity = event.getXYItemList().get(i);
			int itemIndex = entity.getItem();
			int itemSeriesIndex = entity.getSeriesIndex();
			if(itemSeriesIndex>0)continue;  //can't flag flagged ones

			TimeSeriesCollection dataset = (TimeSeriesCollection)entity.getDataset();
			dataSeries = dataset.getSeries(itemSeriesIndex);
			flagSeries = dataset.getSeries(1);
			dataSeries.setNotify(false);
			flagSeries.setNotify(false);

			int chan = Integer.parseInt(dataSeries.getRangeDescription());
			if(panelData[chan].componentPlot == 8)
			{
				continue;
			}

			Second minute = (Second)dataSeries.getTimePeriod(itemIndex);
			flagSeries.update(minute, dataSeries.getValue(itemIndex));
			dataSeries.update(itemIndex, null);
			edited=true;  //to prevent unnecessary updates of applyEdits button
		}
		if(edited && dataSeries != null && flagSeries != null)
		{
			applyEdit.setEnabled(edited);
			undoEdit.setEnabled(edited);
		}
		// Every series turned off above, in any subplot and for Delta F points too, is turned back
		// on; setNotify redraws a series only when its setting changes
		for(int i = 0; i < event.getXYItemList().size(); i++)
		{
			TimeSeriesCollection dataset = (TimeSeriesCollection)event.getXYItemList().get(i).getDataset();
			dataset.getSeries(0).setNotify(true);
			dataset.getSeries(1).setNotify(true);
		}
		chartPanel.repaint();
	}


	//Gives the flagged series the same data point shape as the data series
	private void setShapes()
	{
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot)chartPanel.getChart().getPlot();
		for(int i = 0; i < plot.getSubplots().size(); i++)
		{
			XYPlot subplot = (XYPlot)plot.getSubplots().get(i);
			XYItemRenderer renderer = subplot.getRenderer();
			renderer.setSeriesShape(1, renderer.getSeriesShape(0));
		}
		shapesSet = true;
	}


	/**
	 * This is the tool tip generator for markers drawn on the screen to show traces.
	 */
	class MToolTipGenerator implements XYToolTipGenerator
	{


		public MToolTipGenerator()
		{
		}


		public String generateToolTip(XYDataset dataset, int series, int item)
		{
			// the times are shown in GMT, as set on domainFormat
			return "Magnitude: " + rangeFormat.format(dataset.getYValue(series, item)) + ", " +
				domainName + ": " + domainFormat.format(dataset.getXValue(series, item));
		}


	}

}
