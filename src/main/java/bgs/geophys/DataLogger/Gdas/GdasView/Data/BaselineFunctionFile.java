package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import Jama.Matrix;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.SimpleTimeZone;
import java.util.Vector;

/**
 * Holds a baseline function file. A function file can be made up of a variety
 * of different functions for each channel. The file can also be changed and
 * saved.
 *
 */
public class BaselineFunctionFile
        extends Observable
        implements Observer
{

    public static final float NO_DATA_FLAG = 99999.9f;
    private String functionFileName = null;
    private String baselineDirPath = null;
    private File baselineFunctionFile;
    private GDASBaselineFile baselineFile;
    private Vector<BaselineFunctionEntry> hFunctions;
    private Vector<BaselineFunctionEntry> dFunctions;
    private Vector<BaselineFunctionEntry> zFunctions;
    private Vector<BaselineFunctionEntry> sdFunctions;
    public static final int H_COMPONENT = 0;
    public static final int D_COMPONENT = 1;
    public static final int Z_COMPONENT = 2;
    public static final int SD_COMPONENT = 3;
    public static final int COMPONENTS = BaselineFunctionEntry.COMPONENTS.length;
    private static DateTime startTime; // Used in getAdoptedBaseline.
    private static DateTime endTime; // Ditto
    private static Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
    private boolean isEdited = false;
    private int year;

    /**
     * Create a new BaselineFunctionFile object
     *
     * @param baselinefile the baseline file this function file belongs to
     * @param loggerName the name of the logger
     */
    public BaselineFunctionFile(GDASBaselineFile baselinefile,
            String loggerName
    ) {
        // Year and observatory code come from the baseline file name.
        int year = GDASBaselineFile.getYear(baselinefile.getFilename());
        String obsCode = GDASBaselineFile.getObservatoryCode(baselinefile.getFilename());

        baselineDirPath = baselinefile.getFilename().getParent();
        // baselineFile must be set before initialise. The default functions are fitted against its
        // entries straight away.
        baselineFile = baselinefile;
        // Edits to the baseline file arrive in update, which refits the changed component.
        baselineFile.addObserver(this); // to record changes.
        this.initialise(loggerName, obsCode, year);
        this.loadFile();

    }

    /**
     * Sets up the file name and the default functions
     */
    private void initialise(String logger, String obsCode, int year) {

        this.setFunctionFileName(logger, obsCode, year);
        this.year = year;
        this.hFunctions = new Vector<BaselineFunctionEntry>();
        this.dFunctions = new Vector<BaselineFunctionEntry>();
        this.zFunctions = new Vector<BaselineFunctionEntry>();
        this.sdFunctions = new Vector<BaselineFunctionEntry>();
        this.initialiseDefaultFunctions();
    }

    /**
     * Loads the data contained in an XML baseline file. If the data are not
     * there, it initialises the functions to be the default values.
     *
     * @return true if successful, false if unsuccessful.
     */
    private boolean loadFile() {
        // A function file name is required...
        if (this.functionFileName == null) {
            return false;
        }
        // Load the file if it exists, else keep the default functions.
        this.baselineFunctionFile = new File(this.baselineDirPath,
                this.functionFileName);
        if (!this.baselineFunctionFile.exists()) {
            // Not there ...so we'll use default initialisation and set 
            // so that it is saved by default.
            this.isEdited = true;
            return true;
        }
        // It is there, so load it in ...
        try {
            this.clearStoredFunctions(); // just to be sure.
            this.readXMLBaselineFile();
            // If any component comes back empty, all four are reset to defaults, not just the
            // empty one.
            if ((this.hFunctions.size() < 1) || (this.dFunctions.size() < 1)
                    || (this.zFunctions.size() < 1) || (this.sdFunctions.size() < 1)) {
                // something went wrong - initialise default functions.
                this.initialiseDefaultFunctions();
            }
            return true;
        } catch (Exception e) {
            // A file that can't be read also falls back to the default functions.
            System.out.println(e.getMessage());
            this.initialiseDefaultFunctions();
            return false;
        }
    }

    /**
     * Creates a default set of functions for use if the data file is empty
     */
    private void initialiseDefaultFunctions() {
        this.clearStoredFunctions();
        // Each component gets one function covering the whole year. The line fit below then fills
        // in its coefficients.
        for (int chan = 0; chan < BaselineFunctionFile.COMPONENTS; chan++) {
            // One function entry for now. Add rest at later date.
            this.getFunctions(chan).add(new BaselineFunctionEntry());
            this.getFunctions(chan).firstElement().setComponent(chan);
            this.extendFunctions(chan);
        }
        this.computeLineFunctions();
    }

    /**
     * Function returns the number present in a baseline file series
     *
     * @param chan - either H, D, Z, or SD
     * @return the number of functions
     */
    public int getNumberOfFunctions(int chan) {
        switch (chan) {
            case H_COMPONENT:
                return (this.hFunctions.size());
            case D_COMPONENT:
                return (this.dFunctions.size());
            case Z_COMPONENT:
                return (this.zFunctions.size());
            case SD_COMPONENT:
                return (this.sdFunctions.size());
            default:
                // -1 marks a component number outside 0 to 3.
                return -1;
        }
    }

    /**
     * Adds the function entry into the functionFile properly - ensures that the
     * start date / finish date are correctly sorted
     *
     * @param functionEntry the function to be added
     */
    private void addFunctionEntry(BaselineFunctionEntry functionEntry) {

        Vector<BaselineFunctionEntry> functions = this.getFunctions(functionEntry.getComponent());

        if (functions.size() > 0) {
            DateTime lastEntryDate = functions.lastElement().getFinishDate();
            // The entry is added only if it starts at or after the last entry's finish. Otherwise
            // it is dropped without notice.
            if (lastEntryDate.compare(functionEntry.getStartDate()) <= 0) {
                functions.addElement(functionEntry);
            }
        } else {
            functions.addElement(functionEntry);
        }
    }

    /**
     * Trashes the stored functions
     *
     * @param component : Which component to clear
     * @param index : Which function index to clear
     */
    private void clearStoredFunctions(int component,
            int index) {
        // remove shifts every later function down by one index.
        if (component == H_COMPONENT) {
            this.hFunctions.remove(index);
        }
        if (component == D_COMPONENT) {
            this.dFunctions.remove(index);
        }
        if (component == Z_COMPONENT) {
            this.zFunctions.remove(index);
        }
        if (component == SD_COMPONENT) {
            this.sdFunctions.remove(index);
        }
    }

    /**
     * Really trashes all the stored functions
     */
    private void clearStoredFunctions() {
        for (int component = 0; component < BaselineFunctionFile.COMPONENTS;
                component++) {
            this.getFunctions(component).clear();
        }
    }

    /**
     * Get the index of the function which is applicable for the given date
     *
     * @param chan the component
     * @param time the time to compare against
     * @return the index of the function which is used for this time
     */
    public int getFunctionIndex(int chan,
            DateTime time) {
        // Look through the stored functions and find which one is
        // used for the given time

        for (int count = 0; count < this.getFunctions(chan).size(); count++) {
            BaselineFunctionEntry function =
                    this.getFunctions(chan).get(count);
            // Both bounds are inclusive, and the first match wins. Callers that pass -1 to
            // getFunction will throw.
            if ((function.getStartDate().compare(time) <= 0)
                    && (function.getFinishDate().compare(time) >= 0)) {
                return count;
            }
        }
        // If no function rides for this time, return "-1" index.
        return -1;
    }

    /**
     * Get the function array for a given component
     *
     * @param component - h, d, z, etc...
     * @return the vector functions for the given component
     */
    public Vector<BaselineFunctionEntry> getFunctions(int component) {
        switch (component) {
            case H_COMPONENT:
                return (this.hFunctions);
            case D_COMPONENT:
                return (this.dFunctions);
            case Z_COMPONENT:
                return (this.zFunctions);
            case SD_COMPONENT:
                return (this.sdFunctions);
            default:
                // An unknown component gives null, so callers that call methods on the result will
                // throw.
                return (null);
        }//switch
    }

    public BaselineFunctionEntry getFunction(int chan,
            int index) {
        return this.getFunctions(chan).get(index);
    }

    /**
     * This is the adopted baseline for a particular time
     *
     * @param date the time for which the baseline is required
     * @param component the component requested (h,d,z, etc)
     * @return the value of the adopted baseline at that date
     */
    public float getAdoptedBaseline(DateTime date,
            int component) {

        // The adopted baseline is determined by (i) finding the right function
        // then (ii) computing the relevant value for that day.

        float retVal = NO_DATA_FLAG;
        switch (component) {
            case H_COMPONENT: {
                for (int count = 0; count < this.hFunctions.size(); count++) {

                    BaselineFunctionEntry hFunctionEntry =
                            this.hFunctions.get(count);
                    startTime = hFunctionEntry.getStartDate();
                    endTime = hFunctionEntry.getFinishDate();
                    // Every function is checked. If ranges overlap, the last matching function
                    // wins. A date covered by none returns NO_DATA_FLAG.
                    if ((date.compare(startTime) >= 0)
                            && (date.compare(endTime) <= 0)) {
                        retVal =
                                computeFunctionValue(date,
                                hFunctionEntry.getCoefficients());
                    }
                }
            } //case
            break;
            case D_COMPONENT: {

                for (int count = 0; count < this.dFunctions.size(); count++) {
                    BaselineFunctionEntry dFunctionEntry =
                            this.dFunctions.get(count);
                    startTime = dFunctionEntry.getStartDate();
                    endTime = dFunctionEntry.getFinishDate();
                    if ((date.compare(startTime) >= 0)
                            && (date.compare(endTime) <= 0)) {
                        retVal =
                                computeFunctionValue(date,
                                dFunctionEntry.getCoefficients());
                    }
                }
            } //case
            break;
            case Z_COMPONENT: {

                for (int count = 0; count < this.zFunctions.size(); count++) {
                    BaselineFunctionEntry zFunctionEntry =
                            this.zFunctions.get(count);
                    startTime = zFunctionEntry.getStartDate();
                    endTime = zFunctionEntry.getFinishDate();
                    if ((date.compare(startTime) >= 0)
                            && (date.compare(endTime) <= 0)) {
                        retVal =
                                computeFunctionValue(date,
                                zFunctionEntry.getCoefficients());
                    }
                }
            }
            break;
            case SD_COMPONENT: {
                for (int count = 0; count < this.sdFunctions.size(); count++) {
                    BaselineFunctionEntry sdFunctionEntry =
                            this.sdFunctions.get(count);
                    startTime = sdFunctionEntry.getStartDate();
                    endTime = sdFunctionEntry.getFinishDate();
                    if ((date.compare(startTime) >= 0)
                            && (date.compare(endTime) <= 0)) {
                        retVal =
                                computeFunctionValue(date,
                                sdFunctionEntry.getCoefficients());
                    }
                }
            }//case
            break;
            default:
                retVal = NO_DATA_FLAG;
        }
        return (retVal);
    }

    /**
     * Compute the function value at a particular time...
     */
    private float computeFunctionValue(DateTime date,
            double[] coeffs) {

        float returnVal = 0;  // hold returnedvalue

        // Convert the date time into an elapsed second value - otherwise
        // round-off error ensues - more likely to get a close approximation	

        cal.setTime(date.getDate());   // set calendar to date value		
        // Clearing the year sets it to the calendar default of 1970, so t counts seconds from 1
        // January, counted as if it were 1970, in GMT. 2 January 00:00 gives 86400. This keeps the
        // powers of t far smaller than full epoch seconds. In a leap year, 29 February falls onto
        // 1 March of 1970.
        cal.clear(Calendar.YEAR);
        long time = cal.getTimeInMillis() / 1000L;

        // Calculate value of polynomial at this time:
        if (coeffs == null) {
            return NO_DATA_FLAG;
        } else if (coeffs.length == 0) {
            return NO_DATA_FLAG;
        }
        for (int coNumber = 0; coNumber < coeffs.length; coNumber++) {
            // coeffs[0] multiplies the highest power, the same order computeCoefficients builds
            // its matrix columns in. For example, coefficients {2, 5} give 2*t + 5, where t is the
            // seconds value computed above.
            returnVal += coeffs[coNumber] * Math.pow(time, coeffs.length - (coNumber + 1));
        }
        return (returnVal);
    }

    /**
     * Extends the functions to the begin & end of the year.
     *
     * @param chan the component
     */
    private void extendFunctions(int chan) {
        DateTime date = new DateTime();

        // Get the functions
        Vector<BaselineFunctionEntry> functionsVector =
                this.getFunctions(chan);

        if ((functionsVector == null) || (functionsVector.size() < 1)) {
            return;
        }

        int nFunctions = functionsVector.size();
        BaselineFunctionEntry firstFunction = functionsVector.get(0);
        BaselineFunctionEntry lastFunction = functionsVector.get(nFunctions - 1);

        // The first function is forced to start at 1 January 00:00:00 and the last to end on the
        // year's final day at 23:59:59. Together the functions always span the whole year, even
        // after a split or merge.
        date.setDate(1, this.year);
        date.setTime(0, 0, 0, 0);
        firstFunction.setStartDate(date);
        date.setDate(date.getDaysInYear(), this.year);
        date.setTime(23, 59, 59, 0);
        lastFunction.setFinishDate(date);
    }

    /**
     * Load the function file
     */
    private void readXMLBaselineFile()
            throws Exception {
        FunctionFileXML reader = new FunctionFileXML();
        reader.readXMLBaselineFile(this.baselineFunctionFile);
        // The reader's vectors replace this object's own, and then every function is refitted
        // against the baseline data.
        this.hFunctions = reader.hFunctions;
        this.dFunctions = reader.dFunctions;
        this.zFunctions = reader.zFunctions;
        this.sdFunctions = reader.sdFunctions;
        this.computeLineFunctions();
    }

    //--------------------------------------------------------------------------
    /**
     * Write the baseline function file to a file.
     */
    public void save() {
        FunctionFileXML fileWriter = new FunctionFileXML();
        fileWriter.writeFile(this);
        // The edited flag is cleared only after writeFile returns.
        this.setEdited(false);
    }

//--------------------------------------------------------------------------
    /**
     * Sets the filename field using - obsCode_Logger_Functions_Year.xml
     */
    private boolean setFunctionFileName(String logger,
            String obsCode,
            int year) {
        // A three-space observatory code or an empty logger name leaves functionFileName null.
        // loadFile then returns false.
        if (obsCode.equalsIgnoreCase("   ")) {
            return false;
        } else if (logger.equalsIgnoreCase("")) {
            return false;
        } else {
            this.functionFileName = obsCode + "_" + logger +
                    "_Functions_" + String.valueOf(year) + ".xml";
        }
        return true;
    }

    /**
     * Returns the function file name
     */
    public String getFunctionFileName() {
        return this.functionFileName;
    }

    /**
     * Returns the function file
     */
    public File getFile() {
        return this.baselineFunctionFile;
    }

    //--------------------------------------------------------------------------
    /**
     * Calculates the polynomial coefficients of regression from the data.
     * Linking is accomplished with a least-mean-squared routine. The order of
     * the function is specified in order. Data points are at the moments (in
     * seconds) specified by xData. At this moment, the data values are determined
     * by the YData vector. The coefficients are stored in the function.
     *
     * @param func the function to be fitted
     * @param xData the x points where the data are from
     * @param yData the data values
     * @param order the order of the function
     * @param funcIndex the index of the function
     */
    private void computeCoeficients(BaselineFunctionEntry func,
            Vector xData,
            Vector yData,
            int order,
            int funcIndex) {
        // Create Matrices for Ax=B
        func.setOrder(order);
        int n_points = xData.size();
        Matrix A = new Matrix(n_points, order + 1);
        Matrix B = new Matrix(n_points, 1);

        if ((xData.size() > 0) && (yData.size() > 0)) {
            for (int row = 0; row < n_points; row++) {
                for (int col = 0; col <= order; col++) {
                    // Column col holds x raised to (order - col), so the highest power comes
                    // first. This matches the order computeFunctionValue expects. With three or
                    // more points and order 1, solve gives the least-squares straight line.
                    A.set(row, col, Math.pow((Double)xData.elementAt(row), order - col));
                }
                B.set(row, 0, (Double)yData.elementAt(row));
            }

            // Solve A*X = B
            try {
                Matrix X = A.solve(B);
                double[] coeffs = new double[order + 1];
                for (int index = 0; index <= order; index++) {
                    coeffs[index] = X.get(index, 0);
                }
                func.setCoefficients(coeffs);
            } catch (Exception e) {
                if (func.getOrder() != 0) {
                    func.setOrder(0);
                    this.computeCoeficients(func, xData, yData, 0, funcIndex);
                }
                System.out.println(e.getMessage());
            }
        } else if ((funcIndex == 0) && (this.getFunctions(func.getComponent()).size() == 1)) {
            return;
        } else {
            double[] coeffs = this.interpolateCoeffs(func.getComponent(), funcIndex);
            func.setCoefficients(coeffs);
        }
    }

    /**
     * Interpolates coefficients if no data is present for a particular function
     * index
     */
    private double[] interpolateCoeffs(int chan,
            int funcIndex) {

        int denom = 0;
        float previousBaseline = 0;
        float nextBaseline = 0;
        double[] retArray = new double[1];

        // The result is a single coefficient, which means a constant (order-0) polynomial. The
        // last function copies the value at the previous function's finish. The first function
        // copies the value at the next function's start. If that neighbour has no coefficients,
        // the value is NO_DATA_FLAG.
        if ((funcIndex + 1) == this.getFunctions(chan).size()) {
            // No adopted func on one side.
            BaselineFunctionEntry previousFunction =
                    this.getFunction(chan, funcIndex - 1);
            retArray[0] = this.getAdoptedBaseline(previousFunction.getFinishDate(), chan);
            return retArray;
        } else if (funcIndex == 0) {

            // No adopted func on other side.
            BaselineFunctionEntry nextFunction =
                    this.getFunction(chan, funcIndex + 1);
            retArray[0] = this.getAdoptedBaseline(nextFunction.getStartDate(), chan);
            return retArray;
        }

        BaselineFunctionEntry previousFunction =
                this.getFunction(chan, funcIndex - 1);
        BaselineFunctionEntry nextFunction =
                this.getFunction(chan, funcIndex + 1);
        if (previousFunction.getCoefficients() != null) {
            previousBaseline = this.getAdoptedBaseline(
                    previousFunction.getFinishDate(), chan);
            denom++;
        }
        if (nextFunction.getCoefficients() != null) {
            nextBaseline = this.getAdoptedBaseline(
                    nextFunction.getStartDate(), chan);
            denom++;
        }
        // This is the mean of the neighbours that have coefficients. A previous value of 100 and a
        // next value of 110 give 105. If only one neighbour counts, its value is used alone.
        retArray[0] = (previousBaseline + nextBaseline) / denom;
        return retArray;
    }

    //--------------------------------------------------------------------------


    /**
     * Splits the function at the given time.
     *
     * @param chan the component to be operated on
     * @param date the date of the discontinuity
     */
    public void addDiscontinuity(int chan,
            DateTime date) {

        // The date must fall inside an existing function. If it does not, the index is -1 and
        // getFunction throws.
        int functionIndex = this.getFunctionIndex(chan, date);
        BaselineFunctionEntry function =
                this.getFunction(chan, functionIndex);

        DateTime finishDate = new DateTime();
        // Set up the new functions
        // One after the discontinuity, one before.
        BaselineFunctionEntry afterDisc = new BaselineFunctionEntry();
        afterDisc.setComponent(chan);
        afterDisc.setStartDate(date);
        afterDisc.setFinishDate(function.getFinishDate());
        afterDisc.setOrder(function.getOrder());
        afterDisc.setCoefficients(function.getCoefficients());

        // Sort out the time before the discontinuity
        finishDate.setDate(date.getDate());
        // The earlier function ends one second before the split, so 12:00:00 gives 11:59:59. The
        // two functions therefore never cover the same instant.
        finishDate.add(-1000L);

        BaselineFunctionEntry beforeDisc = new BaselineFunctionEntry();
        beforeDisc.setComponent(chan);
        beforeDisc.setStartDate(function.getStartDate());
        beforeDisc.setFinishDate(finishDate);
        beforeDisc.setOrder(function.getOrder());
        beforeDisc.setCoefficients(function.getCoefficients());

        // Dump the old functions
        this.clearStoredFunctions(chan, functionIndex);
        // Add the new functions...
        this.getFunctions(chan).insertElementAt(afterDisc, functionIndex);
        this.getFunctions(chan).insertElementAt(beforeDisc, functionIndex);
        // Recompute values
        this.computeLineFunctions(chan);

        // The component has a new function, so update the display etc.
        this.setChanged(); // to the plotting so that we can get some coeffs to plot
        this.setEdited(true);
        // A -1 in place of a function index marks that every function of the component was
        // refitted.
        this.notifyObservers(new int[]{chan, -1});


    }

    //==========================================================================

    /**
     * Remove the discontinuity from the file by merging the two preceding and
     * following functions. It uses the parameters of the preceding function
     * and the baseline set recorded for the next.
     *
     * @param chan the component to operate on.
     * @param date the date of the discontinuity to be removed
     */
    public void removeDiscontinuity(int chan,
            DateTime date) {
        this.removeDiscontinuity(chan, this.getFunctionIndex(chan, date));
    }

    public void removeDiscontinuity(int chan,
            int functionIndex) {
        BaselineFunctionEntry mergedFunction = new BaselineFunctionEntry();
        BaselineFunctionEntry beforeDiscFunc =
                this.getFunction(chan, functionIndex - 1);
        BaselineFunctionEntry afterDiscFunc =
                this.getFunction(chan, functionIndex);

        mergedFunction.setComponent(chan);
        mergedFunction.setStartDate(beforeDiscFunc.getStartDate());
        mergedFunction.setFinishDate(afterDiscFunc.getFinishDate());
        // The merged function starts with no coefficients. computeLineFunctions below fits them
        // from the baseline data over the merged span.
        mergedFunction.setOrder(beforeDiscFunc.getOrder());

        // Dump the old functions
        this.clearStoredFunctions(chan, functionIndex - 1);
        this.clearStoredFunctions(chan, functionIndex - 1);
        this.getFunctions(chan).insertElementAt(mergedFunction,
                functionIndex - 1);
        this.computeLineFunctions(chan);

        // The function has changed, so record.
        this.setEdited(true);
        this.setChanged();
        this.notifyObservers(new int[]{chan, -1});
    }

    //==========================================================================

    /**
     * Computes the line functions
     */
    private void computeLineFunctions() {
        for (int chan = 0; chan < COMPONENTS; chan++) {
            for (int func = 0; func < this.getFunctions(chan).size(); func++) {
                this.computeLineFunctions(chan, func);
            }
        }
    }

    // ==========================================================================

    /**
     * Computes the line functions
     *
     * @param chan the component to operate on
     */
    private void computeLineFunctions(int chan) {
        for (int func = 0; func < this.getFunctions(chan).size(); func++) {
            this.computeLineFunctions(chan, func);
        }
    }
    //==========================================================================

    private void computeLineFunctions(int chan,
            int func) {

        Date startTime = new Date();
        Date endTime = new Date();
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        double value = GDASBaselineFileEntry.MISSING_DATA;
        boolean valid = false;
        // temp vector to hold the actual data points that will be used in
        // the curvefitting
        Vector<Double> validXPoints = new Vector<Double>();
        Vector<Double> validYPoints = new Vector<Double>();

        startTime =
                this.getFunction(chan, func).getStartDate().getDate();
        endTime =
                this.getFunction(chan, func).getFinishDate().getDate();
        for (int index = 0; index < this.baselineFile.getNEntries(); index++) {
            GDASBaselineFileEntry entry =
                    this.baselineFile.getEntries().get(index);

            // If the observation date is in the given period then it contributes
            // to the current curve estimation.
            if ((entry.getObDate().compareTo(startTime) >= 0)
                    && (entry.getObDate().compareTo(endTime) <= 0)) {
                value = GDASBaselineFileEntry.MISSING_DATA;
                valid = false;
                switch (chan) {
                    case H_COMPONENT:
                        value = entry.getHBaseline();
                        valid = entry.isHBaselineValid();
                        break;
                    case D_COMPONENT:
                        value = entry.getDBaseline();
                        valid = entry.isDBaselineValid();
                        break;
                    case Z_COMPONENT:
                        value = entry.getZBaseline();
                        valid = entry.isZBaselineValid();
                        break;
                    case SD_COMPONENT:
                        value = entry.getSDBaseline();
                        valid = entry.isSDBaselineValid();
                        break;
                    default:
                        break;
                }
                // A point is used only if its value is more than 0.1 away from MISSING_DATA and it
                // is flagged valid.
                if ((Math.abs(value -
                        GDASBaselineFileEntry.MISSING_DATA) > 0.1)
                        && (valid)) {
                    cal.setTime(entry.getObDate());  // set calendar to date value		
                    // As in computeFunctionValue, x is seconds from 1 January with the year
                    // cleared. The fitted coefficients and later evaluations therefore use the
                    // same time scale.
                    cal.clear(Calendar.YEAR);  // lose year info

                    validXPoints.add(new Double((cal.getTimeInMillis()) / 1000L));
                    validYPoints.add(new Double(value));

                }
            }
        }
        BaselineFunctionEntry functionEntry =
                this.getFunctions(chan).get(func);
        this.computeCoeficients(functionEntry, validXPoints, validYPoints, functionEntry.getOrder(), func);
        // The span is re-extended after every fit, so the year's first and last functions stay
        // anchored to the year bounds.
        this.extendFunctions(chan);
    }

    /**
     * Sets the order of a particular function within the file.
     *
     * @param component The component to alter.
     * @param date A date covered by the desired function
     * @param order The order of the function required
     */
    public void setFunctionOrder(int component, DateTime date, int order) {
        // The date must lie inside a function. Otherwise the index is -1 and the get call throws.
        this.setFunctionOrder(component, this.getFunctionIndex(component, date), order);
    }

    public void setFunctionOrder(int component,
            int funcIndex,
            int order) {

        switch (component) {
            case H_COMPONENT:
                this.hFunctions.get(funcIndex).setOrder(order);
                break;
            case D_COMPONENT:
                this.dFunctions.get(funcIndex).setOrder(order);
                break;
            case Z_COMPONENT:
                this.zFunctions.get(funcIndex).setOrder(order);
                break;
            case SD_COMPONENT:
                this.sdFunctions.get(funcIndex).setOrder(order);
                break;
            default:
                break;
        }

        this.computeLineFunctions(component, funcIndex);
        this.setChanged();
        this.setEdited(true);
        // Only this one function is refitted here, so its index is passed to observers.
        this.notifyObservers(new int[]{component, funcIndex});

    }

    private void setEdited(boolean choice) {
        this.isEdited = choice;
    }

    public boolean getIsEdited() {
        return this.isEdited;
    }

    /**
     * If the baseline data have changed, then the curves which approximate the
     * estimates need to be recalculated.
     *
     * @param o The base baseline object.
     * @param arg The component which is effected (if any).
     */
    @Override
    public void update(Observable o,
            Object arg) {
        // arg must be an int[] whose first element is the component.
        int[] args = (int[]) arg;
        if (o.equals(this.baselineFile)) {
            // Edit made to baseline file, so recompute lines.
            this.computeLineFunctions(args[0]);
            this.setChanged();
            this.notifyObservers(new int[]{args[0], -1});
        }
    }

}// End of class
