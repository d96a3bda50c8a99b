package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.BaselineDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineAnalysisData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineFunctionFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.Discontinuity;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFileEntry;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.JChartPanelExt;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.LineSelectionData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.SelectionEvent;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.SelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.PlotEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.util.ShapeUtilities;

public class BaselinePlotPanel extends JPanel implements ActionListener,
		AxisChangeListener, ChartMouseListener, Observer, SelectionListener,
		XYToolTipGenerator {
	private final String domainName = "Time";
	private JChartPanelExt chartPanel;
	private CombinedDomainXYPlot combinedPlot;

	// Colours
	static final Color backColor = Color.white; // The background colour of
												// the pane
	static final Color foreColor = Color.black; // The colour of the axes
												// labels
	static final Color traceColor = Color.blue; // The colour of the traces
	static final Color linesColor = Color.red; // Colour of function lines
	static final Color axisColor = Color.lightGray; // Colour of the axes
	static final Color textColor = Color.darkGray;

	// Component definitions: Channel zero is the channel plotted at the top
	// of the plot panel
	static final int H = 0; // H Baseline
	static final int D = 1; // D Baseline
	static final int Z = 2; // Z Baseline
	static final int F = 3; // F Difference Baseline

	static final int BL_DATA_SERIES = 0;
	static final int BL_FLAG_SERIES = 1;

	private Vector<TimeSeriesCollection> BLDataSets; // baseline, flag and
														// function series per component
	private Vector<TimeSeriesCollection> HMDataSets; // temperature and
														// closing error series

	private Vector<XYPlot> plots; // Plots for each dataset, combined
											// to form combinedPlot
	private Vector<Boolean> showChartFlags; // Do we show the sub plot on the view?

	private OperatorSeries opNames;

	private GDASSettings settings; // The gdas settings file
	private DecimalFormat rangeFormat = new DecimalFormat("#,##0.0");
	private SimpleDateFormat domainFormat = new SimpleDateFormat(
			"dd-MM-yy, HH:mm");
	/**
	 * Series, axes and the tool tip date format all use this GMT zone, so plotted times are not
	 * shifted by the local zone.
	 */
	private TimeZone tz = TimeZone.getTimeZone("GMT+0");
	private JMenuItem addDiscMenuItem = new JMenuItem("Add Disc");
	private JMenu remDiscMenuItem = new JMenu("Remove Disc"); // Submenu of
																// chan
																// comp
																// names
	private int year = -1;
	private BaselineAnalysisData BLdata;
	private Cursor defaultCursor;
	private Shape circle = new Ellipse2D.Float(0, 0, 6, 6);
	private LineSelectionData selectionData;
	private boolean hideInvalidPoints = false;

	public BaselinePlotPanel() {
		setLayout(new BorderLayout());
		defaultCursor = getCursor();
	}

	/**
	 * Called using new data being given to the panel for the first time.
	 */
	public void update(BaselineAnalysisData BLdata, GDASSettings set) {
		this.settings = set;
		this.BLdata = BLdata;
		// The year comes from the file name and anchors the hourly and daily series; it is -1
		// until this method runs.
		this.year = GDASBaselineFile.getYear(BLdata.baselineFile.getFilename());
		this.BLDataSets = new Vector<TimeSeriesCollection>();
		this.HMDataSets = new Vector<TimeSeriesCollection>();
		this.plots = new Vector<XYPlot>();
		this.showChartFlags = new Vector<Boolean>();

		// This panel observes all three; update(Observable, Object) tells them apart.
		BLdata.functionFile.addObserver(this);
		BLdata.baselineFile.addObserver(this);
		BLdata.addObserver(this);

		this.domainFormat.setTimeZone(tz);
		this.selectionData = new LineSelectionData();
		// Reset before the series are built, so a new file always starts with the flag series
		// present.
		this.hideInvalidPoints = false;

		try {
			// Create the empty datasets
			for (int i = 0; i < 4; i++)
				BLDataSets.add(new TimeSeriesCollection(tz));
			for (int i = 0; i < 2; i++)
				HMDataSets.add(new TimeSeriesCollection(tz));

			// Add data to the plot: First baseline
			BLDataSets.get(0).addSeries(createBLDataSeries(BLdata.baselineFile, 0));
			BLDataSets.get(1).addSeries(createBLDataSeries(BLdata.baselineFile, 1));
			BLDataSets.get(2).addSeries(createBLDataSeries(BLdata.baselineFile, 2));
			BLDataSets.get(3).addSeries(createBLDataSeries(BLdata.baselineFile, 3));

			if (!hideInvalidPoints) {
				BLDataSets.get(0).addSeries(createBLFlagSeries(BLdata.baselineFile, 0));
				BLDataSets.get(1).addSeries(createBLFlagSeries(BLdata.baselineFile, 1));
				BLDataSets.get(2).addSeries(createBLFlagSeries(BLdata.baselineFile, 2));
				BLDataSets.get(3).addSeries(createBLFlagSeries(BLdata.baselineFile, 3));
			}
			// Must stay ahead of updateView, because each OperatorRenderer copies the operator
			// names when the charts are built.
			opNames = getOperatorNames(BLdata.baselineFile);

			// Add a function series to the plot for each function
			int hfuncs = BLdata.functionFile.getNumberOfFunctions(0);
			int dfuncs = BLdata.functionFile.getNumberOfFunctions(1);
			int zfuncs = BLdata.functionFile.getNumberOfFunctions(2);
			int ffuncs = BLdata.functionFile.getNumberOfFunctions(3);
			for (int i = 0; i < hfuncs; i++) {
				BLDataSets.get(0).addSeries(createFLDataSeries(BLdata.functionFile, 0, i));
			}
			for (int i = 0; i < dfuncs; i++) {
				BLDataSets.get(1).addSeries(createFLDataSeries(BLdata.functionFile, 1, i));
			}
			for (int i = 0; i < zfuncs; i++) {
				BLDataSets.get(2).addSeries(createFLDataSeries(BLdata.functionFile, 2, i));
			}
			for (int i = 0; i < ffuncs; i++) {
				BLDataSets.get(3).addSeries(createFLDataSeries(BLdata.functionFile, 3, i));
			}

			HMDataSets.get(0).addSeries(createHMDataSeries(BLdata.getTemperature(), "Temp"));
			HMDataSets.get(1).addSeries(createHMDataSeries(BLdata.getClosingError(), "CE"));

			updateView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHMVdata(File dataDir) {
		BLdata.setHMVData(dataDir);
	}

	/**************************************************************************
	 * 
	 * Data Manipulation methods. These methods deal with passing data to the
	 * plotting class in varying degrees of complexity
	 * 
	 **************************************************************************/
	private TimeSeries createHMDataSeries(float data[], String type) {
		TimeSeries seriesData = new TimeSeries(type, "Time", type);
		Calendar cal = Calendar.getInstance(tz);
		// One value per hour from 1 January 00:00 of the file's year in GMT. Element i lands at
		// hour i, so element 25 is 2 January 01:00.
		cal.set(year, 0, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Hour hour = new Hour(cal.getTime());

		for (int i = 0; i < data.length; i++) {
			// Values within 0.1 of MISSING_DATA are added as null, keeping the hourly slot but
			// leaving a gap in the line.
			if (Math.abs(data[i] - GDASData.MISSING_DATA) > 0.1) {
				seriesData.add(hour, data[i]);
			} else {
				seriesData.add(hour, null);
			}
			hour = (Hour) hour.next();
			// peg recalculates the new hour's bounds with a calendar in the same zone.
			hour.peg(cal);
		}
		return seriesData;
	}

	private TimeSeries createFLDataSeries(BaselineFunctionFile functions,
			int comp, int funcIndex) {
		String type = String.valueOf(comp);
		TimeSeries seriesData = new TimeSeries(type + "(F)", "Time", type);
		DateTime start = functions.getFunction(comp, funcIndex).getStartDate();
		DateTime finish = functions.getFunction(comp, funcIndex).getFinishDate();
		Calendar cal = Calendar.getInstance(tz);
		Calendar peg = Calendar.getInstance(tz);

		cal.set(year, 0, 1, 0, 0, 0); // January 1st 00:00:00
		// Calendar counts 1 January as day 1 here; the start is placed at start.getDayOfYear() +
		// 1.
		cal.set(Calendar.DAY_OF_YEAR, start.getDayOfYear() + 1);

		Day time = new Day(cal.getTime());
		float value = 0;
		DateTime date = new DateTime();
		// One point per day, from the start day up to but not including the finish day: start day
		// 10 and finish day 13 give three points.
		int days = finish.getDayOfYear() - start.getDayOfYear();
		for (int i = 0; i < days; i++) {
			// Get the adopted baseline for this day and add to dataset
			value = BaselineFunctionFile.NO_DATA_FLAG;
			date.setDate(cal);
			switch (comp) {
			case H:
				value = functions.getAdoptedBaseline(date, H);
				break;
			case D:
				value = functions.getAdoptedBaseline(date, D);
				break;
			case Z:
				value = functions.getAdoptedBaseline(date, Z);
				break;
			case F:
				value = functions.getAdoptedBaseline(date, F);
				break;
			}

			if (Math.abs(value - BaselineFunctionFile.NO_DATA_FLAG) < 0.1) {
				seriesData.add(time, null);
			} else {
				seriesData.add(time, value);
			}
			// cal and time advance together: cal supplies the date passed to getAdoptedBaseline,
			// and time is the plotted day.
			cal.add(Calendar.DAY_OF_YEAR, 1);
			time = (Day) time.next();
			time.peg(peg);
		}

		return seriesData;
	}

	/**
	 * Creates the series of valid baseline values for a component.
	 * 
	 * @param baselines
	 *            - The baseline file to read.
	 * @param comp
	 *            - The component to plot.
	 * @return The series of valid baselines.
	 */
	private TimeSeries createBLDataSeries(GDASBaselineFile baselines, int comp) {
		String type = String.valueOf(comp);
		TimeSeries seriesData = new TimeSeries(type + "(BL)", "Time", type);
		Vector<GDASBaselineFileEntry> entries = baselines.getEntries();
		double value = GDASBaselineFileEntry.MISSING_DATA;
		boolean valid = false;
		Calendar cal = Calendar.getInstance(tz);

		for (int i = 0; i < entries.size(); i++) {
			GDASBaselineFileEntry entry = entries.get(i);

			// Create a time and date object using the entry date
			cal.setTime(entry.getObDate());
			Second time = new Second(cal.getTime(), tz, Locale.ENGLISH);

			switch (comp) {
			case H: // H
				value = entry.getHBaseline();
				valid = entry.isHBaselineValid();
				break;

			case D: // D
				value = entry.getDBaseline();
				valid = entry.isDBaselineValid();
				break;

			case Z: // Z
				value = entry.getZBaseline();
				valid = entry.isZBaselineValid();
				break;

			case F: // F Diff
				value = entry.getSDBaseline();
				valid = entry.isSDBaselineValid();
				break;
			}

			// Every entry adds one item, null when missing or invalid, so a point's item number
			// matches the entry's position in the baseline file. The click and selection handlers
			// pass that number to setIsBaselineEntryValid, and the tool tip uses it to find the
			// operator. TimeSeries.add throws SeriesException when the second already holds an
			// item. The dialog is shown only for component 0 because the other three components
			// hit the same duplicate.
			try {
				if (Math.abs(value - GDASBaselineFileEntry.MISSING_DATA) < 0.1 || !valid) {
					seriesData.add(time, null);
				} else {
					seriesData.add(time, value);
				}
				// A duplicate entry exists in the baseline file for this second
			} catch (SeriesException se) {
				// Warn the user once (for the first component only)
				if (comp == 0)
					JOptionPane
							.showMessageDialog(this,
									"The baseline file contains a duplicate entry at\n   "
											+ time.toString()
											+ "\nDuplicate entries will not be plotted.",
									"Duplicate baseline entry",
									JOptionPane.WARNING_MESSAGE);
			}
		}

		return seriesData;
	}

	private TimeSeries createBLFlagSeries(GDASBaselineFile baselines, int comp) {
		String type = String.valueOf(comp);
		TimeSeries seriesData = new TimeSeries("Flag", "Time", type);
		Vector<GDASBaselineFileEntry> entries = baselines.getEntries();
		double value = GDASBaselineFileEntry.MISSING_DATA;
		boolean valid = false;
		Calendar cal = Calendar.getInstance(tz);

		for (int i = 0; i < entries.size(); i++) {
			GDASBaselineFileEntry entry = entries.get(i);

			// Create a time and date object using the entry date
			cal.setTime(entry.getObDate());
			Second time = new Second(cal.getTime(), tz, Locale.ENGLISH);

			switch (comp) {
			case H: // H
				value = entry.getHBaseline();
				valid = entry.isHBaselineValid();
				break;

			case D: // D
				value = entry.getDBaseline();
				valid = entry.isDBaselineValid();
				break;

			case Z: // Z
				value = entry.getZBaseline();
				valid = entry.isZBaselineValid();
				break;

			case F: // F Diff
				value = entry.getSDBaseline();
				valid = entry.isSDBaselineValid();
				break;
			}

			// The flag series is the complement of the data series: it holds a value only where
			// the baseline is present but marked invalid, and null otherwise, so the same item
			// numbering applies. Missing values appear in neither series.
			try {
				if ((Math.abs(value - GDASBaselineFileEntry.MISSING_DATA) > 0.1)
						&& !valid) {
					seriesData.add(time, value);
				} else {
					seriesData.add(time, null);
				}
			} catch (SeriesException se) {
				// Duplicate entries are skipped silently
			}
		}

		return seriesData;
	}

	/**
	 * Creates a time series chart for one baseline component dataset.
	 * 
	 * @param dataset
	 *            - The dataset to use.
	 */
	private JFreeChart createChart(XYDataset dataset, String yAxisLabel,
			Color seriesColor) {
		// Create the chart using the dataset
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, // chart
																	// title
				"Time", // domain axis label
				yAxisLabel, // range axis label
				dataset, // data
				false, // include legend
				true, // tooltips
				false // urls
				);

		// Now change the chart appearance
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.lightGray);

		// Add an axis change listener to allow automatic redrawing of the chart
		// annotations when range changes
		plot.getRangeAxis().addChangeListener(this);
		plot.getDomainAxis().addChangeListener(this);

		// Set the time zone for the domain axis
		DateAxis daxis = (DateAxis) plot.getDomainAxis();
		daxis.setTimeZone(new SimpleTimeZone(0, "GMT"));

		// Set the number format (decimal notation for y axis)
		NumberAxis rangeaxis = ((NumberAxis) plot.getRangeAxis());
		rangeaxis.setAutoRangeIncludesZero(false);
		rangeaxis.setNumberFormatOverride(new DecimalFormat("#,##0.0"));

		// Create and plot the series
		OperatorRenderer renderer = new OperatorRenderer();
		renderer.setBaseToolTipGenerator(this);
		plot.setRenderer(renderer);

		// format the function data to plot red lines with no markers
		for (int i = 2; i < dataset.getSeriesCount(); i++) {
			renderer.setSeriesPaint(i, linesColor);
			renderer.setSeriesShapesVisible(i, false);
			renderer.setSeriesLinesVisible(i, true);
		}

		// Format the real baseline to plot hollow circles in the series colour with no joining lines
		renderer.setSeriesShapesVisible(0, true);
		renderer.setSeriesShapesFilled(0, false);
		renderer.setSeriesLinesVisible(0, false);
		renderer.setSeriesPaint(0, seriesColor);
		renderer.setSeriesShape(0, circle);
		
		// Set the flag (flaged baselines) series to red
		renderer.setSeriesPaint(1, Color.RED);
		renderer.setSeriesShapesVisible(1, true);
		renderer.setSeriesShapesFilled(1, false);
		renderer.setSeriesLinesVisible(1, false);
		renderer.setSeriesShape(1, circle); 

		return chart;
	}

	private JFreeChart createHMChart(XYDataset dataset, String yAxisLabel,
			Color seriesColor) {
		// Create the chart using the dataset
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, // chart
																	// title
				"Time", // domain axis label
				yAxisLabel, // range axis label
				dataset, // data
				false, // include legend
				true, // tooltips
				false // urls
				);

		// Now change the chart appearance
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.lightGray);

		// Add an axis change listener to allow automatic redrawing of the chart
		// annotations when range changes
		plot.getRangeAxis().addChangeListener(this);
		plot.getDomainAxis().addChangeListener(this);

		// Set the time zone for the domain axis
		DateAxis daxis = (DateAxis) plot.getDomainAxis();
		daxis.setTimeZone(new SimpleTimeZone(0, "GMT"));

		// Set the number format (decimal notation for y axis)
		NumberAxis rangeaxis = ((NumberAxis) plot.getRangeAxis());
		rangeaxis.setAutoRangeIncludesZero(false);
		rangeaxis.setNumberFormatOverride(new DecimalFormat("#,##0.0"));

		// Create and plot the series
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setBaseToolTipGenerator(this);
		plot.setRenderer(renderer);

		renderer.setSeriesPaint(0, Color.RED);
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesLinesVisible(0, true);

		return chart;
	}

	/**
	 * Resets the line colour and format of the function series of a channel,
	 * so that any selection highlighting is cleared.
	 * 
	 * NB: This is called from update(obs, obj) when functions are added or
	 * removed
	 * 
	 * @param chan
	 *            : The channel to update function format for
	 */
	private void updateFLRendererInfo(int chan) {
		// get reference to the renderer
		XYPlot plot = plots.get(chan);
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
				.getRenderer();

		// Format the function data
		// Starts at 2 to leave the data and flag series formatting alone.
		for (int i = 2; i < BLDataSets.get(chan).getSeriesCount(); i++) {
			renderer.setSeriesPaint(i, linesColor);
			renderer.setSeriesShapesVisible(i, false);
			renderer.setSeriesLinesVisible(i, true);
		}
	}

	/**
	 * Adds discontinuity markers to the plot for each discontinuity in the data.
	 * Removes the previous discontinuity markers.
	 * 
	 * @param plot
	 *            - The XYPlot to plot the discontinuities on.
	 * @param chan
	 *            : The component to add discontinuities for.
	 */
	@SuppressWarnings("deprecation")
	private void addDiscontinuityMarkers(XYPlot plot, int chan) {
		// Without a function list the previous markers are left as they are, because this check
		// comes before the clearing.
		if (BLdata.functionFile.getFunctions(chan) == null) return;
		
		// Remove any markers that exist
		plot.clearDomainMarkers();

		// Add a new marker for each discontinuity.
		for (int i = 0; i < BLdata.functionFile.getFunctions(chan).size(); i++) {
			// Each function's finish date is drawn as a vertical marker at that time.
			long discTime = BLdata.functionFile
					.getFunctions(chan).get(i).getFinishDate().getDate()
					.getTime();
			plot.addDomainMarker(new ValueMarker(discTime));
		}
	}

	/**
	 * Rebuilds the combined plot from the current datasets and places it in
	 * this panel.
	 */
	private void updateView() {
		// Remove the current components, and the subplots and flags of any earlier view
		removeAll();
		plots.clear();
		showChartFlags.clear();

		// Combine the subplots of the individual dataset plots to one plot.
		// Give the combined plot a
		// date axis.
		DateAxis combinedAxes_x = new DateAxis(null, tz, Locale.ENGLISH);
		combinedPlot = new CombinedDomainXYPlot(combinedAxes_x);
		combinedPlot.getDomainAxis().setLowerMargin(0); // Eliminate left
														// space
		combinedPlot.getDomainAxis().setUpperMargin(0); // Eliminate right
														// space

		// Create the plots for each component, and add them to the
		// CombinedDomainXYPlot.
		for (int chan = 0; chan < BLDataSets.size(); chan++) {
			JFreeChart chart = createChart(BLDataSets.get(chan), null,//
					traceColor);
			Range yRange = (chart.getXYPlot().getRangeAxis().getRange());
			Range xRange = (chart.getXYPlot().getDomainAxis().getRange());
			// The label shows the visible y span with one decimal place: a span of 1234.56 shows
			// as "1,234.6".
			String dataRange = rangeFormat.format(yRange.getLength());
			String label = getAxisTitle(chan) + dataRange;
			chart.getXYPlot().addAnnotation(
					getRangeAxisLabels(xRange, yRange, label));

			addDiscontinuityMarkers(chart.getXYPlot(), chan);
			// Baseline subplots are added first, so plots 0 to 3 are H, D, Z and F, and 4 and 5
			// are temperature and closing error. setChartIsVisible and the click handlers index
			// plots this way.
			combinedPlot.add(chart.getXYPlot(), 1); // Add the subplots to
													// the combined
			// plot
			combinedPlot.setGap(0);
			plots.add(chart.getXYPlot());
			showChartFlags.add(new Boolean(true));
		}

		for (int plot = 0; plot < HMDataSets.size(); plot++) {
			JFreeChart chart = createHMChart(HMDataSets.get(plot), null,//
					traceColor);
			Range yRange = (chart.getXYPlot().getRangeAxis().getRange());
			Range xRange = (chart.getXYPlot().getDomainAxis().getRange());
			String dataRange = rangeFormat.format(yRange.getLength());
			// Titles 4 and 5 are the temperature and closing-error titles.
			String label = getAxisTitle(plot + 4) + dataRange;
			chart.getXYPlot().addAnnotation(
					getRangeAxisLabels(xRange, yRange, label));
			combinedPlot.add(chart.getXYPlot(), 1); // Add the subplots to
													// the combined
			combinedPlot.setGap(0);
			plots.add(chart.getXYPlot());
			showChartFlags.add(new Boolean(true));
		}

		// The shared time axis replaces each subplot's own, so its changes redraw the labels too
		combinedAxes_x.addChangeListener(this);

		// Add the combined plot to the main chart, without a legend
		String titleDate = "Year: " + String.valueOf(this.year);
		JFreeChart mainchart = new JFreeChart(titleDate + "  ", combinedPlot);
		// Set the mainchart title, and reduce its font size.
		mainchart.getTitle().setFont(new Font("Monospaced", Font.PLAIN, 12));
		mainchart.getTitle().setHorizontalAlignment(HorizontalAlignment.RIGHT);
		mainchart.removeLegend();

		// Put the main plot into a chart panel.
		chartPanel = new JChartPanelExt(mainchart);
		chartPanel.addChartMouseListener(this);
		chartPanel.addSelectionListener(this); // Add this as a selection
												// listener
		updatePopupMenu();

		// add the chart to the top level panel
		add(chartPanel, BorderLayout.CENTER); // Plot centered
	}

	/**
	 * Changes whether the plot with chart index, plotIndex is visible or not.
	 * Regnerates the view with the newly visible graphs.
	 * 
	 * @param plotIndex
	 *            - The index of the plot to change visibility of.
	 * @param isVisible
	 *            - whether to make the plot visible or not.
	 */
	public void setChartIsVisible(int plotIndex, boolean isVisible) {
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chartPanel
				.getChart().getPlot();

		if (isVisible == true) {
			showChartFlags.set(plotIndex, isVisible);
		}

		if (isVisible == false) {
			showChartFlags.set(plotIndex, isVisible);
		}

		// All subplots are removed and the visible ones re-added in index order, so the stacking
		// order stays the same whatever is toggled.
		for (int i = 0; i < showChartFlags.size(); i++) {
			plot.remove(plots.get(i));
		}

		for (int i = 0; i < showChartFlags.size(); i++) {
			if (showChartFlags.get(i) == true)
				plot.add(plots.get(i));
		}
		// Redraws the range labels and markers of the subplots now shown.
		axisChanged(null);
	}

	/**
	 * Creates the text annotation showing the axis label and data range,
	 * placed near the top left of the plot.
	 * 
	 * @param xRange
	 *            The range to use for the domain value
	 * @param yRange
	 *            The range to use for the range value
	 */
	private XYTextAnnotation getRangeAxisLabels(Range xRange, Range yRange,
			String axisLabel) {

		// Places the label 15% in from the left and 8% down from the top of the visible ranges: x
		// 0..100 and y 20..70 give (15, 66).
		double xLocation = xRange.getLowerBound() + (xRange.getLength() * 0.15);
		double yLocation = yRange.getUpperBound() - (yRange.getLength() * 0.08);
		XYTextAnnotation text = new XYTextAnnotation(axisLabel, xLocation,
				yLocation);
		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		return text;
	}

	/**
	 * Returns an axis title for the channel given
	 */
	private String getAxisTitle(int chan) {
		// Every title is padded to 30 characters. axisChanged keeps the first 29 and appends the
		// current range length, so a new title must be at least 29 characters long, with the range
		// figure starting at or after character 29.
		switch (chan) {
		case 0:
			return "Horizontal Component (nT)     ";
		case 1:
			return "Declination (minutes)         ";
		case 2:
			return "Vertical Component (nT)       ";
		case 3:
			return "F Site Difference (nT)        ";
		case 4:
			return "Temperature (deg. C)          ";
		case 5:
			return "Closing Error (nT)            ";
		default:
			return "";
		}
	}

	/**
	 * This methods handles action events for this panel
	 * 
	 * @param e
	 *            : The action event
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("reset")) {
			updateView();

		}
		if (e.getSource() == addDiscMenuItem) {
			// Add a new discontinuity to the components chosen in the dialog
			addDiscontinuity();
			axisChanged(null);
		}

		if (e.getActionCommand().startsWith("DISC:")) {
			// Remove a discontinuity.
			int chan = Integer.valueOf(e.getActionCommand().substring(5, 6));
			int index = Integer.valueOf(e.getActionCommand().substring(6));

			BLdata.functionFile.removeDiscontinuity(chan, index);
			axisChanged(null);
		}
	}

	/**
	 * The axis of the plot has changed. The y axis label should be redrawn and
	 * updated for each plot.
	 */
	public void axisChanged(AxisChangeEvent ace) {
		// The subplot's index in plots, not its position among those shown, is the component for
		// the discontinuity markers. The temperature and closing-error plots come after the four
		// baseline plots and have no function list, so addDiscontinuityMarkers returns early for
		// them.
		for (int count = 0; count < combinedPlot.getSubplots().size(); count++) {
			XYPlot subplot = (XYPlot) combinedPlot.getSubplots().get(count);
			String axisTitle = ((XYTextAnnotation) subplot.getAnnotations()
					.get(0)).getText();
			// Drops the old range figure appended after the padded title. The title annotation
			// must be at index 0 of the subplot's annotations; it is rebuilt each time an axis
			// changes.
			axisTitle = axisTitle.substring(0, 29);

			Range newXRange = subplot.getDomainAxis().getRange();
			Range yRange = subplot.getRangeAxis().getRange();
			subplot.clearAnnotations(); // Remove the current annotations

			String dataRange = rangeFormat.format(yRange.getLength());
			String label = axisTitle + dataRange;

			// Create a new annotation and replace the old one.
			XYTextAnnotation annotation = getRangeAxisLabels(newXRange, yRange,
					label);
			subplot.addAnnotation(annotation);
			addDiscontinuityMarkers(subplot, plots.indexOf(subplot)); // Re-add the
														// discontinuity
														// markers
		}
	}

	/**
	 * This is an implementation of the Observer interface method for the
	 * function file, the baseline file and the baseline analysis data.
	 * Updates the views when their data changes. Observers are added in
	 * update(BaselineAnalysisData, GDASSettings) above.
	 */
	public void update(Observable o, Object arg) {
		if (arg == null)
			return;

		// arg is an int array whose first element is the component; -1 means no component. For
		// notifications from BLdata, 4 means closing error only and 45 means both closing error
		// and temperature.
		int[] args = (int[]) arg;
		int chan = args[0];
		// Plot notification is held off during the rebuild so the chart redraws once, when it is
		// turned back on below.
		chartPanel.getChart().getPlot().setNotify(false); // Turn off notify

		// Check what is being updated. Either baseline data, or the function
		// file.
		if (o.equals(BLdata.functionFile) && chan != -1) {

			// Remove all the function entries of the channel being updated in
			// reverse
			int funcSeries = BLDataSets.get(chan).getSeriesCount() - 2;
			// Removes from the end so that the data series (0) and flag series (1) keep their
			// positions. funcSeries is the number of function series currently at positions 2 and
			// above.
			for (int i = 0; i < funcSeries; i++) {
				int lastIndex = BLDataSets.get(chan).getSeriesCount() - 1;
				BLDataSets.get(chan).getSeries(lastIndex).setNotify(false);
				BLDataSets.get(chan).removeSeries(lastIndex);
			}

			int funcs = BLdata.functionFile.getNumberOfFunctions(chan);
			for (int i = 0; i < funcs; i++) {
				// Create, populate and add the new series
				TimeSeries ts = createFLDataSeries(BLdata.functionFile,
						chan, i);
				BLDataSets.get(chan).addSeries(ts);

				// Turn off update notification for the new series
				ts.setNotify(false);
			}

			// Update the function series renderer properties.
			updateFLRendererInfo(chan);
			updatePopupMenu();
			selectionData.setSelectedFuncIndex(chan, -1);

			chartPanel.restoreAutoBounds();
		}

		if (o.equals(BLdata.baselineFile) && chan != -1) {
			// Clear old data from both series
			BLDataSets.get(chan).getSeries(BL_FLAG_SERIES).clear();
			BLDataSets.get(chan).getSeries(BL_DATA_SERIES).clear();

			// Add new data to the user series from the dataFile
			if (!hideInvalidPoints) {
				// Add the flag series
				TimeSeries ts1 = createBLFlagSeries(BLdata.baselineFile, chan);
				BLDataSets.get(chan).getSeries(BL_FLAG_SERIES).setNotify(false);
				BLDataSets.get(chan).getSeries(BL_FLAG_SERIES).addAndOrUpdate(ts1);
				BLDataSets.get(chan).getSeries(BL_FLAG_SERIES).setNotify(true);	
			}
			TimeSeries ts2 = createBLDataSeries(BLdata.baselineFile, chan);
			BLDataSets.get(chan).getSeries(BL_DATA_SERIES).setNotify(false);
			BLDataSets.get(chan).getSeries(BL_DATA_SERIES).addAndOrUpdate(ts2);
			BLDataSets.get(chan).getSeries(BL_DATA_SERIES).setNotify(true);	
		}

		if (o.equals(BLdata)) {
			if (chan == 4) { // Closing error data updated
				TimeSeries ts = createHMDataSeries(BLdata.getClosingError(),
						"CE");
				HMDataSets.get(1).getSeries(0).setNotify(false);
				HMDataSets.get(1).getSeries(0).addAndOrUpdate(ts);
				HMDataSets.get(1).getSeries(0).setNotify(true);
			}

			if (chan == 45) { // closing and temperature data added
				TimeSeries tsce = createHMDataSeries(
						BLdata.getClosingError(), "CE");
				TimeSeries tstm = createHMDataSeries(BLdata.getTemperature(),
						"Temp");
				HMDataSets.get(0).getSeries(0).setNotify(false);
				HMDataSets.get(1).getSeries(0).setNotify(false);
				HMDataSets.get(0).getSeries(0).addAndOrUpdate(tstm);
				HMDataSets.get(1).getSeries(0).addAndOrUpdate(tsce);
				HMDataSets.get(0).getSeries(0).setNotify(true);
				HMDataSets.get(1).getSeries(0).setNotify(true);
			}
		}

		chartPanel.getChart().getPlot().setNotify(true); // Turn on
															// notify

		axisChanged(null);
	}

	/**
	 * Returns the date of the mouse click. Outside the plot area it is the date
	 * the time axis gives for that point; it is never null.
	 */
	public Calendar getMouseClickDate() {
		return chartPanel.getMouseClickDate();
	}

	/**
	 * ChartMouseClicked - Implementation of the ChartMouseListener interface
	 * method. A click on a baseline point toggles its state between valid and
	 * invalid. A click on a function line or the plot selects or deselects
	 * the function at the clicked date.
	 */
	public void chartMouseClicked(ChartMouseEvent cme) {
		boolean functionClicked = false;
		int itemIndex = -1;
		int itemSeriesIndex = -1;
		int chan = -1;
		XYLineAndShapeRenderer renderer = null;

		try {
			// Check if a data item is the trigger for the event
			if (XYItemEntity.class.isInstance(cme.getEntity())) {

				XYItemEntity entity = (XYItemEntity) cme.getEntity();
				TimeSeriesCollection dataset = (TimeSeriesCollection) entity
						.getDataset();
				itemIndex = entity.getItem();
				itemSeriesIndex = entity.getSeriesIndex();
				// The temperature and closing-error datasets are not in BLDataSets, so clicks on
				// them return here.
				chan = BLDataSets.indexOf(dataset);

				// If the selection was not one of the baseline plots this
				// index will be -1: just return
				if (chan == -1)
					return;

				// Determine if this was over a function entry
				if (itemSeriesIndex > 1) {
					// Series above 1 are function lines; 0 is the data series and 1 the flag
					// series.
					functionClicked = true;
				} else {

					// A valid baseline point becomes invalid, a flagged one
					// becomes valid
					if (itemSeriesIndex == 0) {
						// Clicking a valid point (series 0) marks the entry invalid; clicking a
						// flagged point (series 1) marks it valid. The item number is the entry
						// position.
						setCursor(new Cursor(Cursor.WAIT_CURSOR));
						BLdata.baselineFile.setIsBaselineEntryValid(chan,
								itemIndex, false);
					}
					if (itemSeriesIndex == 1) {
						setCursor(new Cursor(Cursor.WAIT_CURSOR));
						BLdata.baselineFile.setIsBaselineEntryValid(chan,
								itemIndex, true);
					}
				}
			}
			// Check here what type of entity the user clicked on.
			if (functionClicked == true) {

				renderer = (XYLineAndShapeRenderer) plots.get(chan)
						.getRenderer();
			}

			// Check the chart was the trigger for the event
			if (PlotEntity.class.isInstance(cme.getEntity())) {

				// The user clicked on the chart
				PlotEntity entity = (PlotEntity) cme.getEntity();
				XYPlot plot = (XYPlot) entity.getPlot();
				renderer = (XYLineAndShapeRenderer) plot.getRenderer();
				// For a click on the plot area, the component is the plot's position in plots.
				chan = plots.indexOf(plot);
			}

			// Only baseline component plots have selectable functions
			if (renderer != null && chan > -1 && chan < 4) {

				// get the clicked date and the function and set selected where
				// appropriate.
				DateTime clickDate = new DateTime();
				clickDate.setDate(getMouseClickDate());
				// Selects the function covering the clicked date, whether the click was on a line
				// or on empty plot area.
				int funcIndex = BLdata.functionFile.getFunctionIndex(chan,
						clickDate);

				// reset the old selected function colour property
				updateFLRendererInfo(chan);

				// Set the selected series index to be the clicked series (if not
				// already selected, else set
				// index to -1)
				int currentIndex = selectionData.getSelectedFunctionIndex(chan);
				// Clicking the already selected function deselects it. A different function is
				// highlighted in blue after all lines were reset to red just above.
				if (currentIndex != funcIndex) {
					// Function series start at position 2 in the dataset, after the data and flag
					// series, so function n is series n + 2.
					renderer.setSeriesPaint(funcIndex + 2, Color.blue);
					selectionData.setSelectedFuncIndex(chan, funcIndex);
				} else {
					selectionData.setSelectedFuncIndex(chan, -1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} // End of try/catch

		// Reset the cursor.
		setCursor(defaultCursor);
		axisChanged(null);
	}

	/**
	 * Sets whether invalid points are ignored or not
	 */
	public void setIgnoreInvalid(boolean choice) {
		hideInvalidPoints = choice;
		// The second element is not read by update(Observable, Object). Each call rebuilds one
		// component's data and flag series under the new setting.
		update(BLdata.baselineFile, new int[] { 0, -1 });
		update(BLdata.baselineFile, new int[] { 1, -1 });
		update(BLdata.baselineFile, new int[] { 2, -1 });
		update(BLdata.baselineFile, new int[] { 3, -1 });
	}

	/**
	 * Respond to the user selecting a line with the cursor. Flips the status of
	 * the selected observations.
	 */
	public void selectionMade(SelectionEvent event) {
		int itemIndex = -1;
		int itemSeriesIndex = -1;
		int chan = -1;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Baseline file notification is held off while many points change, then re-enabled after
		// the loop.
		BLdata.baselineFile.setIsNotify(false);

		for (int i = 0; i < event.getXYItemList().size(); i++) {
			XYItemEntity entity = event.getXYItemList().get(i);
			itemIndex = entity.getItem();
			itemSeriesIndex = entity.getSeriesIndex();
			TimeSeriesCollection dataset = (TimeSeriesCollection) entity
					.getDataset();
			// An item from a non-baseline plot ends the loop; any items after it are not
			// processed.
			chan = BLDataSets.indexOf(dataset);

			// If the selection was not one of the baseline plots this index
			// will be -1: stop processing
			if (chan == -1)
				break;

			// Flip the validity of the selected point.
			if (itemSeriesIndex == 1) {
				BLdata.baselineFile.setIsBaselineEntryValid(chan, itemIndex,
						true);
			}
			if (itemSeriesIndex == 0) {
				BLdata.baselineFile.setIsBaselineEntryValid(chan, itemIndex,
						false);
			}
		}

		// Re-enable notification and reset the cursor.
		BLdata.baselineFile.setIsNotify(true);
		setCursor(defaultCursor);
		axisChanged(null);
		repaint();
	}

	/**
	 * Generates a tool tip given a dataset
	 */
	public String generateToolTip(XYDataset dataset, int series, int item) {
		// The item number is used as a baseline entry position to find the operator; an item
		// beyond the entry count gives an empty name.
		return "Magnitude: " + rangeFormat.format(dataset.getYValue(series, item)) + " " + domainName
						+ ": " + domainFormat.format(dataset.getXValue(series, item)) + " Operator: " + opNames.getName(item);
	}

	// Functions
	/**
	 * Displays a new DiscontinuityDialog to the user. If the dialog returns a
	 * discontinuity, it is added to each component it applies to. Otherwise
	 * no action is taken.
	 */
	private void addDiscontinuity() {
		DateTime date = new DateTime();
		Calendar cal = Calendar.getInstance(tz);
		String logger = BLdata.getLoggerName();
		cal.clear();
		// The dialog starts at the date last clicked in the chart.
		cal.setTime(chartPanel.getMouseClickDate().getTime());

		// create a new dialog
		DiscontinuityDialog disDialog = new DiscontinuityDialog(null, logger, cal.getTime());
		disDialog.setLocationRelativeTo(this);

		// Show dialog and get result
		disDialog.setVisible(true);

		Discontinuity disc = disDialog.getDiscontinuity();
		// If a discontinuity is created then add it, otherwise don't do
		// anything
		if (disc != null) {
			// Create the discontinuity and add it to the data
			date.setDate(disc.getDate());
			if (disc.isInH()) {
				BLdata.functionFile.addDiscontinuity(H, date);
			}
			if (disc.isInD()) {
				BLdata.functionFile.addDiscontinuity(D, date);
			}
			if (disc.isInZ()) {
				BLdata.functionFile.addDiscontinuity(Z, date);
			}
			if (disc.isInSD()) {
				BLdata.functionFile.addDiscontinuity(F, date);
			}
		}

	}

	private void updatePopupMenu() {
		if (addDiscMenuItem != null && remDiscMenuItem != null) {
			chartPanel.getPopupMenu().remove(addDiscMenuItem);
			chartPanel.getPopupMenu().remove(remDiscMenuItem);
		}

		addDiscMenuItem = new JMenuItem("Add Discontinuity");
		remDiscMenuItem = new JMenu("Remove Discontinuity");

		addDiscMenuItem.addActionListener(this);
		remDiscMenuItem.addActionListener(this);

		// Add a menu item for each discontinuity (by component). Use the day of
		// year and time of
		// discontinuity for the item name
		for (int chan = 0; chan < 4; chan++) {

			// The last function's finish date is not listed, so n functions give n - 1 menu items.
			// The index sent in the command is i + 1.
			int discs = BLdata.functionFile.getFunctions(chan).size() - 1;
			JMenu compMenu = new JMenu(getChanName(chan));
			JMenuItem[] discItems = new JMenuItem[discs];
			remDiscMenuItem.add(compMenu);

			for (int i = 0; i < discs; i++) {
				// The command is "DISC:" followed by a one-digit component and the index;
				// actionPerformed relies on the component being a single digit. For example,
				// component 2, item 0 gives "DISC:21".
				String command = "DISC:" + String.valueOf(chan) + String.valueOf(i + 1);

				DateTime date = BLdata.functionFile.getFunction(chan, i).getFinishDate();
				
				
				String time = date.getDateString() + " " + date.getTimeStringMinutes();

				// Print the discontinuities in order. The function index is one
				// less than list index so add +1.
				discItems[i] = new JMenuItem(time + " (" + date.getDayOfYear() + ")");
				discItems[i].setActionCommand(command);
				discItems[i].addActionListener(this);
				compMenu.add(discItems[i]);
			}
		}

		// Re-add the remove disc menu and construct the main menu
		chartPanel.getPopupMenu().add(remDiscMenuItem);
		chartPanel.getPopupMenu().add(addDiscMenuItem);
	}

	public void chartMouseMoved(ChartMouseEvent cme) {
	}

	/**
	 * Returns a name describing the data component
	 * 
	 * @param chan
	 *            : The component of the data
	 * @return : A string describing the component
	 */
	private String getChanName(int chan) {
		switch (chan) {
		case H:
			return "Horizontal";
		case D:
			return "Declinaton";
		case Z:
			return "Vertical";
		case F:
			return "F Site Diff";
		}
		return "";
	}

	/**
	 * Returns the current object containing the selection data
	 * 
	 * @return : The current selection data object
	 */
	public LineSelectionData getSelectionData() {
		return selectionData;
	}

	/**
	 * Returns an OperatorSeries object containing the operator names
	 */
	private OperatorSeries getOperatorNames(GDASBaselineFile baselines) {
		// One name per entry in file order, so name n belongs to entry n and to item n of the data
		// and flag series.
		OperatorSeries opSeries = new OperatorSeries();
		Vector<GDASBaselineFileEntry> entries = baselines.getEntries();
		for (int i = 0; i < entries.size(); i++) {
			GDASBaselineFileEntry entry = entries.get(i);

			opSeries.add(entry.getObserver());
		}
		return opSeries;
	}

	/**
	 * Operator names kept in baseline entry order, one per entry. getName returns an empty string
	 * past the end.
	 */
	private class OperatorSeries {

		ArrayList<String> opNames = new ArrayList<String>();

		OperatorSeries() {
		};

		public void add(String name) {
			opNames.add(name);
		}

		public int size() {
			return opNames.size();
		}

		public String getName(int n) {
			if (n < opNames.size()) {
				return opNames.get(n);
			} else
				return "";
		}
	}

	/**************************************************************************
	 * 
	 * 
	 * The private class which searches through the OperatorSeries.
	 * Automatically assigns different shapes to different surveyors.
	 * 
	 * 
	 **************************************************************************/
	private class OperatorRenderer extends XYLineAndShapeRenderer {

		ArrayList<String> names;
		private Shape circle = new Ellipse2D.Float(0, 0, 6, 6);
		private Shape uptriangle = ShapeUtilities.createUpTriangle(3);
		private Shape downtriangle = ShapeUtilities.createDownTriangle(3);
		private Shape cross = ShapeUtilities.createDiagonalCross(3, 3);
		private Shape diamond = ShapeUtilities.createDiamond(4);
		private Shape square = new Rectangle2D.Float(0, 0, 3, 3);

		/**
		 * Builds the list of distinct operator names in first-seen order; a name's position in
		 * this list picks its shape and colour. It reads opNames, so getOperatorNames must have
		 * run before any chart is created, as update(BaselineAnalysisData, GDASSettings) does
		 * before updateView.
		 */
		OperatorRenderer() {
			names = new ArrayList<String>();
			// Put all the operator names into an array
			for (int i = 0; i < opNames.size(); i++) {
				String name = opNames.getName(i); // get the operator name
				boolean isIn = false; // is it already in the list?
				for (int j = 0; j < names.size(); j++) {
					if (names.get(j).contentEquals(name)) {
						isIn = true;
					}
				}
				if (!isIn) {
					names.add(name);
				}
			}
		}

		/**
		 * Names in the list are unique, so there is at most one match; the result is -1 when the
		 * name was not seen at construction.
		 */
		private int getIndex(String name) {
			int index = -1;
			for (int i = 0; i < names.size(); i++) {
				if (name.contentEquals(names.get(i))) {
					index = i;
				}
			}
			return index;
		}

		/**
		 * Only the data and flag series get operator shapes; other series use the normal series
		 * shape, so the circle set for series 0 and 1 in createChart is replaced here. Shapes
		 * cycle every five operators: circle, up triangle, down triangle, diamond, square, then
		 * circle again for the sixth. A name not in the list (index -1) gets the square.
		 */
		public Shape getItemShape(int row, int readingNumber) {
			if (row == 0 || row == 1)
				;
			else
				return super.getItemShape(row, readingNumber);

			String name = opNames.getName(readingNumber);
			int index = getIndex(name);
			Shape shape = square;
			switch ((index + 1) % 5) {
			case 0:
				shape = square;
				break;
			case 1:
				shape = circle;
				break;
			case 2:
				shape = uptriangle;
				break;
			case 3:
				shape = downtriangle;
				break;
			case 4:
				shape = diamond;
				break;
			}
			return shape;
		}

		/**
		 * Only the data series (row 0) is coloured by operator, cycling every four: blue, dark
		 * gray, black, gray. A name not in the list gets gray.
		 */
		public Paint getItemPaint(int row, int readingNumber) {
			// If this was not the baseline series return super
			if (row != 0)
				return super.getItemPaint(row, readingNumber);
			// If it was the baseline value get the operator

			String name = opNames.getName(readingNumber);
			int index = getIndex(name);

			switch ((index + 1) % 4) {
			case 0:
				return Color.GRAY;
			case 1:
				return Color.BLUE;
			case 2:
				return Color.DARK_GRAY;
			case 3:
				return Color.BLACK;
			}

			return Color.BLUE;
		}
	}

}
