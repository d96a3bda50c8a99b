package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.File;

/**
 * A thread used to buffer the reading of the data files.  Reading of the files
 * can be slow, therefore we use a thread to fetch the data for the
 * previous and next day so that they are ready when the user clicks next.
 *
 */
public class DataFileBuffering
        extends Thread
{
    /* Class level variables */
    GDASData nextCached;
    GDASData previousCached;
    GDASData current;
    GDASLogger log;
    File next;
    File previous;
    String parentDir;
    int format;
    int year;
    int day;
    int month;
 
    /**
     * Create a record buffer
     * @param year The year for which we are interested in buffering data.
     * @param current the gdasData for the current day (i.e., not to be buffered)
     */
    public DataFileBuffering (GDASLogger log, GDASObservatory obs, int year, GDASData current,int format)
    {
        nextCached = new GDASData(log, obs, year);
        previousCached = new GDASData(log, obs, year);
        parentDir = log.getRawDirectoryString();
        this.format = format; // format i.e Binary, Packet, etc.
        this.current = current;
        this.log = log;  // hold for later.
        
	this.setPrevious(current); // i.e. previous file to load in.
        // setNext runs last, so the day, month and year fields end up holding the next day.
        this.setNext(current); // i.e. next file to load in.
    }
    
    /********************************************************
     * Reads the next and previous day's files, where they exist.
     ********************************************************/
    @Override
    public void run ()
    {
        // Read the next file.
        if (next.exists())
        { 

            this.nextCached.readData(next,this.format);

        }
        else
        {
            // A missing file leaves the cache null. The matching getter then returns null.
            this.nextCached = null;
        }
        // Read the previous file.
        if (previous.exists())
        {

            this.previousCached.readData(previous,this.format);

        }
        else
        {
            this.previousCached = null;
        }
        
    }// End run
    
    /*******************************************************************************
     * Get the next day's data.  Waits for the thread to finish, then returns
     * the loaded data.
     ******************************************************************************/
    public GDASData getNextGDASData()
    {
        // This spins until run has finished. If the thread was never started, isAlive is false, so
        // the cached object is returned without any data read into it.
        while (this.isAlive ()){}

        return this.nextCached;
    }
    
    /*******************************************************************************
     * Get the previous day's data.  Waits for the thread to finish, then returns
     * the loaded data.
     ******************************************************************************/
    public GDASData getPreviousGDASData()
    {
        while (this.isAlive ()){}
       
        return this.previousCached;
    }
    
    /*****************************************************
     * Set the data for the current day.
     * @param currentGDASData the gdasData object currently being displayed;
     *****************************************************/
    public void setCurrent(GDASData currentGDASData)
    {
	    // The previous and next file names are not recomputed here.
	    this.current = currentGDASData;
    }
    
    /*****************************************************
     * Assign previous filename
     *****************************************************/
    private void setPrevious(GDASData current)
    {
        DateTime date = new DateTime ();  
        date.setTime (0);

        // set date to the start of the current day, ready to subtract.
        date.setDate (current.getDate().getDateDay (),
                      current.getDate().getDateMonth (),
                      current.getDate().getDateYear ());
        // The time is midnight, and one day in milliseconds is subtracted. 1 January 2020 becomes
        // 31 December 2019, and the file name uses that year.
        date.subtract (86400000L);

        day   = date.getDateDay ();
        month = date.getDateMonth ();
        year  = date.getDateYear ();
        
        previous = new File(parentDir,GDASData.getOutputFileName(this.format,current.getDataType(),
				             year, month,day, this.log));
    }
    
    /*****************************************************
     * Assign next filename
     *****************************************************/    
    private void setNext(GDASData current)
    {
        DateTime date = new DateTime ();  
        date.setTime (0);
     
        
        date.setDate (current.getDate().getDateDay (),
                      current.getDate().getDateMonth (),
                      current.getDate().getDateYear ());
        date.add (86400000L);
        day   = date.getDateDay ();
        month = date.getDateMonth ();
        year  = date.getDateYear ();

        next = new File(parentDir,GDASData.getOutputFileName(this.format,current.getDataType(),
                            year, month,day, this.log));
                             
    }
}
