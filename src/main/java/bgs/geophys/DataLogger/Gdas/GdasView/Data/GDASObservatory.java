/*
 * Holds one observatory's details: name, three-letter code, institute, a list of named fixed marks
 * with bearings and an active mark, latitude, longitude, elevation, K9 value, instrument serial
 * numbers, observer name and theodolite vertical offset. Most setters normalise or range-check
 * their input and return false when they reject it. copy rebuilds this object from another by
 * passing each value back through those setters, so the same rules apply to copied data. The mark
 * methods bound their indexes by the separate count nFixedMarks, not by the Vector's size.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.text.DecimalFormat;
import java.util.Vector;

public class GDASObservatory {
    private String              observatoryName        = "";
    /**
     * Three spaces stand for "no code"; setCode writes this same blank before any check, so a
     * rejected code leaves it blank.
     */
    private String              observatoryCode        = "   ";
    private String              instituteName          = "British Geological Survey";
    private Vector<GDASFixedMark>       fixedMarks;
    /**
     * Count of marks used as the index bound by every mark method; it is changed by hand alongside
     * fixedMarks.
     */
    private int                 nFixedMarks;
    /**
     * Index into fixedMarks, or -1 when no mark is active.
     */
    private int                 activeFixedMark;
    private Angle               latitude;
    private Angle               longitude;
    private float               elevation;
    private float               K9Value;
    private String              theodoliteSN;
    private String              fluxgateSN;
    private String              observerName;
    private float               theoVertOffset;

    public GDASObservatory() {
        fixedMarks = new Vector<>();
        nFixedMarks = 0;
        activeFixedMark = -1;
        latitude = new Angle();
        longitude = new Angle();
        elevation = 0.0f;
        K9Value = GDASData.MISSING_DATA;
        fluxgateSN = "";
        theodoliteSN = "";
        observerName = "";
        theoVertOffset = 0.0f;
    }

    public GDASObservatory(String name) {
        fixedMarks = new Vector<>();
        nFixedMarks = 0;
        activeFixedMark = -1;
        latitude = new Angle();
        longitude = new Angle();
        elevation = 0.0f;
        K9Value = GDASData.MISSING_DATA;
        theodoliteSN = "";
        fluxgateSN = "";
        observerName = "";
        theoVertOffset = 0.0f;
        // Goes through setName so the name is trimmed, as it is in every other write.
        setName(name);
    }

    public boolean setName(String name) {
        name = name.trim();
        observatoryName = name;
        return true;
    }

    public String getName() {
        return observatoryName;
    }

    public boolean setCode(String code) {
        observatoryCode = "   ";
        // An empty code is accepted and leaves the blank three-space code.
        if ("".equals(code)) return true;

        code = code.trim();
        if (code.length()>3) code = code.substring( 0, 3);
        // Longer input is cut to three characters; shorter input is rejected, e.g. "ab" returns
        // false with the code blank.
        if (code.length()<3) return false;
        byte[] lowCase = new String("az").getBytes();
        byte[] uppCase = new String("AZ").getBytes();
        byte[] inCode  = new String(code).getBytes();
        // ASCII letters only: lower case is shifted to upper case by byte arithmetic, so "abc"
        // becomes "ABC", while "ab1" returns false and the code stays blank.
        for (int ch=0; ch<inCode.length; ch++) {
            if ((inCode[ch]>=uppCase[0])&&(inCode[ch]<=uppCase[1])) continue;
            if ((inCode[ch]>=lowCase[0])&&(inCode[ch]<=lowCase[1])) {
                inCode[ch] -= lowCase[0];
                inCode[ch] += uppCase[0];
                continue;
            }
            return false;
        }
        observatoryCode = new String(inCode);
        return true;
    }

    public String getCode() {
        return observatoryCode;
    }

    public boolean setInstitute(String name) {
        name = name.trim();
        instituteName = name;
        return true;
    }

    public String getInstitute() {
        return instituteName;
    }

    public boolean addFixedMark(GDASFixedMark mark) {
        if (mark.getName().equals("")) return false;

        // Check if name already exists
        int index = findMark(mark.getName());

        // Names match case-insensitively after trimming; a repeat name only takes the new bearing,
        // keeps its existing mark object and becomes active.
        if (index>=0) {
            // Update
            setFixedMarkBearing(mark.getBearing(), index);
            setActiveMark(index);
        } else {
            // New mark
            nFixedMarks++;
            // A new mark object is stored as given, not copied, at the end of the list, and
            // becomes the active mark.
            fixedMarks.add(nFixedMarks-1, mark);
            setActiveMark(nFixedMarks-1);
        }
        return true;
    }

    public boolean addFixedMark(String name, Angle bearing) {
        if (name.equals("")) return false;

        // Check if name already exists
        int index = findMark(name);

        if (index>=0) {
            // Update
            fixedMarks.elementAt(index).setBearing(bearing);
            setActiveMark(index);
        } else {
            // New mark
            nFixedMarks++;
            fixedMarks.add(nFixedMarks-1, new GDASFixedMark(name, bearing));
            setActiveMark(nFixedMarks-1);
        }
        return true;
    }

    public void removeAllMarks() {
        nFixedMarks = 0;
        fixedMarks.removeAllElements();
    }

    /**
     * The active index is not moved here; getActiveMark clamps it later, e.g. three marks with
     * mark 2 active, remove mark 0, and getActiveMark returns 1.
     */
    public void removeFixedMark(int index) {
        nFixedMarks--;
        fixedMarks.remove(index);
    }

    public boolean setFixedMarkBearing(Angle angle, int n) {
        if (n>=0 && n<=nFixedMarks-1) {
            return fixedMarks.elementAt(n).setBearing(angle);
        } else return false;
    }

    public boolean setFixedMarkName(String name, int n) {
        if (n>=0 && n<=nFixedMarks-1) {
            return fixedMarks.elementAt(n).setName(name);
        } else return false;
    }

    /**
     * Returns null rather than throwing for an index outside 0..nFixedMarks-1.
     */
    public GDASFixedMark getFixedMark(int n) {
        if (n>=0 && n<nFixedMarks) {
            return fixedMarks.elementAt(n);
        } else return null;
    }

    public boolean setNFixedMarks(int n) {
        nFixedMarks = n;
        return true;
    }

    public int getNFixedMarks() {
        return nFixedMarks;
    }

    public boolean setActiveMark(int n) {
        if (n>=0 && n<=nFixedMarks-1) {
            activeFixedMark = n;
            return true;
        } else return false;
    }

    public int getActiveMark() {
        // Clamps the stored index on read: no marks gives -1, an index past the end gives the last
        // mark.
        if (nFixedMarks<=0) activeFixedMark = -1;
        if (activeFixedMark>=nFixedMarks) activeFixedMark = nFixedMarks-1;
        return activeFixedMark;
    }

    public boolean setActiveMarkBearing(Angle angle) {
        if (nFixedMarks>0 && activeFixedMark<nFixedMarks) {
            return fixedMarks.elementAt(activeFixedMark).setBearing(angle);
        } else return false;
    }

    public Angle getActiveMarkBearing() {
        if (nFixedMarks>0 && activeFixedMark<nFixedMarks) {
            return fixedMarks.elementAt(activeFixedMark).getBearing();
        } else {
            // With no marks, callers get a fresh Angle marked invalid instead of null.
            Angle a = new Angle();
            a.setInvalid();
            return a;
        }
    }

    public boolean setLatitude(Angle latAngle) {
        // An invalid input also invalidates the stored latitude, so a failed set never keeps the
        // old value.
        if (!latAngle.isValid()) {
            latitude.setInvalid();
            return false;
        }

        double degrees;
        degrees = latAngle.getDecimalDegrees();

        // Only -90 to 90 degrees inclusive is stored; the value is copied into this object's own
        // Angle, so the caller's Angle is not shared.
        if (degrees < -90.0 || degrees > 90.0) {
            latitude.setInvalid();
            return false;
        } else latitude.setAngle(degrees);

        return true;
    }

    public Angle getLatitude() {
        return latitude;
    }

    public boolean setLongitude(Angle lonAngle) {
        if (!lonAngle.isValid()) {
            longitude.setInvalid();
            return false;
        }

        double degrees;
        degrees = lonAngle.getDecimalDegrees();

        while (degrees < -180) degrees += 360.0;
        while (degrees >= 360) degrees -= 360.0;
        longitude.setAngle(degrees);

        return true;
    }

    public Angle getLongitude() {
        return longitude;
    }

    public boolean setElevation(float elev) {
        // Out-of-range elevations return false and leave the earlier value in place.
        if (elev<-1000 || elev>50000) return false;

        elevation = elev;

        return true;
    }

    public float getElevation() {
        return elevation;
    }

    public String getElevationString() {
        StringBuffer ReturnString = new StringBuffer("     ");
        DecimalFormat LongFormat = new DecimalFormat("0");
        String dataString = LongFormat.format(elevation);
        // Right-aligns the rounded whole number in a five-character field, e.g. 123.6 gives "
        // 124".
        ReturnString.replace(ReturnString.length() - dataString.length(),ReturnString.length(),dataString);
        return ReturnString.toString();
    }

    public boolean setK9Value(float K9) {
        // Values at or above GDASData.MISSING_DATA are stored unchanged as missing; other values
        // must lie strictly between 0 and 999, or the field is reset to missing and false
        // returned.
        if (K9>=GDASData.MISSING_DATA) {
            K9Value = K9;
            return true;
        } else if (K9<=0.0f || K9>=999.0f) {
            K9Value = GDASData.MISSING_DATA;

            return false;
        } else {
            K9Value = K9;
            return true;
        }
    }

    public float getK9Value() {
        return K9Value;
    }

    public String getK9ValueString() {
        StringBuffer ReturnString = new StringBuffer("     ");

        // A missing K9 value gives five spaces instead of a number.
        if (K9Value < GDASData.MISSING_DATA) {
            DecimalFormat LongFormat = new DecimalFormat("0");
            String dataString = LongFormat.format(K9Value);
            ReturnString.replace(ReturnString.length() - dataString.length(),ReturnString.length(),dataString);
        }
        return ReturnString.toString();
    }

    public boolean setTheodoliteSN(String sn) {
        // Splitting on single spaces and joining the non-empty parts removes every space, e.g. "
        // 12 34 " becomes "1234".
        String[] tempSN = sn.trim().split(" ");
        theodoliteSN  = "";

        for (int x=0; x<tempSN.length; x++) {
            if (tempSN[x].length()>0) theodoliteSN += tempSN[x];
        }
        return true;
    }

    public String getTheodoliteSN() {
        return theodoliteSN;
    }

    public boolean setFluxgateSN(String sn) {
        String[] tempSN = sn.trim().split(" ");
        fluxgateSN  = "";

        for (int x=0; x<tempSN.length; x++) {
            if (tempSN[x].length()>0) fluxgateSN += tempSN[x];
        }
        return true;
    }

    public String getFluxgateSN() {
        return fluxgateSN;
    }

    public boolean setObserverName(String observer) {
        // The same space-stripping as the serial numbers is used, so "A B" is stored as "AB".
        String[] tempObserver = observer.trim().split(" ");
        observerName  = "";

        for (int x=0; x<tempObserver.length; x++) {
            if (tempObserver[x].length()>0) observerName += tempObserver[x];
        }
        return true;
    }

    public String getObserverName() {
        return observerName;
    }

    public boolean setTheoVertOffset(float offs) {
        // Accepts 0 to 180 inclusive; anything else returns false and keeps the old offset.
        if (offs<0.0f || offs>180.0f) return false;
        theoVertOffset = offs;
        return true;
    }

    public float getTheoVertOffset() {
        return theoVertOffset;
    }

    public String getTheoVertOffsetString() {
        StringBuffer ReturnString = new StringBuffer("     ");
        DecimalFormat LongFormat = new DecimalFormat("0");
        String dataString = LongFormat.format(theoVertOffset);
        ReturnString.replace(ReturnString.length() - dataString.length(),ReturnString.length(),dataString);
        return ReturnString.toString();
    }

    public void copy(GDASObservatory gd) {
        setName(gd.getName());
        // A blank source code trims to an empty string, fails the length check and leaves this
        // code blank.
        setCode(gd.getCode());
        setInstitute(gd.getInstitute());

        // Existing marks are cleared first so the source's marks are not merged with ours; each
        // one is rebuilt as a new GDASFixedMark from its name and bearing.
        removeAllMarks();
        for (int n=0; n<gd.getNFixedMarks(); n++) {
            addFixedMark(gd.getFixedMark(n).getName(), gd.getFixedMark(n).getBearing());
        }
        // Re-adding moves the active mark each time, so the source's count and active index are
        // applied after the loop.
        setNFixedMarks(gd.getNFixedMarks());
        setActiveMark(gd.getActiveMark());

        // Values a setter rejects are not carried over: an invalid source latitude makes ours
        // invalid, while an out-of-range elevation leaves our earlier one.
        setLatitude(gd.getLatitude());
        setLongitude(gd.getLongitude());
        setElevation(gd.getElevation());
        setK9Value(gd.getK9Value());
        setTheodoliteSN(gd.getTheodoliteSN());
        setFluxgateSN(gd.getFluxgateSN());
        setObserverName(gd.getObserverName());
        setTheoVertOffset(gd.getTheoVertOffset());
    }

    // Search for a mark by name
    public int findMark(String name) {
        // Returns the first mark whose name matches case-insensitively after trimming, or -1.
        name = name.trim();

        for (int n=0; n<nFixedMarks; n++) {
            if (fixedMarks.elementAt(n).getName().equalsIgnoreCase(name)) return n;
        }
        return -1;
    }

    // Search for a mark by bearing
    public int findMarkBearing(Angle bearing) {
        double decBearing = bearing.getDecimalDegrees();

        for (int n=0; n<nFixedMarks; n++) {
            double mkBearing = fixedMarks.elementAt(n).getBearing().getDecimalDegrees();
            // Bearings count as equal when their decimal degrees differ by less than 0.0001; the
            // first such mark wins.
            if (Math.abs(decBearing - mkBearing)<0.0001) return n;
        }
        return -1;
    }
}
