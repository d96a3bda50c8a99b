package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
Container class for an Absolute observation
*/
public class AbsoluteObservation
{
    // Settings object where observatories, loggers etc are stored
    private GDASSettings settings;


    // Observation date and time
    public DateTime obDate;


    // Filename
    public File observationFile;


    // The missing data value for variometer data
    public static final float MISSING_DATA = 99999.9f;


    // If the variometer data is missing and we want to output to the screen
    // then use this value.
    public String MissingVarioString = " 99999.9";


    // Items contained in absolute observation file
    private final String observatoryTag         = "Observatory:";               // Observatory name
    private final String loggerTag              = "Logger:";                    // GDAS settings logger name    
    private final String observerTag            = "Observer:";                  // Observer name
    private final String dateTag                = "Date:";                      // Date
    private final String commentTag             = "#";                          // Treated as comments
    private final String siteDiffTag            = "Site Difference:";           // Site difference
    private final String theodoliteSNTag        = "Theodolite serial number:";  // Theod SN
    private final String fluxgateSNTag          = "Fluxgate serial number:";    // Fluxgate SN
    private final String theoVertOffsetTag      = "Theodolite vertical scale offset:";  // Theodolite vertical offset
    private final String fmTag                  = "FM True:";                   // Fixed Mark True


    private final String tnTag                  = "TN Circle:";                 // True north circle reading
    private final String declinationTag         = "Declination:";               // Mean resolved declination
    private final String inclinationTag         = "Inclination:";               // Mean resolved inclination
    private final String meanTag                = "Mean:";                      // Mean angle line tag
 

    // GDAS settings logger
    public GDASLogger logger;


    // GDAS settings observatory
    public GDASObservatory observatory;


    // Instance number for circle readings
    public final int CR1 = 0;
    public final int CL1 = 1;
    public final int CR2 = 2;
    public final int CL2 = 3;


    // Strings for output/display of circle readings   In CR1, CL1, CR2, CL2 order
    public String[] circTag =   new String[4];


    // Circle readings array in CR1, CL1, CR2, CL2 order
    public Angle[] circAngle =   new Angle[4];   



    // Instance number for declination readings
    public static final int WU = 0, ED = 1, WD = 2, EU = 3;


    // Tag strings for declination readings..  In WU, ED, WD, EU order
    public String[] decTag =   new String[4];


    // Angle and time arrays for declination readings in WU, ED, WD, EU order
    public Angle[] decAngle =   new Angle[4];
    public DateTime[] decTime =   new DateTime[4];


    // Declination variometer values
    // WU, ED, WD, EU for an observation and time when logger was read to get data
    public float[] dVar  = new float[4];
    public DateTime[] dVarTime =   new DateTime[4];



    // Instance number for inclination readings
    public final int NU = 0, SD = 1, ND = 2, SU = 3;    



    // Tag strings for inclination readings
    public String[] incTag =   new String[4];
    

    // Angle for inclination in own hemisphere and inclination in P hemisphere
    public Angle[] incAngle =   new Angle[4];
    public Angle[] incPAngle =   new Angle[4];

    
    // Inclination time array
    public DateTime[] incTime =   new DateTime[4];


    // H, Z and F variometer values during inc observation 
    public float[] hVar  = new float[4];
    public float[] zVar  = new float[4];
    public float[] fPPM  = new float[4];
    public DateTime[] iVarTime =   new DateTime[4];



    // Edited flag
    public boolean edited = false;



    // Quiet read flag to suppress warning dialogs during file read etc.
    public boolean quietRead = false;



    /**
    Constructor, uses default settings of GDASSettings
    */
    public AbsoluteObservation()
    {
        super();

        // Settings are loaded only in this constructor. The others use the settings they are given
        // as they are.
        settings = new GDASSettings();
        settings.load();

        initialise();
    }



    /**
    Constructor with settings file
    */
    public AbsoluteObservation(GDASSettings set)
    {
        super();

        settings = set;
        initialise();
    }



    /**
    Constructor with settings file and abs file to read in
    */
    public AbsoluteObservation(File obFile, GDASSettings set)
    {
        super();

        settings = set;
        initialise();

        ReadAbsFile(obFile);
    }



    /**
    Create all objects etc
    */
    private void initialise()
    {
        // Every array slot gets an object so later code can call isValid and isTimeValid without
        // null checks. Variometer slots start at MISSING_DATA.
        obDate = new DateTime();

        circTag[CL1] = new String("CL 1:");
        circTag[CR1] = new String("CR 1:");
        circTag[CL2] = new String("CL 2:");
        circTag[CR2] = new String("CR 2:");

        for(int obs=0;obs<4;obs++)
        {
            circAngle[obs] = new Angle(); 
        }


        decTag[WD] = new String("WD:");
        decTag[ED] = new String("ED:");
        decTag[EU] = new String("EU:");
        decTag[WU] = new String("WU:");
        
        for(int obs=0;obs<4;obs++)
        {
            dVarTime[obs] = new DateTime();
            decTime[obs]  = new DateTime();
            decAngle[obs] = new Angle();
            dVar[obs] = MISSING_DATA;
        }


        incTag[NU] = new String("NU:");
        incTag[SD] = new String("SD:");
        incTag[ND] = new String("ND:");
        incTag[SU] = new String("SU:");

        for(int obs=0;obs<4;obs++)
        {
            iVarTime[obs] = new DateTime();
            incTime[obs]  = new DateTime();
            incAngle[obs] = new Angle();
            incPAngle[obs]= new Angle();
            hVar[obs] = MISSING_DATA;
            zVar[obs] = MISSING_DATA;
            fPPM[obs] = MISSING_DATA;
        }



        //create a new logger and observatory object
        // to avoid null pointer
        logger = new GDASLogger();
        observatory = new GDASObservatory();
    }



    /**
    Suppress the read and edit stage warning dialogs, like a silent mode
    */
    public void suppressReadDialogs()
    {
        // Also lets ReadGDASViewObFile accept a file that has no logger name.
        quietRead = true;
    }



    /**
    Set the logger object to be used with this observation
    */
    public void setLogger(GDASLogger log)
    {
        // make a copy and set the observatory to match
        logger.copy(log);

        // The observatory follows the logger: it is copied from settings by the logger's
        // observatory index, replacing any observatory read from a file.
        observatory.copy(settings.gdasObservatories.getObservatory(log.getObservatory()));
    }



    /**
    get the True North Circle angle
    */
    public Angle getTrueNCircleAngle()
    {
        Angle meanAngle = new Angle();
        Angle returnAngle = new Angle();


        meanAngle = getMeanAngle(circAngle);


        if(meanAngle.isValid()&&observatory.getActiveMarkBearing().isValid())
        {
            double angle = meanAngle.getDecimalDegrees() - observatory.getActiveMarkBearing().getDecimalDegrees();
            // The mean circle reading minus the active mark bearing is offset by 270 and then
            // brought inside -360..360 (exclusive). Example: mean 100 and bearing 40 give 60 + 270
            // = 330. Mean 350 and bearing 10 give 610, reduced to 250. A negative result is not
            // lifted: mean 10 and bearing 300 give -20. Both the circle mean and the bearing must
            // be valid.
            angle+=270;

            // reduce values into -360..360
            while(angle>=360)
                angle-=360;

            while(angle<=-360)
                angle+=360;

            
            // set the result
            returnAngle.setAngle(angle);

            
        }
        else
        {
            returnAngle.setInvalid();
        }


        return returnAngle;
    }



    /**
    Return the mean resolved declination
    */
    public Angle getDeclinationAngle()
    {
        Angle tnCircleAngle = new Angle();
        Angle returnAngle = new Angle();
        Angle meanDecAngle = new Angle();


        tnCircleAngle =  getTrueNCircleAngle();

        meanDecAngle = getMeanAngle(decAngle);
        

        if(tnCircleAngle.isValid()&&meanDecAngle.isValid())
        {
            // The difference is folded into -45..45 in steps of 90, not 360, so the result always
            // lies in that range. Example: a mean reading of 100 with a true north circle of 30
            // gives 70, which folds to -20. A difference of -50 becomes 40.
            double declination = meanDecAngle.getDecimalDegrees()-tnCircleAngle.getDecimalDegrees();

            // adjust for 0 -> 360, -45 -> 45
            if(declination<0)
            {
                // reduce values into -45 -> 45
                while(declination<-45)
                {
                    declination+=90;
                }
            }
            else
            {
                // reduce values into -45 -> 45
                while(declination>45)
                {
                    declination-=90;
                }

            }



            // set the result
            returnAngle.setAngle(declination);
        }
        else
        {
            returnAngle.setInvalid();
        }
        

        return returnAngle;
    }
  


    /**
    Calc and store Pangles depending if inc obs was in N or S hemisphere
    */
    public void calcPAngles()
    {
        // determine if the inclination is in northern or 
        // Southern hemisphere. If the NU obs is > 90 degrees
        // assume south otherwise north
        boolean nHemisphere = true;


        // calc and store the offset vertical angles in incPAngle[]
        for(int obs=0;obs<4;obs++)
        {
            if(!incAngle[obs].isValid())
            {
                incPAngle[obs].setInvalid();
            }
            else
            {
                // The observatory's vertical scale offset is subtracted here, so the observatory
                // and its offset must already be set before this runs.
                double angle = incAngle[obs].getDecimalDegrees();

                // look at vertical offset
                angle-=observatory.getTheoVertOffset();

                // Only one 360 is added. With an offset of 5, a reading of 2 becomes 357 rather
                // than -3.
                if(angle<0)     
                {
                    angle+=360;
                }


                // store
                incPAngle[obs].setAngle(angle);
            }
        }




        // firstly work out which hemisphere
        if(incPAngle[NU].isValid())
        {
            // The hemisphere is decided from the NU P angle alone, after the vertical offset is
            // removed; above 90 degrees means southern. If NU is invalid, nHemisphere stays true
            // and the northern formulas are used for the other three readings.
            if(incPAngle[NU].getDecimalDegrees()>90)
                nHemisphere = false;



            if(nHemisphere)
            {
                incPAngle[NU].setAngle(incPAngle[NU].getDecimalDegrees());
                
            }
            else if(!nHemisphere)
            {
                incPAngle[NU].setAngle(incPAngle[NU].getDecimalDegrees()-180);
            }

        }


        // Each reading is mapped so that all four land on the same inclination. Northern worked
        // example: NU 70 stays 70, SD 250 gives 250 - 180 = 70, ND 290 gives 360 - 290 = 70, and
        // SU 110 gives 180 - 110 = 70.
        if(incPAngle[SD].isValid())
        {
            if(nHemisphere)
                incPAngle[SD].setAngle(incPAngle[SD].getDecimalDegrees()-180);
            else    
                incPAngle[SD].setAngle(incPAngle[SD].getDecimalDegrees()-360);

        }
        

        if(incPAngle[ND].isValid())
        {
            if(nHemisphere)
                incPAngle[ND].setAngle(360-incPAngle[ND].getDecimalDegrees());
            else    
                incPAngle[ND].setAngle(180-incPAngle[ND].getDecimalDegrees());
        }


        if(incPAngle[SU].isValid())
        {
            if(nHemisphere)
                incPAngle[SU].setAngle(180-incPAngle[SU].getDecimalDegrees()); 
            else    
                incPAngle[SU].setAngle(0-incPAngle[SU].getDecimalDegrees());

        }

    }



    /**
    Return the mean resolved inclination angle
    */
    public Angle getInclinationAngle()
    {
        Angle returnAngle = new Angle();
        

        // mean of the P angles
        returnAngle = getMeanAngle(incPAngle);


        if(!returnAngle.isValid())
        {
            return returnAngle;
        }
        else
        {
            return returnAngle;
        }
    }



    /**
    return the mean angle from array of 4 angles
    */
    public Angle getMeanAngle(Angle[] angleArr)
    {
        // Expects at least four non-null Angles and uses only the first four. One invalid reading
        // makes the whole mean invalid.
        Angle returnAngle = new Angle();

        double angle = 0.0;
        boolean valid = true;


        // loop through all readings
        for(int obs=0;obs<4;obs++)
        {
            // if this reading is valid
            if(angleArr[obs].isValid())
            {
                // add angle to current total
                angle += angleArr[obs].getDecimalDegrees();

                // if angle within 1/2 degree of 360 then assume it has cycled round the zero point
                if(( 360 - angleArr[obs].getDecimalDegrees()) < 0.5) 
                {        
                    // A reading within half a degree below 360 is counted as a small negative
                    // angle, so readings on both sides of zero average correctly. For example,
                    // 359.8, 0.2, 359.8 and 0.2 sum to 0 and give a mean of 0 rather than 180. The
                    // mean can therefore come out negative: four readings of 359.8 give -0.2.
                    angle-=360;  // adjust this reading down by 360 degrees
                }                                                
            }
            else
            {
                valid = false;
            }

        }


        // set the invalid flag if required
        if(!valid)
        {
            returnAngle.setInvalid();
        }
        else
        {
            returnAngle.setAngle(angle/4);
        }


        return returnAngle;
    }



    /**
    return the mean time from an array of 4 DateTime objects
    */
    public DateTime getMeanTime(DateTime[] timeArr)
    {
        DateTime returnTime = new DateTime();

        int time = 0;
        boolean valid = true;


        // loop through all readings
        for(int obs=0;obs<4;obs++)
        {
            // if this reading is valid
            if(timeArr[obs].isTimeValid())
            {
                // add time to current total
                time += timeArr[obs].getTimeInMillis();
            }
            else
            {
                valid = false;
            }

        }


        // set the invalid flag if required
        if(!valid)
        {
            returnTime.setTimeInvalid();
        }
        else
        {
            // Integer division truncates: a total of 1001 ms averages to 250 ms. One invalid time
            // makes the mean invalid.
            returnTime.setTime(time/4);   
        }


        return returnTime;
    }



    /**
    Load the variometer data into the Observation array based on the
    decTime and incTime times
    */
    public void loadVarData(GDASData gdas)
    {
        // the decTime and incTime must have been loaded
        // before this method is called

        // go through each observation
        for(int obs=0;obs<4;obs++)
        {
            // if declination reading valid
            if(decTime[obs].isTimeValid())
            {
                // remove seconds
                dVarTime[obs].setTime(decTime[obs].getTimeHour(),decTime[obs].getTimeMinute(),0,0);

                // The lookup uses the same whole minute stored in dVarTime, so dVarTime records
                // which minute the value came from. decTime and incTime must already be set.
                dVar[obs] = gdas.getDVar(decTime[obs].getTimeHour(),decTime[obs].getTimeMinute(),0);
            }
            else
            {
                // A reading without a valid time clears its variometer slot, so values from an
                // earlier load do not survive.
                dVarTime[obs].setTimeInvalid();
                dVar[obs] = MISSING_DATA;
            }



            // if inclination reading valid
            if(incTime[obs].isTimeValid())
            {
                // remove seconds
                iVarTime[obs].setTime(incTime[obs].getTimeHour(),incTime[obs].getTimeMinute(),0,0);

                hVar[obs] = gdas.getHVar(incTime[obs].getTimeHour(),incTime[obs].getTimeMinute(),0);
                zVar[obs] = gdas.getZVar(incTime[obs].getTimeHour(),incTime[obs].getTimeMinute(),0);
                fPPM[obs] = gdas.getFppm(incTime[obs].getTimeHour(),incTime[obs].getTimeMinute(),0);
            }
            else
            {
                iVarTime[obs].setTimeInvalid();
                hVar[obs] = MISSING_DATA;
                zVar[obs] = MISSING_DATA;
                fPPM[obs] = MISSING_DATA;
            }


        } // end for
    }



    /**
    Return the mean for this variometer data array
    */
    public float getMeanVar(float[] var)
    {
        // Example: 10, 20, 30 and 40 average to 25. If any one is missing, the result is
        // MISSING_DATA.
        boolean valid = true; 
        float mean= 0;


        // calculate the mean of this data, missing if any value is missing
        for(int obs = 0;obs<4;obs++)
        {
            // Any value at or above the sentinel counts as missing, not only an exact match.
            if(var[obs]<MISSING_DATA)
            {
                mean+=var[obs];
            }
            else
            {
                valid = false;
            }
        }
        

        if(valid)
        {
            mean/=4.0f;
        }
        else
        {
            mean = MISSING_DATA;
        }

        return mean;
    }



    /**
    Read an .abs file
    */
    public boolean ReadAbsFile(File obFile) 
    {
        // Recorded even when neither reader accepts the file.
        observationFile = obFile;


        // try to read as a FGTheoComp format file first of all,
        //  if not try to read as a GDASView format otherwise return
        // false and dont read anything!
        if(ReadFGObFile(obFile))
        {
            calcPAngles();
        }
        else
        {
            // ReadFGObFile rejects a file without the empty first line and the header before
            // changing any field, so GDASView files reach this reader untouched. A legacy file
            // that fails partway keeps the fields it had already set when this reader runs.
            if(!ReadGDASViewObFile(obFile))
            {
                return false;
            }
        }


        return true;
    }



    /**

    Reads in a "new" style GDAS view abs file and deals with any differences in configuration

    */
    public boolean ReadGDASViewObFile(File obFile)
    {
        String buffer;
        int inchar,index;
        

        try (FileReader absStream = new FileReader(obFile))
        {



            // Read the file line by line
            do
            {
                buffer = new String();

                do
                {
                    // Lines are split on '\n' only, so the '\r' of a CRLF file stays at the end of
                    // buffer. The trimmed and number-parsed fields below cope with it.
                    inchar = absStream.read();

                    if(inchar != -1 && inchar != '\n')
                    {
                        buffer = buffer + new Character((char)inchar).toString(); 
                    }

                }
                while(inchar != -1 && inchar != '\n');


                try
                {

                    // The final line is processed only when it ends in '\n'. Text after the last
                    // newline is dropped.
                    if(inchar != -1)
                    {
                        // dont process line if its a comment
                        if(!buffer.regionMatches(0,commentTag,0,commentTag.length()))
                        {
                            // Check to see if the site difference tag was found
                            // and if so extract the site difference from the string
                            if((index = buffer.indexOf(siteDiffTag))>=0)
                            {
                                // read in the numeric value
                                NumberString numberString = new NumberString(buffer.substring(index+siteDiffTag.length()));


                                // Get the number location
                                int numberstart = numberString.getNthNumberStartIndex(1);


                                // Extract the value
                                Float baseline = new Float(buffer.substring((index+siteDiffTag.length())+numberstart));

                                // Float parsing ignores leading and trailing whitespace, including
                                // a trailing '\r'.
                                logger.setSiteDifference(baseline.floatValue());
                            }
                            else if((index = buffer.indexOf(observatoryTag))>=0)
                            {
                               // search for the named observatory in the settings object and set it if possible
                               // otherwise warn user.
                               int obsIndex = settings.gdasObservatories.find(buffer.substring(index+observatoryTag.length()));

                               // The name passed to find still carries the space after the tag and
                               // any trailing '\r'.
                               if(obsIndex>=0)
                               {
                                    observatory.copy(settings.gdasObservatories.getObservatory(obsIndex));
                               }
                               else
                               {
                                    if(!quietRead)
                                    {
                                        JOptionPane.showMessageDialog(null,"Observatory in absolute file was not found in GDASView settings.",
                                                        "Warning...",JOptionPane.WARNING_MESSAGE);
                                    }

                                    // use the name from the file for the
                                    // observatory currently stored
                                    observatory.setName(buffer.substring(index+observatoryTag.length()));
                               }

                            }
                            // Check to see if the Logger tag was found
                            // and if so extract the logger name from the buffer
                            else if((index = buffer.indexOf(loggerTag))>=0)
                            {
                                // search for the logger in the settings object and use it if possible
                                // otherwise warn user

                                int logIndex = settings.gdasLoggers.find(buffer.substring(index+loggerTag.length()));


                                if(logIndex>=0)
                                {
                                    // The Logger line replaces the whole observatory with the
                                    // logger's own, so anything parsed before it is lost except
                                    // for the name used in the warning below. The writer puts
                                    // Observatory first, then Logger, then observer, serial
                                    // numbers, offset, fixed mark and site difference. Those later
                                    // lines are applied on top of this copy, and the site
                                    // difference also survives the logger copy.
                                    settings.gdasLoggers.setActive(logIndex);
                                    logger.copy(settings.gdasLoggers.getLogger(logIndex));


                                    // warn user if the observatory object loaded by parsing the absolute
                                    //  observation file does not match the one from the logger object


                                    // get the observatory name from the logger to check against the observatory name
                                    // parsed from the observatory tag
                                    String default_observatory = settings.gdasObservatories.getObservatory(logger.getObservatory()).getName();


                                    // warn if the parsed name is not blank and differs from the logger's observatory
                                    if(observatory.getName().length()>0)
                                    {
                                        // Warns only when a name was parsed and it differs. The
                                        // observatory is replaced by the logger's either way.
                                        if(default_observatory.compareTo(observatory.getName())!=0)
                                        {
                                            if(!quietRead)
                                            {
                                                JOptionPane.showMessageDialog(null,"Observatory in absolute file will be changed to "+default_observatory,
                                                            "Warning...",JOptionPane.WARNING_MESSAGE);
                                            }
                                        }
                                    }


                                    // overwrite the observatory object that has been parsed with the default
                                    observatory.copy(settings.gdasObservatories.getObservatory(logger.getObservatory()));
                                }
                                else
                                {
                                    if(!quietRead)
                                    {
                                        JOptionPane.showMessageDialog(null,"Logger in absolute file is not recognised." +
                                                                        "\nCreate the logger in settings before opening this file.",
                                                                        "Warning...",JOptionPane.WARNING_MESSAGE);

                                        return false;
                                    }
                                }

                            }
                            // Check to see if the Date tag was found
                            // and if so extract the date string from the buffer
                            else if((index = buffer.indexOf(dateTag))>=0)
                            {
                                obDate.setDate(buffer.substring(index+dateTag.length()));
                            }
                            // Check to see if the Observer tag was found
                            // and if so extract the observer name from the buffer
                            else if((index = buffer.indexOf(observerTag))>=0)
                            {
                                // trim removes both the space after the tag and the '\r' of a CRLF
                                // line end.
                                observatory.setObserverName((buffer.substring(index+observerTag.length())).trim());
                            }

                            // Check to see if the Theodolite tag was found
                            // and if so extract the theodolite SN from the buffer
                            else if((index = buffer.indexOf(theodoliteSNTag))>=0)
                            {
                                observatory.setTheodoliteSN((buffer.substring(index+theodoliteSNTag.length())).trim());
                            }
                            // Check to see if the Fluxgate tag was found
                            // and if so extract the fluxgate SN from the buffer
                            else if((index = buffer.indexOf(fluxgateSNTag))>=0)
                            {
                                observatory.setFluxgateSN((buffer.substring(index+fluxgateSNTag.length())).trim());
                            }
                            // Check to see if the theo vertical offset tag was found
                            // and if so extract the vertical Offset value from the buffer
                            else if((index = buffer.indexOf(theoVertOffsetTag))>=0)
                            {
                                // read in the numeric value
                                NumberString numberString = new NumberString(buffer.substring(index+theoVertOffsetTag.length()));


                                // Get the number location
                                int numberstart = numberString.getNthNumberStartIndex(1);



                                // Extract the value
                                Float theoOffset = new Float(buffer.substring((index+theoVertOffsetTag.length())+numberstart));


                                // set the value in the observatory object
                                observatory.setTheoVertOffset(theoOffset.floatValue());

                            }
                            // Check to see if the FM True tag was found
                            // and if so extract the FM True bearing from the buffer
                            else if((index = buffer.indexOf(fmTag))>=0)
                            {
                                // The active mark bearing feeds getTrueNCircleAngle, so this line
                                // decides the true north circle value. A bearing matching a known
                                // mark makes that mark active.
                                Angle fmBearing = new Angle();



                                // Extract the bearing
                                fmBearing.setAngle(buffer.substring(index+fmTag.length()));


                                // use this fixed mark bearing to search the 
                                // fixed mark list in the observatory object
                                int mkIndex = observatory.findMarkBearing(fmBearing);
                                if(mkIndex>=0)
                                {
                                    observatory.setActiveMark(mkIndex); 
                                }
                                else
                                {
                                    // call it unknown
                                    observatory.addFixedMark("unknown", fmBearing);
                                }

                            }

                            // Look for circle readings and store values
                            else
                            {
                                for(int obs=0;obs<4;obs++)
                                {
                                    if((index = buffer.indexOf(circTag[obs]))>=0)
                                    {
                                        circAngle[obs].setAngle(buffer.substring(index+circTag[obs].length()));
                                    }
                                }



                                // Look for declination obs and store times etc
                                for(int obs=0;obs<4;obs++)
                                {
                                    if((index = buffer.indexOf(decTag[obs]))>=0)
                                    {

                                        // increase index to start of time/angle line
                                        index+=decTag[obs].length();  

                                        
                                        // read the time and angle from the buffer, first of all create
                                        // a new buffer from the start of the time/angle line
                                        NumberString numberString = new NumberString(buffer.substring(index));


                                        // Get the time number locations
                                        int numberstart = numberString.getNthNumberStartIndex(1);
                                        // Numbers 1 and 2 on a reading line are the hh:mm time
                                        // written by getAbsAngleString. Numbers 3 to 5 are the
                                        // angle, and number 6 is the decimal-degree copy of the
                                        // angle that GetAbsString writes after it. The variometer
                                        // value therefore starts at number 7, so this layout must
                                        // stay in step with GetAbsString.
                                        int numberend = numberString.getNthNumberEndIndex(2);


                                        // Extract the decTime string and set the decTime
                                        decTime[obs].setTime(buffer.substring(numberstart+index, numberend+index));





                                        // get the start and end numbers for the angle
                                        numberstart = numberString.getNthNumberStartIndex(3);
                                        numberend = numberString.getNthNumberEndIndex(5);


                                        // Extract the angle string and set the decAngle
                                        decAngle[obs].setAngle(buffer.substring(numberstart+index, numberend+index));




                                        // extract variometer value
                                        numberstart = numberString.getNthNumberStartIndex(7);
                                        numberend = numberString.getNthNumberEndIndex(7);
                                        // A missing value is written as 99999.9, which parses back
                                        // to MISSING_DATA, so missing data stays missing across a
                                        // save and reload. dVarTime is set only after the value
                                        // parses, and GetAbsString prints the column only when it
                                        // matches decTime.
                                        Float variometer = new Float(buffer.substring(numberstart+index,numberend+index));
                                        dVar[obs] = variometer.floatValue();
                                        dVarTime[obs].setTime(decTime[obs].getTimeHour(), decTime[obs].getTimeMinute(),0,0);


                                    }
                                }



                                // Look for inclination obs and store times etc
                                for(int obs=0;obs<4;obs++)
                                {
                                    if((index = buffer.indexOf(incTag[obs]))>=0)
                                    {
                                        // increase index to start of time/angle line
                                        index+=incTag[obs].length();  

                                        
                                        // read the time and angle from the buffer, first of all create
                                        // a new buffer from the start of the time/angle line
                                        NumberString numberString = new NumberString(buffer.substring(index));


                                        // Get the time number locations
                                        int numberstart = numberString.getNthNumberStartIndex(1);
                                        int numberend = numberString.getNthNumberEndIndex(2);


                                        // Extract the incTime string and set the incTime
                                        incTime[obs].setTime(buffer.substring(numberstart+index, numberend+index));





                                        // get the start and end numbers for the angle
                                        numberstart = numberString.getNthNumberStartIndex(3);
                                        numberend = numberString.getNthNumberEndIndex(5);


                                        // Extract the angle string and set the incAngle
                                        incAngle[obs].setAngle(buffer.substring(numberstart+index, numberend+index));



                                        // extract F variometer value
                                        numberstart = numberString.getNthNumberStartIndex(7);
                                        numberend = numberString.getNthNumberEndIndex(7);


                                        // it is possible that these values will not exist so only set them
                                        // from the numberstart variable if they are present
                                        if(numberstart>0)
                                        {
                                            Float variometer = new Float(buffer.substring(numberstart+index,numberend+index));
                                            fPPM[obs] = variometer.floatValue();
                                            iVarTime[obs].setTime(incTime[obs].getTimeHour(), incTime[obs].getTimeMinute(),0,0);



                                            // extract h variometer value
                                            numberstart = numberString.getNthNumberStartIndex(8);
                                            numberend = numberString.getNthNumberEndIndex(8);
                                            variometer = new Float(buffer.substring(numberstart+index,numberend+index));
                                            hVar[obs] = variometer.floatValue();



                                            // extract z variometer value
                                            numberstart = numberString.getNthNumberStartIndex(9);
                                            numberend = numberString.getNthNumberEndIndex(9);
                                            variometer = new Float(buffer.substring(numberstart+index,numberend+index));
                                            zVar[obs] = variometer.floatValue();
                                        }

                                    }
                                }

                            }






                        } // End if '#' (i.e. comment)
                    }




                }


                // Catch any problems in converting data and ignore errors
                // hopefully the defaults will prevail
                catch (NumberFormatException e)
                {
                }
                catch (StringIndexOutOfBoundsException e)
                {
                }
                       





            } // End do
            while(inchar != -1);
        }
        catch(FileNotFoundException e)
        {
        }
        catch (java.io.IOException e)
        {
        }

        

        // convert the inclination readings to P angles
        calcPAngles();


        // check to see whether we need to report an error
        if(!quietRead)
        {
            // fail if no valid logger name was read
            if(logger.getLoggerName().length()==0)
            {
                // Only when not quiet: in quiet mode a file without a logger name is still
                // accepted.
                JOptionPane.showMessageDialog(null,"Absolute observation file does not contain a valid logger name.",
                                        "Warning...",JOptionPane.WARNING_MESSAGE);

                return false;
            }
        }
        
        
        
        return true;
    }


    
    /**
    Reads in an old style Fluxgate Theodolite abs file.
    */
    public boolean ReadFGObFile(File obFile)
    {
        String header = "FLUXGATE THEODOLITE ABSOLUTE OBSERVATION";
        String obsTitle = "Site Name:";
        String dateTitle = "Date:";
        String observerTitle = "Observer:";
        String fgTitle = "Fluxgate:";
        String theodTitle = "Theodolite:";
        String fmTitle = "Fixed Mark Az:";
        String siteDiffTitle = "Site Diff";
        String circleTitles[] = new String[4];
        
        circleTitles[CL1] = "Circle Left 1:";
        circleTitles[CR1] = "Circle Right 1:";
        circleTitles[CL2] = "Circle Left 2:";
        circleTitles[CR2] = "Circle Right 2:";
        
        String decObTitles[] = new String[4];
        decObTitles[WU] = "WU :";
        decObTitles[ED] = "ED :";
        decObTitles[WD] = "WD :";
        decObTitles[EU] = "EU :";
        
        String incObTitles[] = new String[4];
        incObTitles[NU] = "NU :";
        incObTitles[SD] = "SD :";
        incObTitles[ND] = "ND :";
        incObTitles[SU] = "SU :";
        
        boolean eof = false;
        boolean logger_edited = false;
        boolean obs_edited = false;
        
        
        BufferedReader reader;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(obFile)));
        }
        catch (java.io.FileNotFoundException e)
        {
            return false;
        }

        try (reader)
        {
            int n;
            String str;


            //trap empty first line
            String buffer;
            buffer = reader.readLine();
            // A legacy file must start with an empty line and then the header line. Anything else
            // returns false before any field changes.
            if(buffer == null || !buffer.equals(""))
                return false;

     
            //Read the header
            buffer = reader.readLine();
            if(buffer == null || buffer.indexOf(header)<0)
                return false;
            

            // read data lines until EOF
            while(!eof)
            {
                // read the next line until Null is returned
                buffer = reader.readLine();
             
                
                // return if no more data to read
                if(buffer==null)
                {
                    eof = true;
                    break;
                }


                // Check for site difference without colon at end of string
                if((n = buffer.indexOf(siteDiffTitle))>=0)
                {
                    // add the colon
                    str = buffer.substring(0,n+9) + ":" +
                                    buffer.substring(n+9,buffer.length());
                    // Legacy files write the site difference label without a colon. A colon is
                    // inserted after the 9 characters of "Site Diff" so the ':' split below
                    // isolates the label: "Site Diff  -2.5" becomes "Site Diff:  -2.5". Because
                    // the title then gains the colon, later colon-less lines are left unaltered.
                    buffer = str;
                    siteDiffTitle += ":";
                }


                
                // only process non-empty buffers
                while(buffer.length()>0)
                {
                    // extract all tokens from the row
                    n = buffer.indexOf(':');


                    //get the length of the title for remembering later
                    if(n<0)
                    {
                        // No colon left means no further pair on this line.
                        buffer = "";
                    }
                    else
                    {
                        // The title runs up to and including the first colon, and the values
                        // follow it. A line may hold several Title: value pairs. Each branch
                        // leaves only its unread tokens in buffer, so the loop moves on to the
                        // next pair.
                        str = buffer.substring(0,n+1);
                        buffer = buffer.substring(n+1);

                        //strip any leading spaces from the string
                        buffer = buffer.trim();
    
                        //create a new tokenizer to examine remaining data 
                        StringTokenizer tokens = new StringTokenizer(buffer, " ");
            



                        //search for an observatory code from the first entry
                        if(str.indexOf(obsTitle)>=0)
                        {
                            //obtain the code
                            str = tokens.nextToken();
                            // The observatory is matched by its code, not its name. The logger
                            // used is the first one in settings whose observatory index equals
                            // this one.
                            n = settings.gdasObservatories.findCode(str);
                            if(n>=0)
                            {
                                //use this observatory
                                observatory.copy(settings.gdasObservatories.
                                                     getObservatory(n));
                                
                                //look for the logger
                                for(int m=0;m<settings.gdasLoggers.getNumber();m++)
                                {
                                    if(settings.gdasLoggers.getLogger(m).getObservatory()==n)
                                    {
                                        settings.gdasLoggers.setActive(m);
                                        logger.copy(settings.gdasLoggers.getLogger(m));
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                //have an invalid observatory
                                observatory.setName(str);
                                // An unknown code is kept as the observatory name, and the
                                // observatory is added to settings at the end of the read.
                                obs_edited = true;
                            }

                            buffer = buffer.substring(str.length());
                            buffer = buffer.trim();
                        }
                    
                    
                        //search for a date
                        else if(str.indexOf(dateTitle)>=0)
                        {
                            //get tokens
                            str = tokens.nextToken();
                            // The date is one token of three ':'-separated integers.
                            StringTokenizer dateTokens = new StringTokenizer(str, ":");

                            //fill date
                            obDate.setDate(Integer.parseInt(dateTokens.nextToken()),
                                           Integer.parseInt(dateTokens.nextToken()),
                                           Integer.parseInt(dateTokens.nextToken()));
                            buffer = buffer.substring(str.length());
                            buffer = buffer.trim();
                        }


                    
                        //search for an observer
                        else if(str.indexOf(observerTitle)>=0)
                        {
                            //obtain the name
                            str = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                            // Only the first space-separated word is kept as the observer. Any
                            // remaining words stay in buffer. With no word the name is empty; the
                            // serial numbers below are read the same way.
                            observatory.setObserverName(str);
                            buffer = buffer.substring(str.length());
                            buffer = buffer.trim();
                        }
            



                        //search for a fluxgate title
                        else if(str.indexOf(fgTitle)>=0)
                        {
                            //obtain the serial number
                            str = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                            observatory.setFluxgateSN(str);
                            buffer = buffer.substring(str.length());
                            buffer = buffer.trim();
                        }
            




                        //search for a theodolite title
                        else if(str.indexOf(theodTitle)>=0)
                        {
                            //obtain the serial number
                            str = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                            observatory.setTheodoliteSN(str);
                            buffer = buffer.substring(str.length());
                            buffer = buffer.trim();
                        }
                        
            



                        //search for a fixed mark azimuth
                        else if(str.indexOf(fmTitle)>=0)
                        {
                            Angle fmBearing = new Angle();

                            //obtain the angle
                            fmBearing.setAngle(Integer.parseInt(tokens.nextToken()),
                                            Integer.parseInt(tokens.nextToken()),
                                            Integer.parseInt(tokens.nextToken()));

                            n = observatory.findMarkBearing(fmBearing);
                            if(n>=0)
                                observatory.setActiveMark(n);
                            else
                            {
                                //have an unregistered mark 
                                observatory.addFixedMark("unknown", fmBearing);
                            }
                            // Set for every fixed mark line, matched or not, so settings are saved
                            // after any legacy file that has one.
                            obs_edited = true;

                            buffer = "";
                            while(tokens.hasMoreTokens())
                            {
                                buffer = buffer + tokens.nextToken() + " ";
                            }
                            buffer = buffer.trim();
                        }
            
                       



                        //search for a site difference
                        else if(str.indexOf(siteDiffTitle)>=0)
                        {
                            //obtain the difference
                            str = tokens.nextToken();
                            // Goes into the current logger, which is then added to settings at the
                            // end.
                            logger.setSiteDifference(Float.parseFloat(str));
                            logger_edited = true;

                            buffer = buffer.substring(str.length());
                            buffer = buffer.trim();
                        }
            
                       



                        // if this is none of the above then look for the
                        //  circle, declination and inclination titles
                        else
                        {
                            // n indexes circleTitles, decObTitles and incObTitles alike. Each
                            // title array must therefore use the same index constants as the
                            // reading arrays.
                            for(n=0;n<4;n++)
                            {
                                // look for circle readings...
                                if(str.indexOf(circleTitles[n])>=0)
                                {
                                    circAngle[n].setAngle(Integer.parseInt(tokens.nextToken()),
                                                    Integer.parseInt(tokens.nextToken()),
                                                    Integer.parseInt(tokens.nextToken()));

                                    buffer = "";
                                    while(tokens.hasMoreTokens())
                                    {
                                        buffer = buffer + tokens.nextToken() + " ";
                                    }
                                    buffer = buffer.trim();
                                }


                                // decl observations...
                                else if(str.indexOf(decObTitles[n])>=0)
                                {
                                    str = tokens.nextToken();
                                    StringTokenizer dateTokens = new StringTokenizer(str, ":");

                                    // The first token holds the time as three ':'-separated
                                    // integers. The angle is the next three integer tokens.
                                    decTime[n].setTime(Integer.parseInt(dateTokens.nextToken()),
                                                         Integer.parseInt(dateTokens.nextToken()),
                                                         Integer.parseInt(dateTokens.nextToken()), 0);

                                    decAngle[n].setAngle(Integer.parseInt(tokens.nextToken()),
                                                        Integer.parseInt(tokens.nextToken()),
                                                        Integer.parseInt(tokens.nextToken()));

                                    buffer = "";
                                    while(tokens.hasMoreTokens())
                                    {
                                        buffer = buffer + tokens.nextToken() + " ";
                                    }
                                    buffer = buffer.trim();
                                }
            



                                // incl observations...
                                else if(str.indexOf(incObTitles[n])>=0)
                                {
                                    str = tokens.nextToken();
                                    StringTokenizer dateTokens = new StringTokenizer(str, ":");

                                    incTime[n].setTime(Integer.parseInt(dateTokens.nextToken()),
                                                         Integer.parseInt(dateTokens.nextToken()),
                                                         Integer.parseInt(dateTokens.nextToken()), 0);

                                    incAngle[n].setAngle(Integer.parseInt(tokens.nextToken()),
                                                       Integer.parseInt(tokens.nextToken()),
                                                       Integer.parseInt(tokens.nextToken()));


                                    buffer = "";
                                    while(tokens.hasMoreTokens())
                                    {
                                        buffer = buffer + tokens.nextToken() + " ";
                                    }
                                    buffer = buffer.trim();
                                }
            
                            }
                        }
                    }
                }
            }
        }
        catch (EOFException e)
        {
            eof = true;
        }
        catch (java.io.IOException e)
        {
            return false;
        }
        catch (NumberFormatException | NoSuchElementException e)
        {
            // A malformed number, or a site name, date or reading with no value, rejects the whole
            // file here, after earlier fields were already stored. ReadAbsFile then tries the
            // GDASView reader on the same file.
            return false;
        }
        
        
        if(obs_edited)
        {
            // Anything created or changed during the read is added to settings, and
            // settings.save() is called once, after the whole file.
            settings.gdasObservatories.add(observatory);
            settings.edited = true;
        }
        if(logger_edited)
        {
            settings.gdasLoggers.add(logger);
            settings.edited = true;
        }
        
        if(settings.edited)
            settings.save();
            
        return true;
    }





    /**
    Write the observation to an Abs File
    */
    public void WriteAbsFile(File AbsFile) throws IOException
    {

        // Overwrites any existing file. A write error is passed on to the caller, which reports
        // it; other exceptions are shown in a dialog.
        try (FileWriter absStream = new FileWriter(AbsFile, false))
        {


            // Write the file
            absStream.write(GetAbsString());
        }
        catch(IOException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null,e.toString(),"Exception",JOptionPane.WARNING_MESSAGE);
        }

    }




    /**
    Returns a string of the abs file contents.
    */
    public String GetAbsString()
    {
        // Line ends are CRLF. ReadGDASViewObFile depends on this layout: the tags, the number
        // positions within each reading line, and the order of the Observatory, Logger and
        // observatory lines.
        String RetString = new String();


        // if remote mode then miss off the observatory field
        if(!settings.getRemoteMode())
            RetString+=observatoryTag+" ";


        // observatory name only written when not in remote mode
        if(!settings.getRemoteMode())
            RetString+=observatory.getName() +    "\r\n";  
            
            
        // In remote mode the Observatory and Site Difference lines are left out, so on reading
        // back both come from the logger settings. Logger must stay after Observatory and before
        // the observatory fields.
        RetString+=loggerTag+" ";
        RetString+=logger.getLoggerName() +                                                 "\r\n";
        RetString+=observerTag+" ";
        RetString+=observatory.getObserverName() +                                          "\r\n";
        RetString+=dateTag+" ";
        RetString+=obDate.getDateString() +                                                    "\r\n";
        
        
        // site difference only written when not in remote mode
        if(!settings.getRemoteMode())
            RetString+=siteDiffTag+" ";
        if(!settings.getRemoteMode())
            RetString+=logger.getSiteDifferenceString() +                                        "\r\n";
        
        
        // add the theodolite SN
        RetString+=theodoliteSNTag+" ";
        RetString+=observatory.getTheodoliteSN() +                                     "\r\n";
        
        
        // add the theodolite vertical scale offset
        RetString+=theoVertOffsetTag+" ";
        RetString+=observatory.getTheoVertOffsetString() +                                     "\r\n";
        
        
        // add the fluxgate SN
        RetString+=fluxgateSNTag+" ";
        RetString+=observatory.getFluxgateSN() +                                     "\r\n";
        RetString+= "\r\nFIXED MARK READING\r\n\r\n";

        
        // add each observation
        for(int obs=0;obs<4;obs++)
        {
            // Written in index order, so the file lists CR 1, CL 1, CR 2, CL 2.
            RetString +=getAbsAngleString(circTag[obs], null, circAngle[obs]) +                 "\r\n";
        }


        // add the mean
        RetString +=getAbsAngleString(meanTag, null, getMeanAngle(circAngle)) + "\r\n";
        
        
        RetString += "\r\n";
        

        // add the fixed mark azimuth
        RetString +=getAbsAngleString(fmTag,null,observatory.getActiveMarkBearing()) + "\r\n";
        
        
        // add the true north circle value
        RetString+=getAbsAngleString(tnTag,null,getTrueNCircleAngle()) + "\r\n";
        
        
        // for each declination obs
        RetString+="\r\nDECLINATION OBSERVATION\r\n";
        RetString+="                                                            VarD(nT)\r\n";
        for(int obs=0;obs<4;obs++)
        {
            RetString+=getAbsAngleString(decTag[obs],decTime[obs],decAngle[obs]) + " ";
            RetString+=decAngle[obs].getDecimalDegreesString() + "\u00b0            ";


            // if the decTime and dVarTime are the same then display the dvar
            if(decTime[obs].getTimeInMillis() == dVarTime[obs].getTimeInMillis())
            {
                // The variometer column appears only when dVarTime equals decTime to the
                // millisecond. dVarTime holds whole minutes, so a reading at hh:mm:30 gets no
                // column. MissingVarioString is as wide as getVariometerString's 8-character field
                // and reads back as MISSING_DATA.
                if(dVar[obs]<MISSING_DATA)
                    RetString+=getVariometerString(dVar[obs]);
                else
                    RetString+=MissingVarioString;
            }

            RetString+="\r\n";
        }


        // and the mean resolved declination
        RetString +=getAbsAngleString(meanTag,getMeanTime(decTime),getMeanAngle(decAngle)) + "\r\n\r\n";
        RetString +=getAbsAngleString(declinationTag,getMeanTime(decTime),getDeclinationAngle()) + " ";
        RetString +=getDeclinationAngle().getDecimalDegreesString() + "\u00b0\r\n";


        // for each inclination obs
        RetString+="\r\nINCLINATION OBSERVATION\r\n";
        RetString+="                                                   PPMF(nT) VarH(nT) VarZ(nT)\r\n";
        for(int obs=0;obs<4;obs++)
        {
            RetString +=getAbsAngleString(incTag[obs], incTime[obs], incAngle[obs]) + " ";
            // The P angle written here is recomputed on reading, not read back.
            RetString +=incPAngle[obs].getDecimalDegreesString() + "\u00b0   ";

            
            
            // check whether we need to write variometer data
            if(incTime[obs].getTimeInMillis()==iVarTime[obs].getTimeInMillis())
            {
                // fppm
                if(fPPM[obs]<MISSING_DATA)
                    RetString+=getVariometerString(fPPM[obs]) + " ";
                else
                    RetString+=MissingVarioString + " ";    

                // h
                if(hVar[obs]<MISSING_DATA)
                    RetString+=getVariometerString(hVar[obs]) + " ";
                else
                    RetString+=MissingVarioString + " ";
                
                // z
                if(zVar[obs]<MISSING_DATA)
                    RetString+=getVariometerString(zVar[obs]);
                else
                    RetString+=MissingVarioString + " ";                
            }

            
            // newline
            RetString+="\r\n";
        }


        RetString+="\r\n";
        RetString +=getAbsAngleString(inclinationTag, getMeanTime(incTime), getInclinationAngle()) + " ";
        RetString +=getInclinationAngle().getDecimalDegreesString() + "\u00b0\r\n";
        RetString+="\r\nBASELINES\r\n\r\n";
        RetString +=getBaselineString();
        RetString +="\r\n";
        RetString +=getCollimationString();


        // if not remote mode then write the
        // contents of GDASView configuration to end of data
        if(!settings.getRemoteMode())
        {
        
            int field;
        
            
            RetString+="\r\n\r\nGDASVIEW SETTINGS\r\n\r\n";
            RetString+="GDASView Version: " + GDASSettings.version + "\r\n";
            RetString+="H Baseline (nT): " + logger.getHBaselineString() + "\r\n";
            RetString+="D Baseline (dg): " + logger.getDeclinationBaseline().getDecimalDegreesString() + "\r\n";
            RetString+="Z Baseline (nT): " + logger.getZBaselineString() + "\r\n";
            RetString+="Site Difference (nT): " + logger.getSiteDifferenceString() + "\r\n";
            field = 0;




            // create a line for each INDIGO channel

            // add the field descriptions
            while(field<logger.INDIGO_CHANNELS)
            {
                switch(field)
                {
                    case 0: RetString+="H                       "; break;
                    case 1: RetString+="D                       "; break;
                    case 2: RetString+="Z                       "; break;
                    case 3: RetString+="Sensor Temperature      "; break;
                    case 4: RetString+="Electronics Temperature ";  break;
                    case 5: RetString+="Digitiser Temperature   "; break;
                    case 6: RetString+="Proton (F)              "; break;
                }
    

                // display offset and scale
                for(int tf=0;tf<2;tf++)
                {
                    // local var to store value
                    float value=0;


                    // store offset or scale
                    switch(tf)
                    {
                        // Each channel gets its offset, then its scale, with four decimals: 1.5 is
                        // written as 1.5000. Channels past index 6 get no label.
                        case 0: RetString+="  Offset: "; value = (logger.getINDIGOOffset(field)); break;
                        case 1: RetString+="  Scale: ";  value = (logger.getINDIGOScale(field));  break;
                    }


                    // create a new format object
                    DecimalFormat floatFormat = new DecimalFormat("0.0000");
                    RetString+=floatFormat.format(value);
                }
    
    
                // linefeed to next line
                RetString+="\r\n";     
                field++;
            }
            
            
        } // End of IF REMOTE MODE
                                                      


        return RetString;
    }
  
  
  
    /**
    Return a string for the Abs file detailing the reading info. If the 
    time is invalid then replace it with 99:99 
    */
    private String getAbsAngleString(String name, DateTime tim, Angle ang)
    {
        // The name is right-justified in a 13-character field and the time in a 6-character field,
        // so "CR 1:" gets 8 leading spaces. The longest tags written, "Declination:" and
        // "Inclination:", are 12 characters. A name over 13 characters throws at the first
        // replace, and the empty string is returned.
        String returnString = "", timeString;

        // catch the error thrown if a string is too long to be stored in the 
        // stringbuffer
        try
        {
            // print the name with space at left
            StringBuffer tempString = new StringBuffer("             ");


            // store
            tempString.replace(tempString.length() - name.length(), tempString.length(), name);


            // return
            returnString += tempString.toString();




            // now do the time. Again print at right of a field (6 chars wide)
            tempString = new StringBuffer("      ");


            // if the time is null then store nothing
            if(tim == null)
            {
                // A null time leaves the field blank; this is used for circle and mark lines.
                timeString = new String("");
            }
            // else get the value from the dateTime object if it is valid
            else if(tim.isTimeValid())
            {
                timeString = new String(tim.getTimeStringMinutes());
            }
            // if the time is invalid then fill with 99:99 value
            else
            {
                timeString = new String("99:99");
            }

            tempString.replace(tempString.length() - timeString.length(), tempString.length(), timeString);


            returnString += tempString.toString() + " ";



            // and the angle...
            returnString +=ang.getAngleString();
        }
        catch (StringIndexOutOfBoundsException sie)
        {
        }



        return returnString;
    }
    
    
    
    /**
    Return the variometer string of data for writing to ABS files
    
    Missing data gives an empty string.
    */
    public String getVariometerString(float var)
    {
        // Anything at or above MISSING_DATA gives the empty string, not the sentinel text.
        if(var>=MISSING_DATA)
            return "";
        
        
        // One decimal place, right-justified in 8 characters: 123.456 gives "   123.5".
        StringBuffer ReturnString = new StringBuffer("        "); 
        
        
        DecimalFormat AbsFloatFormat = new DecimalFormat("0.0");
        String dataString = AbsFloatFormat.format(var);
        
        
        // right justify 
        ReturnString.replace(ReturnString.length()-dataString.length(),ReturnString.length(),dataString);
        

        return ReturnString.toString();
    }
    

    
    
    // the following get methods are for working out baseline values etc
    /**
    D variometer angle = asin(mean D var / H absolute) in degrees */
    public Angle getDVarAngle()
    {
        // Example: a mean D variometer value of 100 nT with H of 20000 nT gives asin(0.005) =
        // 0.2865 degrees. If either input is missing, the default-constructed Angle is returned.
        Angle varAngle = new Angle();

        float dVarMean = getMeanVar(dVar);
        float hAbsolute = getHAbsolute();


        if(dVarMean<MISSING_DATA&&hAbsolute<MISSING_DATA)
        {
            // store angle in radians
            double dBaseRad = Math.asin(dVarMean/hAbsolute);

            // set the angle converting to degrees as we go    
            varAngle.setAngle(Math.toDegrees(dBaseRad));
        }


        return varAngle;
    }



    /**
    F absolute = mean F (PPM) + site difference
    */
    public float getFAbsolute()
    {
        // get fppm
        float fVar = getMeanVar(fPPM);
        // F is formed only when the mean inclination time equals the mean iVarTime and the site
        // difference is valid. Example: a mean F of 48000.0 with a site difference of -2.5 gives
        // 47997.5.
        DateTime meanObTime = getMeanTime(incTime);
        DateTime meanVarTime = getMeanTime(iVarTime);


        // if the times are the same then return F + site difference
        if(meanObTime.getTimeInMillis()==meanVarTime.getTimeInMillis() &&
                        fVar<MISSING_DATA && logger.isSiteDifferenceValid())
        {
            return (fVar + logger.getSiteDifference());
        }


        return MISSING_DATA;
    }



    /**
    H = F absolute * cos(I) */
    public float getHAbsolute()
    {
        // Example: F 48000 nT and I 66 degrees give 48000 * 0.4067 = about 19523.4 nT.
        Angle inclinationAngle = getInclinationAngle();
        float fAbs = getFAbsolute();


        if(inclinationAngle.isValid()&&(fAbs<MISSING_DATA))
        {
            // first of all convert incl to rad
            double inclination = Math.toRadians(inclinationAngle.getDecimalDegrees());

            return (fAbs * (float)Math.cos(inclination)); 
        }


        return MISSING_DATA;
    }



    /**
    Z = F absolute * sin(I) */
    public float getZAbsolute()
    {
        // Example: F 48000 nT and I 66 degrees give 48000 * 0.9135 = about 43850.2 nT.
        Angle inclinationAngle = getInclinationAngle();
        float fAbs = getFAbsolute();


        if(inclinationAngle.isValid()&&(fAbs<MISSING_DATA))
        {
            // first of all convert incl to rad
            double inclination = Math.toRadians(inclinationAngle.getDecimalDegrees());

            return (fAbs * (float)Math.sin(inclination)); 
        }


        return MISSING_DATA;
    }



    /**
    getDBaseline()
    Must ensure times are up to seconds
    */
    public Angle getDBaseline()
    {
        // Absolute declination minus the D variometer angle: 1.5 - 0.2865 = 1.2135 degrees. If any
        // check fails, the default Angle is returned.
        Angle dVarAngle = getDVarAngle();
        Angle dAbsolute = getDeclinationAngle();
        Angle baseAngle = new Angle();

        DateTime meanObTime = getMeanTime(decTime);
        DateTime meanVarTime = getMeanTime(dVarTime);



        // if all valid then carry on
        if(meanObTime.getTimeInMillis()==meanVarTime.getTimeInMillis() && 
                            dVarAngle.isValid() && dAbsolute.isValid())
        {
            baseAngle.setAngle(dAbsolute.getDecimalDegrees() - dVarAngle.getDecimalDegrees());
        }


        return baseAngle;
    }



    /**
    getHBaseline()
    Must ensure times are up to minutes
    */
    public float getHBaseline()
    {
        // Without a D variometer mean, the baseline is H minus the mean H variometer value. With
        // one, the D value is first removed from H in quadrature. Example: H 19523.4, D var 100
        // and H var 19400 give sqrt(19523.4² - 100²) = 19523.14, so the baseline is 123.14. All
        // three means are MISSING_DATA-checked, and the inclination times must match.
        float dVarMean = getMeanVar(dVar);
        float hVarMean = getMeanVar(hVar);
        float hAbsolute = getHAbsolute();
        
        DateTime meanObTime = getMeanTime(incTime);
        DateTime meanVarTime = getMeanTime(iVarTime);


        // check times up to seconds
        if((meanObTime.getTimeInMillis()==meanVarTime.getTimeInMillis())&&
                (hVarMean<MISSING_DATA)&&
                hAbsolute<MISSING_DATA)
        {
            // return the absolute - the mean
            if(dVarMean>=MISSING_DATA)
            {
                return (hAbsolute - hVarMean);
            }
            else
            {    
                double h = hAbsolute;
                double d = dVarMean;          
                float hBase = ((float)Math.sqrt(Math.pow(h, 2.0)-Math.pow(d,2.0)) - hVarMean);
                return hBase;
            }
        }

        return MISSING_DATA;
    }



    /**
    getZBaseline()
    Z Baseline= Z absolute - z variometer
    Must ensure times are up to minutes
    */
    public float getZBaseline()
    {
        // Example: Z 43850.2 with a mean Z variometer value of 43700.0 gives 150.2.
        float zVarMean = getMeanVar(zVar);
        float zAbsolute = getZAbsolute();
        
        DateTime meanObTime = getMeanTime(incTime);
        DateTime meanVarTime = getMeanTime(iVarTime);


        // check times up to seconds
        if((meanObTime.getTimeInMillis()==meanVarTime.getTimeInMillis())&&
                (zVarMean<MISSING_DATA)&&
                (zAbsolute<MISSING_DATA))
        {
            // return the absolute - the mean
            return (zAbsolute - zVarMean);
        }

        return MISSING_DATA;
    }



    /**
    Site Difference baseline
    */
    public float getSDBaseline()
    {
        // returned here so it sits with the other baseline values
        return logger.getSiteDifference();
    }



    /*********************************************************************************************************
    These methods return the various collimation errors (declination delta and epsilon and inclination epsilon)
    *********************************************************************************************************/

    public Angle getDecDelta()
    {
        // Delta is (ED + WD - EU - WU), brought into -180..180 and divided by 4. Example: ED
        // 100.1, WD 280.1, EU 280.0 and WU 100.0 give 0.2, so delta is 0.05 degrees.
        Angle returnAngle = new Angle();
        double angle = 0;
        boolean valid = true;   

        // variables for the delta calculation
        if (decAngle[ED].isValid())
            angle+=decAngle[ED].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[WD].isValid())
            angle+=decAngle[WD].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[EU].isValid())
            angle-=decAngle[EU].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[WU].isValid())
            angle-=decAngle[WU].getDecimalDegrees();   
        else
            valid = false;


        // test for the angle being too large or too small
        if(!valid)
        {
            returnAngle.setInvalid();
        }
        else
        {
            for( ;angle>180.0; angle-=360.0);


            for( ;angle<-180.0; angle+=360.0);


            // set result
            returnAngle.setAngle(angle/4);
        }


        return returnAngle;
    }




    /**
    Declination epsilon = (WU+ED-EU-WD), reduced from +/-360, divided by 4*tan(I)
    */
    public Angle getDecEpsilon()
    {
        // Sums WU + ED - EU - WD. All four readings must be valid, otherwise the result is invalid
        // before any inclination is needed.
        double angle;
        boolean valid = false;


        Angle returnAngle = new Angle();


        // angle for epsilon
        angle=0;    
        valid = true;



        // sum the declination readings
        if (decAngle[WU].isValid())
            angle+=decAngle[WU].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[ED].isValid())
            angle+=decAngle[ED].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[EU].isValid())
            angle-=decAngle[EU].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[WD].isValid())
            angle-=decAngle[WD].getDecimalDegrees();   
        else
            valid = false;


        // invalid if one of the readings is missing
        if(!valid)
        {
            returnAngle.setInvalid();
            return returnAngle;
        }


        // correct for readings on either side of the zero point
        if (Math.abs(decAngle[WU].getDecimalDegrees() - decAngle[ED].getDecimalDegrees())>180)
            angle -= 360;

        // A pair more than 180 apart straddles zero. The WU/ED pair shifts the sum down by 360 and
        // the EU/WD pair shifts it up by 360.
        if (Math.abs(decAngle[EU].getDecimalDegrees() - decAngle[WD].getDecimalDegrees())>180)
            angle += 360;
        
                
        
        
        // derive epsilon and store
        if(angle<0)
            angle = (-360)-angle;
        else
            angle = 360-angle;
            
        
        
        // get the inclination to divide by
        Angle inclinationAngle = getInclinationAngle();
        if(inclinationAngle.isValid())
        {
            double inclination = Math.toRadians(inclinationAngle.getDecimalDegrees());
            angle /= (4 * Math.tan(inclination));
            
            returnAngle.setAngle(angle);
        }
        else
        {
            returnAngle.setInvalid();
        }
        

        return returnAngle; 
    }




    /**
    Inclination epsilon = (ND+SU-NU-SD)/4 using the P angles
    */
    public Angle getIncEpsilon()
    {
        // Uses the P angles, so calcPAngles must have run first. Example: ND 70.2, SU 70.2, NU
        // 70.0 and SD 70.0 give 0.4 / 4 = 0.1 degrees.
        double angle;
        Angle returnAngle = new Angle();
        boolean valid = true;


        // this is in degrees
        angle=0;

        if (incPAngle[ND].isValid())
            angle+=incPAngle[ND].getDecimalDegrees();   
        else
            valid = false;

        if (incPAngle[SU].isValid())
            angle+=incPAngle[SU].getDecimalDegrees();   
        else
            valid = false;

        if (incPAngle[NU].isValid())
            angle-=incPAngle[NU].getDecimalDegrees();   
        else
            valid = false;

        if (incPAngle[SD].isValid())
            angle-=incPAngle[SD].getDecimalDegrees();   
        else
            valid = false;


        if(!valid)
        {
            returnAngle.setInvalid();
        }
        else
        {
            // get the average
            angle/=4;



            returnAngle.setAngle(angle);
        }



        return returnAngle;
    }


    /**
    Declination Zo = H absolute * ((ED+EU-WD-WU)/4) in radians */
    public float getDecZo()
    {
        // The sum is brought into -180..180, quartered, turned into radians and multiplied by H.
        // Example: a sum of 0.4 with H 19523.4 gives 0.1 degrees = 0.0017453 rad, about 34.1 nT.
        double angle=0;
        boolean valid = true;


        if (decAngle[ED].isValid())
            angle+=decAngle[ED].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[EU].isValid())
            angle+=decAngle[EU].getDecimalDegrees();   
        else
            valid = false;

        if (decAngle[WD].isValid())
            angle-=decAngle[WD].getDecimalDegrees();  
        else
            valid = false;

        if (decAngle[WU].isValid())
            angle-=decAngle[WU].getDecimalDegrees();   
        else
            valid = false;



        // check for a possibly missing value
        if(!valid)
        {
            return MISSING_DATA;
        }       
        else
        {



            // bring the angle into -180..180

            if (angle > 180)
            {
                while (angle > 180)
                {
                    angle -= 360.0;
                }
            }
            else if (angle < -180)
            {
                while (angle < -180)
                {
                    angle += 360.0;
                }
            }
 


            // return the H absolute multiplied by angle in radians
            float hAbs = getHAbsolute();

        
            if(hAbs>=MISSING_DATA)
            {
                return MISSING_DATA;
            }
            else
            {
                // return the absolute multiplied by the angle
                return (hAbs * (float)Math.toRadians(angle/4));
            }
        }
    }



    /**
    Inclination Zo = F absolute * ((SD+SU-ND-NU)/4) in radians,
    negated in the southern hemisphere
    */
    public float getIncZo()
    {
        // Example: a sum of 0.4 with F 48000 gives 0.1 degrees in radians times F, about 83.8 nT,
        // negated in the southern case.
        double angle = 0;
        boolean valid = true;   


        if (incPAngle[SD].isValid())
            angle+=incPAngle[SD].getDecimalDegrees();   
        else
            valid = false;

        if (incPAngle[SU].isValid())
            angle+=incPAngle[SU].getDecimalDegrees();   
        else
            valid = false;

        if (incPAngle[ND].isValid())
            angle-=incPAngle[ND].getDecimalDegrees();   
        else
            valid = false;

        if (incPAngle[NU].isValid())
            angle-=incPAngle[NU].getDecimalDegrees();   
        else
            valid = false;



        // check for a possibly missing value
        if(!valid)
        {
            return MISSING_DATA;
        }       
        else
        {
            // return the F absolute multiplied by the angle
            float fAbs = getFAbsolute();



            if(fAbs>=MISSING_DATA)
            {
                return MISSING_DATA;
            }
            else
            {
                // zo = angle in radians * fabsolute
                // check for hemisphere
                if(incAngle[NU].getDecimalDegrees()>90)
                {
                    return (0-(fAbs * (float)Math.toRadians(angle/4)));
                }
                else
                {
                    return (fAbs * (float)Math.toRadians(angle/4));
                }

            }
        }
    }



    /**
    Get the baseline string to write to screen or file for this observation
    */
    public String getBaselineString()
    {
        // The "F (nT): " label is 8 characters plus a 10-character field. The 8-character
        // variometer strings always fit, and missing values print as blank columns.
        String returnString = new String("          Absolute      GDAS  Baseline\r\n");


        // print out F values
        returnString+="F (nT): ";
        StringBuffer blankString = new StringBuffer("          ");
        String dataString = getVariometerString(getFAbsolute());


        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();

        
        blankString = new StringBuffer("          ");
        dataString = getVariometerString(getMeanVar(fPPM));


        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();

        
        blankString = new StringBuffer("          ");
        dataString = logger.getSiteDifferenceString();
        

        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString() + "\r\n";



        // D values
        returnString+="D(deg): ";
        blankString = new StringBuffer("          ");
        Angle angle = getDeclinationAngle();


        // right justify the data in the blank field
        dataString = angle.getDecimalDegreesString();
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();

        
        blankString = new StringBuffer("          ");
        angle = getDVarAngle();


        // right justify the data in the blank field
        dataString = angle.getDecimalDegreesString();
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();
        

        blankString = new StringBuffer("          ");
        angle = getDBaseline();
        dataString = angle.getDecimalDegreesString();


        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();
        // The D baseline is also appended in the Angle's own string form after its decimal-degree
        // column.
        returnString+=angle.getAngleString() + "\r\n";



        // H and Z values
        returnString+="H (nT): ";
        blankString = new StringBuffer("          ");
        dataString = getVariometerString(getHAbsolute());


        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();

        
        blankString = new StringBuffer("          ");
        dataString = getVariometerString(getMeanVar(hVar));


        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();

        
        blankString = new StringBuffer("          ");
        dataString = getVariometerString(getHBaseline());
        

        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString() + "\r\n";
        returnString+="Z (nT): ";
        
        
        blankString = new StringBuffer("          ");
        dataString = getVariometerString(getZAbsolute());


        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();

        
        blankString = new StringBuffer("          ");
        dataString = getVariometerString(getMeanVar(zVar));


        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString();

        
        blankString = new StringBuffer("          ");
        dataString = getVariometerString(getZBaseline());
        

        // right justify the data in the blank field
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString() + "\r\n";



        // Inclination
        returnString+="I (deg): ";
        
        
        // "I (deg): " is one character longer than the other labels, so a 9-character field keeps
        // the value's right edge in line with the first column.
        blankString = new StringBuffer("         ");
        angle = getInclinationAngle();
        

        // right justify the data in the blank field
        dataString = angle.getDecimalDegreesString();
        blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        returnString+=blankString.toString() + "\r\n";


        return returnString;
    }
    
    
    
    /**
    return the string for the collimation errors section of the ABS file
    */
    public String getCollimationString()
    {
        String returnString = new String("COLLIMATION ERRORS\r\n\r\n");
        returnString+="Declination Delta:   ";
        Angle angle = getDecDelta();
        returnString+=angle.getAngleString() + "\r\n";
        returnString+="Declination Epsilon: ";


        angle = getDecEpsilon();
        returnString+=angle.getAngleString() + "\r\n";


        returnString+="Declination Zo (nT): ";

        // concatenate the data string, the data may be
        // longer than the blank field
        StringBuffer blankString = new StringBuffer("     ");
        // trim drops getVariometerString's padding so the value can be right-justified into the
        // narrower 5-character field.
        String dataString = getVariometerString(getDecZo()).trim();


        try
        {
            blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        }
        catch (java.lang.StringIndexOutOfBoundsException siobe)
        {
        }
        returnString+=blankString.toString() + "\r\n";



        returnString+="Inclination Epsilon: ";
        angle = getIncEpsilon();
        returnString+=angle.getAngleString() + "\r\n";
        returnString+="Inclination Zo (nT): ";

        
        // concatenate the data string, the data may be
        // longer than the blank field
        blankString = new StringBuffer("     ");
        dataString = getVariometerString(getIncZo()).trim();

        
        try
        {
            blankString.replace(blankString.length()-dataString.length(),blankString.length(),dataString);
        }
        catch (java.lang.StringIndexOutOfBoundsException siobe)
        {
        }
        returnString+=blankString.toString();


        return returnString;
    }


       

    /**
    Return the default filename to be used for saving this abs file.
    i.e. OBS  - obs code
         YYYY - year                   MM - 2 digit month no (1-12)
         DD - 2 digit day no           HH - 2 digit hour no
         MM - Minute no (2 digits)
         
                           OBSYYYYMMDD_HHMM.txt
    */
    public String getDefaultObFilename()
    {
        String str;

        
			 // create the filename for the abs file, first of all the observatory
        String filename = observatory.getCode();
        // The code is trimmed and upper-cased. Year, month, day, hour and minute are zero-filled
        // to 4 or 2 digits, so month 3 becomes 03.
        filename = filename.trim();
        filename = filename.toUpperCase();



		  
		  // now add the date
		  str = new Integer(obDate.getDateYear()).toString();


		  // ensure we have the correct no of chars, 0 fill
		  while(str.length()<4)
		  {
		      str = "0" + str;
		  }
		  
		  
		  filename += str;
		  

		  
		  // get the month
		  str = new Integer(obDate.getDateMonth()).toString();


		  // ensure we have the correct no of chars, 0 fill
		  while(str.length()<2)
		  {
		      str = "0" + str;
		  }
		  
		  
		  filename += str;

		  
		  
		  // get the day
		  str = new Integer(obDate.getDateDay()).toString();


		  // ensure we have the correct no of chars, 0 fill
		  while(str.length()<2)
		  {
		      str = "0" + str;
		  }
		  
		  
		  filename += str;
		  filename += "_";



        // and the time
        DateTime meanDecTime = getMeanTime(decTime);



		  // The time part comes from the mean declination time, not from obDate.
		  str = new Integer(meanDecTime.getTimeHour()).toString();
		  // ensure we have the correct no of chars, 0 fill
		  while(str.length()<2)
		  {
		      str = "0" + str;
		  }
		  
		  
		  filename += str;
		  
		  
		  // get the minute
		  str = new Integer(meanDecTime.getTimeMinute()).toString();


		  // ensure we have the correct no of chars, 0 fill
		  while(str.length()<2)
		  {
		      str = "0" + str;
		  }
		  
		  
		  filename += str;

		  
		  
		  // adding extension
		  filename+=".txt";



		  return filename;
    }



    /**
     * method getBaselineFileEntry
     *
     * returns the entry line for the baseline file
     *
     * @return   a String
     *
     */
    public String getBaselineFileEntry()
    {
        // used to create line on output to baseline file
        GDASBaselineFileEntry entry = new GDASBaselineFileEntry(this);


        // Callers get an empty string when the entry reports an error.
        if(entry.hasError())
        {
            return "";
        }
        else
        {
            return entry.getOutputLine();
        }
    }




    /**
     * method getAbsoluteListFileEntry
     *
     * returns the entry line for the absolute file list (FGTO style)
     * 
     * @return   a String
     * 
     */
    public String getAbsoluteListFileEntry()
    {
        // used to create line on output to absolute list file
        GDASObservationListFileEntry entry = new GDASObservationListFileEntry(this);


        if(entry.hasError())
        {
            return "";
        }
        else
        {
            return entry.getOutputLine();
        }
    }


}
