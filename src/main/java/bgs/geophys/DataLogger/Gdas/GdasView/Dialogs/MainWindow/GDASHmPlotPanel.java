/*
 * Shows a year of hourly values as a stack of time-series plots that share one GMT time axis, with
 * tick boxes choosing the components and an Update button that rebuilds the hourly means.
 * update(GDASSettings) must be called first. It stores the settings, builds an HMVWrapper covering
 * one year from 1 January whenever the year or the logger changes, and then rebuilds the view.
 * updateView turns the bitmask from settings.getPlotsDisplayed() into a list of panels and makes
 * one dataset and one subplot per panel from the wrapper arrays, then replaces the panel's
 * contents. Tick-box changes write the bitmask back to settings and rebuild the view, while axis
 * changes move each subplot's label and switch between lines and points as the time span narrows.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.HMVWrapper;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.JChartPanelExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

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
import org.jfree.data.time.Hour;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;

/**
 * Listens to its own buttons and tick boxes, and to every subplot axis created by createChart. It
 * also receives chart mouse events, whose handlers do nothing.
 */
public class GDASHmPlotPanel extends JPanel implements ActionListener, AxisChangeListener, ChartMouseListener
{
	private final String domainName = "Time";
	private JChartPanelExt chartPanel;
	private CombinedDomainXYPlot combinedPlot;
	/**
	 * Time-axis range of the last subplot built by updateView. axisChanged divides the current
	 * visible span by this one to measure how far the user has zoomed.
	 */
	private Range xRange;
	
	final static Color backColour = Color.white;
    final static Color foreColour = Color.black;
	final static Color traceColour = new Color(0, 60, 0);
	final static Color axisColour = Color.lightGray;
	final static Color textColour = Color.darkGray;
    /**
     * Marks an hour with no value in the wrapper arrays, and that hour is plotted as a gap.
     * getSettingsRange also treats a panel height equal to this value as unset.
     */
    final static float MISSING_POINT = 99999.9f;

    // Time series dataset
    private Vector<XYDataset> xyDataSets = new Vector<XYDataset>(); 
    /**
     * Number of hours read from the wrapper. createDataset plots this many entries from each
     * array, starting at the first hour of the year.
     */
    private int samples = 0;  
    private GDASSettings settings;
    private HMVWrapper gdashmv;
    // The logger whose hourly means the wrapper holds
    private GDASLogger hmvLogger;
    /**
     * 1 January of the year on show, in GMT. update(settings) compares its year with the settings
     * to decide whether to rebuild the wrapper, and updateView formats it as the chart title.
     */
    private Calendar date;
    private DecimalFormat rangeFormat = new DecimalFormat("#,##0.0");
    /**
     * Tooltip time format. The constructor sets it to GMT so that it matches the hours plotted.
     */
    private SimpleDateFormat domainFormat = new SimpleDateFormat("dd-MMM HH:mm");
    private GDASLogPanel logPanel;
    
    private JPanel buttonPanel;
    private JPanel radioPanel;
    private JPanel controlPanel;
    private JButton updateHMVButton;
    private JButton applyEdit;
    private JButton undoEdit;
    
    private JCheckBox[] plotCheckBox;
    /**
     * One stacked subplot: the bit number of the component it shows (-1 until set) and the label
     * text drawn inside it.
     */
    private class PanelData
    {
    	int componentPlot=-1;
    	float[] channelArray;
    	String AxisTitle="";
    }
    /**
     * updateView fills this from index 0 in bit order, and only the first noPlotPanels entries
     * belong to the current view. Entry i matches the i-th dataset and the i-th subplot, and ten
     * slots cover the ten bits.
     */
    PanelData[] panelData = new PanelData[10];
    private int noPlotPanels = 0;
    
  	public GDASHmPlotPanel(GDASLogPanel logPanel)
	{
		// build UI components
		setLayout(new BorderLayout());
		this.logPanel = logPanel;
		
		// control panel
		controlPanel = new JPanel();
		// Tick boxes go in the left half and buttons in the right half.
		controlPanel.setLayout(new GridLayout(1,2));
		
		// Create check box panel 
		plotCheckBox = new JCheckBox[10];
		// Box i toggles bit i of the settings' plots-displayed mask, which is the same bit
		// updateView tests to decide whether component i gets a panel.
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
			
		// Create checkbox panel
		radioPanel = new JPanel();
		radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// Create check boxes
		for (int checkBoxes=0;checkBoxes<10;checkBoxes++)
		{
			radioPanel.add(plotCheckBox[checkBoxes]);
			plotCheckBox[checkBoxes].addActionListener(this);
		}
		
		controlPanel.add(radioPanel);
		
		// Button panel
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		updateHMVButton = new JButton("Update");
		updateHMVButton.addActionListener(this);
		applyEdit = new JButton("Delete data");
		applyEdit.addActionListener(this);
		undoEdit = new JButton("Unmark data");
		undoEdit.addActionListener(this);
		
		buttonPanel.add(updateHMVButton);
		buttonPanel.add(applyEdit);
		buttonPanel.add(undoEdit);
		
		controlPanel.add(buttonPanel);
		
		applyEdit.setEnabled(false);
		undoEdit.setEnabled(false);
		
		domainFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		date = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
		// The year becomes 1900, so the first update(settings) always sees a year change and
		// builds the wrapper.
		date.set(Calendar.YEAR,1900);		// force update
	}


    /**
     * Rebuilds the charts from the current wrapper and settings. Any exception is printed rather
     * than passed to the Swing caller, including the one raised if this runs before
     * update(settings) has stored settings.
     */
    private void update()
   	{
    	xyDataSets = new Vector<XYDataset>();
    	
		// Create combined plot  
   		try
   		{ 
   			updateView(); 
		} 
    	catch (Exception e)
    	{ 
    		e.printStackTrace();
    	}   	
   	}
  
      
    // Creates a data set from an array of channel data
    //
    private XYDataset createDataset(float[] data, String seriesName, int chan)
    {  
    	// Hour datasets
    	TimeSeries seriesData = new TimeSeries(seriesName, domainName, String.valueOf(chan)); 
    	
    	// Builds 00:00:00 GMT on 1 January of the settings year. Milliseconds keep their value,
    	// but the Hour below truncates to the hour.
    	Calendar dataDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
    	dataDate.setTime(dataDate.getTime());
    	dataDate.set(Calendar.YEAR,settings.getYear());
    	dataDate.set(Calendar.MONTH,0);			//January
		dataDate.set(Calendar.DATE,1);
		dataDate.set(Calendar.HOUR_OF_DAY,0);
		dataDate.set(Calendar.MINUTE,0);
		dataDate.set(Calendar.SECOND,0);
		
		try
		{
			// Sample i is placed i hours after that start, so sample 24 is 00:00 on 2 January. A
			// missing value is added as null so the line breaks there instead of joining its
			// neighbours. Any exception ends the loop, and the series keeps the hours added so
			// far.
			Hour hour = new Hour(dataDate.getTime(), dataDate.getTimeZone());
			for (int i=0;i<samples;i++)
			{
				
				if (data[i]!=MISSING_POINT)
				{
					seriesData.add(hour, data[i]);
				}
				else
					seriesData.add(hour,null);   	
				hour = (Hour)hour.next();	
			}
		}
		catch (Exception exception)
		{
		}

    	// The hours are placed in GMT too, not the local zone
    	TimeSeriesCollection dataset = new TimeSeriesCollection(dataDate.getTimeZone());  
    	dataset.addSeries(seriesData);  		
    	return dataset;
    }
  
     
    // Creates a chart
    private JFreeChart createChart(XYDataset dataset, String yAxisLabel, Color seriesColor) 
    {
    	// A one-series time chart is built only to obtain its XYPlot. updateView moves that plot
    	// into the combined plot and does not keep the chart.
    	JFreeChart chart = ChartFactory.createTimeSeriesChart(null, domainName, 
    			yAxisLabel, dataset, false, true, false);
        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.white); 
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.lightGray);        	
        // Because this panel listens on both axes, every range change or zoom reaches axisChanged.
        // That includes the setRange call in updateView, which runs before the subplot has its
        // annotation.
        plot.getRangeAxis().addChangeListener(this);
        plot.getDomainAxis().addChangeListener(this);  
    	
        DateAxis axis = (DateAxis) plot.getDomainAxis(); 
        axis.setDateFormatOverride(new SimpleDateFormat("MMM-dd")); 
        NumberAxis rangeaxis = (NumberAxis)plot.getRangeAxis(); 
        // Without this, a series far from zero would be squeezed into a flat line.
        rangeaxis.setAutoRangeIncludesZero(false); 	
		rangeaxis.setNumberFormatOverride(new DecimalFormat("#,##0.0"));
        
        XYLineAndShapeRenderer renderer =  new XYLineAndShapeRenderer();
        plot.setRenderer(renderer);
        // Replaces the default tooltip with the value and GMT time from MToolTipGenerator.
        renderer.setBaseToolTipGenerator(new MToolTipGenerator());	//override default
        
        // Set the colour and style for the series
        renderer.setSeriesPaint(0, seriesColor);
        // Lines only by default; axisChanged swaps to point shapes when the view is zoomed in far
        // enough.
        renderer.setSeriesShapesVisible(0, false);
        renderer.setSeriesShapesFilled(0,false);
        renderer.setSeriesLinesVisible(0, true);

        return chart;
    }

    
    
 	// This method is called to update the view after a change has been made to the
 	// base settings
 	// 
    public void updateView()
    {
    	// The old chart and the control panel are both removed. The same controlPanel object is
    	// added back at the end, so the tick boxes and buttons keep their state.
    	this.removeAll();
    	// One dataset per panel is appended below and read back by panel index, so the old ones go
    	xyDataSets = new Vector<XYDataset>();
    	
    	// Check which channels are required
		noPlotPanels = 0;
		
      	// Each of the ten blocks tests one bit of the mask, ticks its box to match, and appends a
      	// panel if the bit is set, so panels follow bit order. For a mask of 0b101, panel 0 is bit
      	// 0 (H), panel 1 is bit 2 (declination), and noPlotPanels ends at 2.
      	if (((settings.getPlotsDisplayed() & (1 << 0)) > 0))
      	{
      		plotCheckBox[0].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 0;
      		// Every title is padded with spaces to 30 characters. In the monospaced label font,
      		// the data range appended after it therefore starts in the same column on every panel.
      		panelData[noPlotPanels].AxisTitle = "Horizontal Component (nT)     ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[0].setSelected(false);
      	}       	
      	
      	if (((settings.getPlotsDisplayed() & (1 << 1)) > 0))
      	{
      		plotCheckBox[1].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 1;
      		panelData[noPlotPanels].AxisTitle = "Variometer H-component (nT)   ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[1].setSelected(false);
      	}   
      	
      	if (((settings.getPlotsDisplayed() & (1 << 2)) > 0))
      	{
      		plotCheckBox[2].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 2;
      		panelData[noPlotPanels].AxisTitle = "Declination (minutes)         ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[2].setSelected(false);
      	}   
      	
      	if (((settings.getPlotsDisplayed() & (1 << 3)) > 0))
      	{
      		plotCheckBox[3].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 3;
      		panelData[noPlotPanels].AxisTitle = "Variometer E-component (nT)   ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[3].setSelected(false);
      	}       	
      	
      	if (((settings.getPlotsDisplayed() & (1 << 4)) > 0))
      	{
      		plotCheckBox[4].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 4;
      		panelData[noPlotPanels].AxisTitle = "Vertical Component (nT)       ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[4].setSelected(false);
      	}        	
      	
      	if (((settings.getPlotsDisplayed() & (1 << 5)) > 0))
      	{
      		plotCheckBox[5].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 5;
      		panelData[noPlotPanels].AxisTitle = "Variometer Z-component(nT)    ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[5].setSelected(false);
      	}    
      	
      	if (((settings.getPlotsDisplayed() & (1 << 6)) > 0))
      	{
      		plotCheckBox[6].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 6;
      		panelData[noPlotPanels].AxisTitle = "Total Field + Site Diff. (nT) ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[6].setSelected(false);
      	}       	
      	
      	if (((settings.getPlotsDisplayed() & (1 << 7)) > 0))
      	{
      		plotCheckBox[7].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 7;
      		panelData[noPlotPanels].AxisTitle = "Total Field (Proton) (nT)     ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[7].setSelected(false);
      	}    
      	
      	if (((settings.getPlotsDisplayed() & (1 << 8)) > 0))
      	{
      		plotCheckBox[8].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 8;
      		panelData[noPlotPanels].AxisTitle = "Delta F (nT)                  ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[8].setSelected(false);
      	}      	
      	
      	if (((settings.getPlotsDisplayed() & (1 << 9)) > 0))
      	{
      		plotCheckBox[9].setSelected(true);
      		panelData[noPlotPanels] = new PanelData();
      		panelData[noPlotPanels].componentPlot = 9;
      		panelData[noPlotPanels].AxisTitle = "Temperature (deg. C)          ";
      		noPlotPanels += 1;
      	}
      	else
      	{
      		plotCheckBox[9].setSelected(false);
      	}    
		
		// Every selected array is read with this one length. If an array is shorter, createDataset
		// stops at its end.
		samples = gdashmv.getHours();
		
		// Get data for selected components
		for (int chan=0;chan<noPlotPanels;chan++)
		{
			// Maps each panel's component number to the wrapper array it plots. The panel index is
			// passed as the series range description.
			if (panelData[chan].componentPlot == 0)
			{
				xyDataSets.add(createDataset(gdashmv.getH(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 1)
			{
				xyDataSets.add(createDataset(gdashmv.getHVar(), domainName, (chan))); 
			}	
			else if (panelData[chan].componentPlot == 2)
			{
				xyDataSets.add(createDataset(gdashmv.getD(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 3)
			{
				xyDataSets.add(createDataset(gdashmv.getDVar(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 4)
			{
				xyDataSets.add(createDataset(gdashmv.getZ(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 5)
			{
				xyDataSets.add(createDataset(gdashmv.getZVar(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 6)
			{
				xyDataSets.add(createDataset(gdashmv.getFAbs(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 7)
			{
				xyDataSets.add(createDataset(gdashmv.getFPPM(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 8)
			{
				xyDataSets.add(createDataset(gdashmv.getClosingError(), domainName, (chan))); 
			}
			else if (panelData[chan].componentPlot == 9)
			{
				xyDataSets.add(createDataset(gdashmv.getT(), domainName, (chan))); 
			}
		}

		   	 
    	
    	// create plot
        this.combinedPlot = new CombinedDomainXYPlot(new DateAxis(null, 
        		TimeZone.getTimeZone("GMT+0"), Locale.ENGLISH));
        
        // Zero margins make the shared time axis run from the first to the last plotted hour with
        // no padding.
        combinedPlot.getDomainAxis().setLowerMargin(0.0);
        combinedPlot.getDomainAxis().setUpperMargin(0.0); 
      
        for (int chan=0;chan<noPlotPanels ;chan++)
        {
           	// The axis label is null because the padded title is drawn inside the plot as an
           	// annotation instead.
           	JFreeChart chart = createChart(xyDataSets.get(chan), null, traceColour);
        	Range yRange = chart.getXYPlot().getRangeAxis().getRange();
        	// Each subplot overwrites xRange, so the value kept is the last subplot's range.
        	xRange = chart.getXYPlot().getDomainAxis().getRange();
        	// Work out range for auto scaling. If the data range is smaller than the
        	// size in the settings, then set the range to the settings value.
        	Range newYrange = getSettingsRange(yRange, panelData[chan].componentPlot);
        	chart.getXYPlot().getRangeAxis().setRange(newYrange);
        	// The label shows the data's own span, not the axis span. Values from 47010 to 47030
        	// give 20.0 even when the axis is fixed at 100 wide.
        	String dataRange = rangeFormat.format(yRange.getLength());
        	String label = panelData[chan].AxisTitle + dataRange;
        	chart.getXYPlot().addAnnotation(getRangeAxisLabels(xRange, newYrange, label));
       		// Weight 1 gives every subplot the same height. All subplots share the combined plot's
       		// time axis, so a time zoom applies to all of them.
       		combinedPlot.add(chart.getXYPlot(),1);
       		combinedPlot.setGap(0);
       	}
        String titleDate = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy");  
        titleDate = (format.format(date.getTime()));

        // The year is shown as a right-aligned title, and the trailing spaces keep it off the
        // edge.
        JFreeChart mainchart = new JFreeChart(titleDate + "  ", combinedPlot);
        mainchart.getTitle().setFont(new Font("Monospaced", Font.PLAIN, 12));
        mainchart.getTitle().setHorizontalAlignment(HorizontalAlignment.RIGHT);
        mainchart.removeLegend();
        chartPanel = new JChartPanelExt(mainchart);
        chartPanel.addChartMouseListener(this);
        
        // Adding controlPanel back after removeAll keeps the tick boxes and buttons below the
        // chart.
        this.add(chartPanel,BorderLayout.CENTER);
        this.add(controlPanel, BorderLayout.SOUTH);
        chartPanel.repaint();
        chartPanel.revalidate();  
    }	

    
  	// Create trace range label (axis title and data range)
	private XYTextAnnotation getRangeAxisLabels(Range xRange, Range yRange, String axisLabel)
	{	
		// Places the label 15% of the time span in from the left and 8% of the value span down
		// from the top; for a y range of 100 to 200 that gives y = 192. axisChanged calls this
		// again with the zoomed ranges, so the label stays inside the visible area.
		XYTextAnnotation text;
		
		double xLocation = xRange.getLowerBound() + (xRange.getLength()*0.15); 
		double yLocation = yRange.getUpperBound() - (yRange.getLength()*0.08);		
		text = new XYTextAnnotation(axisLabel, xLocation, yLocation); 
		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		return text;
	}	
    
    // Get range for plot panel
	//
    private Range getSettingsRange(Range currentRange, int chan)
    {
    	// Check autoscale
		if (settings.getPlotAutoscale() == true)
			return currentRange;
	
		// Get settings range for component
		double settingsRange = settings.getPanelHeight(chan);
		// Check current data set range is smaller than required range
		if (currentRange.getLength() > settingsRange)
			return currentRange;
	
		// Find mid point of curent range
		double midValue = (currentRange.getLowerBound() + currentRange.getUpperBound())/2;
	
		// Set the new range to the mid point +/- 1/2 panel range
		if (settingsRange != MISSING_POINT)
		{
			// With autoscale off and data narrower than the configured panel height, a window of
			// that height is centred on the data midpoint. Data from 47000 to 47020 (midpoint
			// 47010) with a height of 100 gives 46960 to 47060. Data wider than the height keeps
			// its own range.
			return new Range(midValue - (settingsRange/2),
				midValue + (settingsRange/2));
		}
		else
		{
				// A panel height equal to MISSING_POINT counts as unset, so the data's own range
				// is kept.
				return currentRange;
		}
    }
	
	
	
	/**
	 * A "reset" command rebuilds the view at once. The Update button recomputes the means on a
	 * worker thread. Every other event, reset included, reaches the tick-box loop, which writes
	 * the mask back to settings and rebuilds.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{   	
    	// Check for reset 
		final GDASLogger log;
		final GDASObservatory obs;
		
		if (e.getActionCommand().equals("reset"))
		{
			updateView();
		}
		
		if (e.getSource().equals(updateHMVButton))
		{
			// Logger and observatory are read on the event thread at click time and captured as
			// final locals, so the worker uses that selection even if it changes while the worker
			// runs.
			log = settings.gdasLoggers.getLogger();
			obs = settings.gdasObservatories.getObservatory();
		
			// The HMV update runs off the event thread so the window stays responsive; the plots
			// are rebuilt and the button set on the event thread. The button is disabled before
			// the thread starts so a second update cannot start alongside it.
			// Disable buttons
			updateHMVButton.setEnabled(false);
			new Thread()
			{
				public void run()
				{
					// Update HMV file 
					try
					{
						// A count of zero raises the error dialog below, and the plots are rebuilt
						// either way.
						final int files = HMVWrapper.updateHMV(log,obs,settings.getYear(),true,logPanel);
						// invokeAndWait holds the worker until the dialog is closed and
						// update(settings) has rebuilt the plots. The re-enable queued afterwards
						// therefore runs after the rebuild.
						SwingUtilities.invokeAndWait(() -> {
							if (files == 0)
								JOptionPane.showMessageDialog(null, "Unable to find data files to create hourly means.\nCheck default data directory & format in settings.", "Error", JOptionPane.ERROR_MESSAGE);
							update(settings);
						});
					}
					catch (Exception e)
					{
						// A failure is only printed, and the button is still re-enabled below.
						System.err.println(e.getMessage());
					}
					
					// Re-enable buttons
					SwingUtilities.invokeLater(() -> updateHMVButton.setEnabled(true));
	
				}
			}.start();
		}
		else
		{
	      	// Get currently displayed plots from settings
	      	int plotDisplayed = settings.getPlotsDisplayed(); 
	
			for (int checkBoxes=0;checkBoxes<10;checkBoxes++)
			{
				if (e.getSource().equals(plotCheckBox[checkBoxes]))
				{
					// OR sets the box's bit; XOR flips it. Unticking box 2 in a mask of 0b101
					// gives 0b001.
					if (plotCheckBox[checkBoxes].isSelected())
					{
						plotDisplayed = plotDisplayed | 1<<checkBoxes;
					}
					else
					{
						plotDisplayed = plotDisplayed ^ 1<<checkBoxes;
					}
				}
			}
	
			// Update graph
			settings.setPlotsDisplayed(plotDisplayed);
			// The rebuild runs updateView, which re-ticks every box from the mask just stored.
			update();
		}
	}
	
	@Override
	public void axisChanged(AxisChangeEvent ace)
	{
		// Runs for every change on any subplot axis and revisits each subplot in order. Because
		// updateView adds subplots in panel order, subplot index count also indexes panelData.
		int count;
		XYPlot subplot;
  
		// Update all sub plots
		for (count=0;count<combinedPlot.getSubplots().size();count++)
		{
			subplot = (XYPlot)combinedPlot.getSubplots().get(count);
  
			// Nothing to update until the annotations exist
			if (subplot.getAnnotations().isEmpty() == true)
				return;
  
			String axisTitle = panelData[count].AxisTitle;
			Range newXRange = subplot.getDomainAxis().getRange();
			Range yRange = subplot.getRangeAxis().getRange();
  
			// Both axes back on auto range, as after restoring auto bounds, drops the fixed
			// heights from getSettingsRange. A full rebuild reapplies them and redraws the labels.
			if (subplot.getDomainAxis().isAutoRange() == true && subplot.getRangeAxis().isAutoRange() == true)
			{
				update();
				return;
			}
  
			// If x range shrinks by more than 99.99% update graph
			if ((newXRange.getLength()/xRange.getLength())<0.0001)
			{
				update();
				return;
			}
  
			// If x range shrinks more than 98% and less than 100% then use shapes 
			if ((newXRange.getLength()/xRange.getLength())<0.02)
			{
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)subplot.getRenderer();
				renderer.setSeriesShapesVisible(0, true);
				renderer.setSeriesLinesVisible(0, false);
			}
			else
			{
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)subplot.getRenderer();
				renderer.setSeriesShapesVisible(0, false);
				renderer.setSeriesLinesVisible(0, true);
			}
  
			// Update annotations
			subplot.clearAnnotations();
  
			String dataRange = rangeFormat.format(yRange.getLength());
			String label = axisTitle + dataRange;
  
			XYTextAnnotation annotation = getRangeAxisLabels(newXRange, yRange, label);
  
			subplot.addAnnotation(annotation);
	  	}
	}
  
	/**
	 * Chart mouse events are received but ignored.
	 */
	@Override
	public void chartMouseClicked(ChartMouseEvent cme)
	{
	}
  
	@Override
	public void chartMouseMoved(ChartMouseEvent cme)
	{
	}
  
  	// Special tool tip generator to show date
  	class MToolTipGenerator implements XYToolTipGenerator
  	{
  		public MToolTipGenerator()
  		{
  		}
  		
  		/**
  		 * The tooltip gives the y value with one decimal and thousands separators, and the x value
  		 * as a GMT day, month and time, e.g. "Magnitude: 47,012.3, Time: 03-Feb 14:00".
  		 */
  		public String generateToolTip(XYDataset dataset, int series, int item)
  		{
  			return("Magnitude: " + rangeFormat.format(dataset.getYValue(series, item)) + ", " +
  						domainName + ": " + domainFormat.format(dataset.getXValue(series, item)));
  		}
  	}
  	
   	/**
   	 * Must run before the other methods, since updateView reads the settings and the wrapper
   	 * stored here. It ends by rebuilding the view whether or not the wrapper changed.
   	 */
   	public void update(GDASSettings set)
   	{
		settings = set;
		// Until a data file has been read there is no year, so there is nothing to show
		if (settings.getYear() < 0)
			return;
		
  		// Check that the year or the logger has changed before re-creating the wrapper.
		boolean dataChanged = false;
   		// The wrapper is only rebuilt when the year or the logger changes. Otherwise the existing
   		// data is replotted.
   		if (settings.getYear() != date.get(Calendar.YEAR) || settings.gdasLoggers.getLogger() != hmvLogger)
   		{
			date.set(Calendar.MONTH,0);			// January
			date.set(Calendar.DATE,1);
			date.set(Calendar.HOUR_OF_DAY,0);
			date.set(Calendar.YEAR,settings.getYear());

   			// Create wrapper if date changed 
   			GDASLogger logger = settings.gdasLoggers.getLogger();
			// Set end date for log
			Calendar endDate = (Calendar)date.clone();
			// endDate is a clone, so adding a year leaves date at the start of the displayed year;
			// the wrapper covers that one-year span.
			endDate.add(Calendar.YEAR, 1);
			
			gdashmv = new HMVWrapper(date, endDate, new File(logger.getRawDirectoryString()),logger);
			// Remembering the logger lets the next call detect a logger switch. The test uses !=
			// on the object reference, so a different logger object counts as a change.
			hmvLogger = logger;		
   		}
	    
		// Create combined plot
		update();
	}
    
}
