package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.BaselineDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineAnalysisData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFileEntry;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.JChartPanelExt;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.SelectionEvent;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.SelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;

/**
 * 
 * Plots the collimation vector components for a whole year of baseline data.
 * 
 *
 */
public class CollimationPlotPanel 
extends JPanel
implements 
ActionListener,
AxisChangeListener,
ChartMouseListener,
Observer,
SelectionListener
{

	private final String domainName = "Time";
	
	/** Combined domain plot */
	private JChartPanelExt chartPanel;
	private CombinedDomainXYPlot combinedPlot;

	/** Standard colours */
	final static Color backColor = Color.white;
	final static Color foreColor = Color.black;
	final static Color dataColor = Color.blue;
	final static Color flagColor = Color.red;
	final static Color axisColor = Color.lightGray;
	final static Color textColor = Color.darkGray;
	
	/** Indices for collimation vector components */
	final static int DEC_DELTA = 0;
	final static int DEC_EPSILON = 1;
	final static int DEC_Z0 = 2;
	
	final static int INC_EPSILON = 3;
	final static int INC_Z0 = 4;

	/** Series indices */
	final static int COLL_DATA_SERIES = 0;
	final static int COLL_FLAG_SERIES = 1;
	
	/** Baseline data series collections (one collection per vector component) */
	private Vector<TimeSeriesCollection> CollimationDataSets;

	/** Charts generated from series collections */
	private Vector<JFreeChart> charts;
	
	/** Flags set by user to hide or show the charts */
	private Vector<Boolean> showChartFlags;	
	
	/** User settings */
	private GDASSettings settings;
	
	/** Number formats */
	private DecimalFormat rangeFormat = new DecimalFormat("#,##0.000");
	private SimpleDateFormat domainFormat = new SimpleDateFormat("dd-MM-yy, HH:mm");
	
	private TimeZone tz = TimeZone.getTimeZone("GMT+0");
	
	/** Shape of markers for data */
	private Shape square = new Rectangle2D.Float(0, 0, 6f, 6f);
	
	/** Year of series */
	private int year = -1;
	
	/** Data for the plots */
	private BaselineAnalysisData BLdata;
	
	/** Default mouse cursor. */
	private Cursor defaultCursor = getCursor();
	
	
	public CollimationPlotPanel() 
	{
		setLayout(new BorderLayout());
	}

	/**
	 * Builds the series for each collimation vector component from the given
	 * baseline data and creates the view.
	 */
	public void update(final BaselineAnalysisData BLdata, final GDASSettings set)
	{
		settings = set;
		this.BLdata = BLdata;
		
		year = GDASBaselineFile.getYear(BLdata.baselineFile.getFilename());
				
		CollimationDataSets = new Vector<TimeSeriesCollection>();
		charts = new Vector<JFreeChart>();
		showChartFlags = new Vector<Boolean>();

		/** Add us as an observer to all observable objects */
		this.BLdata.functionFile.addObserver(this);
		this.BLdata.baselineFile.addObserver(this);
		this.BLdata.addObserver(this);

		// Formats tooltip times in the same zone as the series periods, so a tooltip shows the
		// time the point is plotted at.
		domainFormat.setTimeZone(tz);
		
		// Creates one collection per component, so a collection's index in CollimationDataSets
		// equals its component constant. The constants DEC_DELTA to INC_Z0 must stay contiguous
		// from 0.
		for (int i = DEC_DELTA; i <= INC_Z0; i++)
		{
			CollimationDataSets.add(new TimeSeriesCollection(tz));
		}
		
		/** Create and add the series for each component */
		CollimationDataSets.get(DEC_DELTA).addSeries(createCollimationDataSeries(BLdata.baselineFile, DEC_DELTA));
		// Every data series is added before any flag series. In each collection, series 0 is
		// therefore the data (COLL_DATA_SERIES) and series 1 the flags (COLL_FLAG_SERIES).
		// createChart styles and the observer refresh address them by those indices.
		CollimationDataSets.get(DEC_EPSILON).addSeries(createCollimationDataSeries(BLdata.baselineFile, DEC_EPSILON));
		CollimationDataSets.get(DEC_Z0).addSeries(createCollimationDataSeries(BLdata.baselineFile, DEC_Z0));
		CollimationDataSets.get(INC_EPSILON).addSeries(createCollimationDataSeries(BLdata.baselineFile, INC_EPSILON));
		CollimationDataSets.get(INC_Z0).addSeries(createCollimationDataSeries(BLdata.baselineFile, INC_Z0));
				
		/** Add separate series for data where the entry's flag is not valid */ 
		CollimationDataSets.get(DEC_DELTA).addSeries(createCollimationFlagSeries(BLdata.baselineFile, DEC_DELTA));
		CollimationDataSets.get(DEC_EPSILON).addSeries(createCollimationFlagSeries(BLdata.baselineFile, DEC_EPSILON));
		CollimationDataSets.get(DEC_Z0).addSeries(createCollimationFlagSeries(BLdata.baselineFile, DEC_Z0));
		CollimationDataSets.get(INC_EPSILON).addSeries(createCollimationFlagSeries(BLdata.baselineFile, INC_EPSILON));
		CollimationDataSets.get(INC_Z0).addSeries(createCollimationFlagSeries(BLdata.baselineFile, INC_Z0));
		
		/** Create the view */
		updateView();
	}
	
	/**
	 * Creates a fixed time based vertical plot of collimation vector components 
	 * from the given baseline data.
	 */
	private TimeSeries createCollimationDataSeries(
			final GDASBaselineFile baselines, 
			final int COMP)
	{
	
		GDASBaselineFileEntry entry;
		double value;

		/** Now iterate through the entries and add them to the series. */
		String type = String.valueOf(COMP);
		TimeSeries seriesData = new TimeSeries(type+"(BL)", "Time", type);
		Vector<GDASBaselineFileEntry>entries = baselines.getEntries();
		value = GDASBaselineFileEntry.MISSING_DATA;
		boolean valid = false;
		
		Calendar cal = Calendar.getInstance(tz);
		
		for (int i = 0; i < entries.size(); i++)
		{

			entry = entries.get(i);

			cal.setTime(entry.getObDate());
			Date obDate = cal.getTime();
			// The period is truncated to whole seconds in tz. Two entries in the same second share
			// one period, and the later one is rejected by the series.
			Second time = new Second(obDate, tz, Locale.ENGLISH);

			valid = false;
			
			switch (COMP)
			{
			case DEC_DELTA:
				value = entry.getDecDelta().getDecimalDegrees();
				break;
			case DEC_EPSILON:
				value = entry.getDecEpsilon().getDecimalDegrees();
				break;
			case DEC_Z0:
				value = entry.getDecZo();
				break;
			case INC_EPSILON:
				value = entry.getIncEpsilon().getDecimalDegrees();
				break;
			case INC_Z0:
				value = entry.getIncZo();
				break;	
			}
						
			// An entry counts as valid only when all four baselines (H, D, Z and SD) are valid.
			// Any invalid one moves the point to the flag series.
			if ( ((entry.isHBaselineValid() && entry.isDBaselineValid()) &&
				  (entry.isZBaselineValid() && entry.isSDBaselineValid())) )
				valid = true;
			
			// A duplicate period throws SeriesException, which is dropped here. The first entry
			// for that second is kept and later ones are skipped.
			try
			{
				/** Might get a SeriesException when adding an item */
				
				if (!valid)
				{
					// Tell JFreeChart to presume a discontinuity in the plotted trace
					seriesData.add(time, null);
				}
				else
				{
					seriesData.add(time, value);
				}
			} catch (SeriesException se)
			{}
			
		}
		return seriesData;
	}

	/**
	 * Creates a fixed time based vertical plot of the collimation vector
	 * component values of entries whose baselines are not all valid.
	 */
	private TimeSeries createCollimationFlagSeries(
			final GDASBaselineFile baselines, 
			final int COMP)
	{
	
		GDASBaselineFileEntry entry;
		double value;

		String type = String.valueOf(COMP);
		TimeSeries seriesData = new TimeSeries("Flag", "Time", type);
		Vector<GDASBaselineFileEntry>entries = baselines.getEntries();
		value = GDASBaselineFileEntry.MISSING_DATA;
		boolean valid = true;
		
		Calendar cal = Calendar.getInstance(tz);
		
		for (int i = 0; i < entries.size(); i++)
		{

			entry = entries.get(i);

			cal.setTime(entry.getObDate());
			Date obDate = cal.getTime();
			Second time = new Second(obDate, tz, Locale.ENGLISH);

			valid = true;
			
			switch (COMP)
			{
			case DEC_DELTA:
				value = entry.getDecDelta().getDecimalDegrees();
				break;
			case DEC_EPSILON:
				value = entry.getDecEpsilon().getDecimalDegrees();
				break;
			case DEC_Z0:
				value = entry.getDecZo();
				break;
			case INC_EPSILON:
				value = entry.getIncEpsilon().getDecimalDegrees();
				break;
			case INC_Z0:
				value = entry.getIncZo();
				break;	
			}
			
			// This is the exact complement of the data series test. Each entry is therefore
			// non-null in exactly one of the two series, and blue and red squares never share a
			// time.
			if 	((!entry.isHBaselineValid() || !entry.isDBaselineValid()) ||
				 (!entry.isZBaselineValid() || !entry.isSDBaselineValid()))
				valid = false;

			try
			{
				/** Might get a SeriesException when adding an item */
				
				if (!valid)
				{
					seriesData.add(time, value);
				}
				else
				{
					// The null still adds the period, so the flag series holds the same times as
					// the data series.
					seriesData.add(time, null);
				}
			} catch (SeriesException se)
			{}
			
		}
		return seriesData;
	}

	
	/**
	 * Create a time series plot from the input dataset with the given colour 
	 * for the data.
	 * 
	 * @param dataset The series collection from which a time series charts
	 *                  will be generated.
	 * @param yAxisLabel Label for the y-axis. Defaults to null to indicate no label.
	 * @param seriesColor Color in which to the data will be plotted.
	 * 
	 * @return JFreeChart generated from the series collection.
	 */
	private JFreeChart createChart(
			final XYDataset dataset,
			final String yAxisLabel,
			final Color seriesColor)
	{
		// Tooltips are switched on here, but the renderer set below replaces the default one. The
		// tooltip text therefore comes from MToolTipGenerator.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				null,
				domainName, 
				yAxisLabel, 
				dataset, 
				false, 	// legend
				true,   // use tooltips
				false); // urls
		
		XYPlot plot = (XYPlot) chart.getPlot();
		/** Axes colours */
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.lightGray);
		
		/** AxisChangeListener for range changes */
		plot.getRangeAxis().addChangeListener(this);
		/** For domain changes; in the combined plot the shared time axis, listened to in updateView, replaces this one */
		plot.getDomainAxis().addChangeListener(this);

		/** Set the domain axis details */
		DateAxis daxis = (DateAxis) plot.getDomainAxis();
		daxis.setTimeZone(new SimpleTimeZone(0, "GMT"));
		
		/** Set the range axis details*/
		NumberAxis rangeaxis = (NumberAxis) plot.getRangeAxis();
		// Collimation values sit far from zero. Forcing zero into the range would squash them into
		// a flat line.
		rangeaxis.setAutoRangeIncludesZero(false);
		
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setBaseToolTipGenerator(new MToolTipGenerator());
		plot.setRenderer(renderer);
		
		/** Set series colours, shapes, line flags */

		renderer.setSeriesShapesVisible(0, true);
		renderer.setSeriesShapesFilled(0, false);
		renderer.setSeriesLinesVisible(0, false);
		renderer.setSeriesPaint(0, seriesColor);
		renderer.setSeriesShape(0, square);

		/** Flag data as red squares with no connecting lines */
		renderer.setSeriesPaint(1, flagColor);
		renderer.setSeriesShapesVisible(1, true);
		renderer.setSeriesShapesFilled(1, false);
		renderer.setSeriesLinesVisible(1, false);
		renderer.setSeriesShape(1, square);
		
		
		return chart;
	}
	
	private void updateView()
	{
		/** Clear any previous content in the layout */
		removeAll();
		/** Reset master plot and plot pointers */
		combinedPlot = new CombinedDomainXYPlot(new DateAxis(null, tz, Locale.ENGLISH));
		
		// With zero margins the shared time axis runs exactly from the first to the last
		// observation.
		combinedPlot.getDomainAxis().setLowerMargin(0D);
		combinedPlot.getDomainAxis().setUpperMargin(0D);
		combinedPlot.getDomainAxis().addChangeListener(this);
		
		int chan = 0;
		
		while (chan < CollimationDataSets.size())
		{
			String dataRange, label;
			JFreeChart chart = createChart(CollimationDataSets.get(chan), null, dataColor);
			Range yRange;			
			Range xRange;
			
			yRange = chart.getXYPlot().getRangeAxis().getRange();
			// Both ranges are read before the plot joins the combined plot, so they are this
			// chart's own auto ranges.
			xRange = chart.getXYPlot().getDomainAxis().getRange();
			// The label shows the peak-to-peak span. For example, a y axis from 0.120 to 0.245
			// gives "0.125".
			dataRange = rangeFormat.format(yRange.getLength());
			label = getAxisTitle(chan) + dataRange;
			// This must be the first annotation on the subplot, because axisChanged reads
			// annotation 0 to recover the title.
			chart.getXYPlot().addAnnotation(getRangeAxisLabels(xRange, yRange, label));
			
			/** Add the chart to the combined plot. */
			combinedPlot.add(chart.getXYPlot(), 1);
			combinedPlot.setGap(0D);
			/** Add the new chart to the vector. */
			charts.add(chart);
			// showChartFlags and charts run parallel to CollimationDataSets, so one index names
			// the same component in all three.
			showChartFlags.add(Boolean.TRUE);
			chan++;
		}
		/** Create the main chart which will contain the master plot with each of
		 *  the sub plots.
		 */
		String titleDate = "Year: "+this.year;
		JFreeChart mainchart = new JFreeChart(titleDate+"  ", combinedPlot);
		mainchart.getTitle().setFont(
					new Font("Monospaced", Font.PLAIN, 12));
		mainchart.getTitle().setHorizontalAlignment(HorizontalAlignment.RIGHT);
		mainchart.removeLegend();
		/** Create the view for the chart. */
		chartPanel = new JChartPanelExt(mainchart);
		
		/** Add ourself as a mouse listener so that we know when the user 
		 *  has clicked on the graph. */
		chartPanel.addChartMouseListener(this);
		/** Add ourself as a selection listener so that we know when the 
		 *  user has made a selection in the graph. */
		chartPanel.addSelectionListener(this);
		/** create and set popup context menu */
		updatePopupMenu();
		
		add(chartPanel, BorderLayout.CENTER);
	
	}

	/**
	 * Show or hide the chart panel 
	 * @param plotIndex index of the chart to show or hide
	 * @param isVisible true to show the chart, false to hide it
	 */
	public void setChartIsVisible(final int plotIndex, final boolean isVisible)
	{
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chartPanel.getChart().getPlot();
		
		if (isVisible)
			showChartFlags.set(plotIndex, isVisible);
		
		if (!isVisible)
			showChartFlags.set(plotIndex, isVisible);
		
		/** Remove the all the views of the charts from the plot object. */
		for (int i = 0; i < showChartFlags.size(); i++)
		{
			// Every subplot is removed and the visible ones are re-added in index order. The
			// top-to-bottom order therefore stays fixed whichever chart is toggled.
			plot.remove(charts.get(i).getXYPlot());
		}
		/** Add the new list of chart views that we want to be visible */
		for (int i = 0; i < showChartFlags.size(); i++)
		{
			// plotIndex must be 0 to 4, or Vector.set throws ArrayIndexOutOfBoundsException.
			if (showChartFlags.get(i).booleanValue())
				plot.add(charts.get(i).getXYPlot());
		}
		/** Force the range axis labels to be created. */
		axisChanged(null);
	}
	
	/**
	 * Create text label for each range axis to display the peak to peak range
	 * selected. Called everytime the range axis changes (user zoom / user redraw).
	 * 
	 * @param xRange x axis range
	 * @param yRange y axis range
	 * @param axisLabel axis label
	 * 
	 * @return annotation with the peak to peak values
	 */
	private XYTextAnnotation getRangeAxisLabels(
			final Range xRange, 
			final Range yRange, 
			final String axisLabel)
	{
		/** Text location */
		double xLocation = xRange.getLowerBound() + xRange.getLength() * 0.15;
		// The text sits 15% along the x range and 8% below the top. For a y range of 0 to 1 that
		// is y = 0.92.
		double yLocation = yRange.getUpperBound() - (yRange.getLength() * 0.08); 

		XYTextAnnotation text = new XYTextAnnotation(axisLabel, xLocation, yLocation);

		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		return text;
	}

	/**
	 * Gets the fixed-width axis title for the given channel.
	 */
	private String getAxisTitle(final int aChan)
	{
		String label = "";
		switch (aChan)
		{	
		case DEC_DELTA:
			// Each title is padded to 30 characters so the range value lines up in the monospaced
			// font. axisChanged cuts titles to 29 characters, so none may be shorter.
			label = "Declination Delta (degrees)   ";
			break;
		case DEC_EPSILON:
			label = "Declination Epsilon (degrees) ";
			break;	
		case DEC_Z0:
			label = "Declination Zo (nT)           ";
			break;
		case INC_EPSILON:
			label = "Inclination Epsilon (degrees) ";
			break;	
		case INC_Z0:
			label = "Inclination Zo (nT)           ";
			break;	
		default:
			break;
		}
		return label;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(final ActionEvent a){}

	/**
	 * Updates the axis text labels that show the range of the data plot.
	 */
	public void axisChanged(final AxisChangeEvent ace) 
	{
		XYPlot subplot;
		int count = 0;
		String dataRange, axisTitle, label;
		
		while (count < combinedPlot.getSubplots().size())
		{
			subplot = (XYPlot) combinedPlot.getSubplots().get(count);
			// This assumes annotation 0 is the range label. A subplot with no annotations throws
			// IndexOutOfBoundsException here.
			axisTitle = ((XYTextAnnotation)subplot.getAnnotations().get(0)).getText();
			/* Strip any previous data range text, keeping the trace name */ 
			axisTitle = axisTitle.substring(0, 29);
			
			/** Get the range used by the axis */
			Range newXRange = subplot.getDomainAxis().getRange();
			Range yRange = subplot.getRangeAxis().getRange();
			// Clearing before adding leaves exactly one annotation, which keeps the index 0 rule
			// for the next call.
			subplot.clearAnnotations();
			/*
			 * Add the text representation of the data range to the axis label
			 */
			dataRange = rangeFormat.format(yRange.getLength());
			label = axisTitle + dataRange;
			
			XYTextAnnotation annotation = getRangeAxisLabels(newXRange, yRange, label);
			subplot.addAnnotation(annotation);
			count++;
		}
	}

	public void update (Observable o, Object arg) 
	{
	    // Notifications without an argument are ignored. Any other argument must be an int[], or
	    // the cast throws ClassCastException.
	    if (arg == null)
	    	return;
	      
	    int[] args = (int[]) arg;
	    int chan = args[0];

	    // Only changes to the baseline file rebuild the series. Notifications from functionFile
	    // and BLdata change nothing here.
	    if (o.equals(BLdata.baselineFile))
	    {
	    	// Plot notification is held off while ten series are merged, so the chart redraws once
	    	// at the end instead of after every item.
	    	chartPanel.getChart().getPlot().setNotify(false);
		    
	    	TimeSeries dataSeries, flagSeries;
    		for (int i = 0; i < CollimationDataSets.size(); i++)
    		{
	    		dataSeries = createCollimationDataSeries(BLdata.baselineFile, i);
	    		flagSeries = createCollimationFlagSeries(BLdata.baselineFile, i);
	    		
	    		CollimationDataSets.get(i).getSeries(COLL_DATA_SERIES).setNotify(false);
	    		CollimationDataSets.get(i).getSeries(COLL_FLAG_SERIES).setNotify(false);
	    		// addAndOrUpdate updates values at matching seconds and appends new periods into
	    		// the existing series. The charts and renderers stay bound to the same objects.
	    		CollimationDataSets.get(i).getSeries(COLL_DATA_SERIES).addAndOrUpdate(dataSeries);
	    		CollimationDataSets.get(i).getSeries(COLL_FLAG_SERIES).addAndOrUpdate(flagSeries);
    		}
    		for (int i = 0; i < CollimationDataSets.size(); i++)
    		{
    			// Series notification is turned back on only after every collection has been
    			// merged.
    			CollimationDataSets.get(i).getSeries(COLL_DATA_SERIES).setNotify(true);
	    		CollimationDataSets.get(i).getSeries(COLL_FLAG_SERIES).setNotify(true);
    		}

    		chartPanel.getChart().getPlot().setNotify(true);
    	}
 
    }
	
	
	/**
	 * Gets the date of the mouse click on the plot.
	 * @return date of the mouse click on the plot.
	 */
	public Calendar getMouseClickDate() 
	{
		return chartPanel.getMouseClickDate();
	}
	
	/**
	 * Handler for mouse clicks on the plot.
	 */
	public void chartMouseClicked(final ChartMouseEvent cme) 
	{
	}

	public void selectionMade(SelectionEvent event) 
	{
	}
	
	/**
	 * Builds the tooltip text for points on the plot
	 */
	class MToolTipGenerator implements XYToolTipGenerator
	{
	    public String generateToolTip(XYDataset dataset, int series, int item) 
	    {
	        // DateFormat.format accepts a Number as milliseconds, so the x value (epoch ms)
	        // formats directly as a date.
	        return "Magnitude: "
	            + rangeFormat.format(
	            		dataset.getYValue(series, item))
	            + " "
	            + domainName
	            + ": "
	            + domainFormat.format(
	            		(Double.valueOf(dataset.getXValue(series, item))));
	    }
	}	
	
	private void addDiscontinuity()
	{
	}

	
	private void updatePopupMenu()
	{
	}
	
	public void chartMouseMoved(final ChartMouseEvent cme) 
	{

	}
}
