package bgs.geophys.DataLogger.Gdas.GdasView.Data;

/**
 * This class implements the handling of an array of GDAS observatories.
 *
 */
public class GDASObservatoriesArray {
    /**
     * gdasObservatory stays null until the first add. Every loop is bounded by this count, so a
     * zero count never touches the array.
     */
    private int                 observatories          = 0;
    private int                 activeObservatory      = -1;
    private GDASObservatory[]   gdasObservatory;


    // Constructor
    public GDASObservatoriesArray() {
        initialise();
    }

    // Initialise the observatories array.
    private void initialise() {
        observatories = 0;
        activeObservatory = -1;
    }

    // Gets the total number of GDAS observatories present in the GDASObservatoriesArray.
    public int getNumber() {
        if (observatories<0) return 0;
        return observatories;
    }

    // Set the active observatory.
    public boolean setActive(int obs) {
        if ((obs<0)||(obs>=getNumber())) return false;
        activeObservatory = obs;
        return true;
    }

    // Get the index to the active observatory.
    public int getActive() {
        if (observatories<=0) return -1;
        // This clamps an index left stale by a deletion. For example, active 2 with two
        // observatories left becomes 1.
        if (activeObservatory>=observatories) activeObservatory=observatories-1;
        return activeObservatory;
    }

    // Add a new observatory to the GDASObservatoriesArray and
    // set it active.
    // If an observatory with the same name already exists in
    // the GDASObservatoriesArray, the old observatory is overwritten.
    // Returns zero or a positive number if successful (index to GDASObservatory in
    // GDASObservatoriesArray that is now active), or -1 if fails.
    public int add(GDASObservatory newObservatory) {
        // An observatory without a name is refused with -1.
        if (newObservatory.getName().length()==0) return -1;

        // Check if observatory with this name already exists.
        int fobs = find(newObservatory.getName());

        // An existing name keeps its slot, which is made active and returned.
        if (fobs>=0) {
            // It does, overwrite.
            gdasObservatory[fobs].copy(newObservatory);
            setActive(fobs);
            return fobs;
        } else {
            // It's a new one, add.
            GDASObservatory[] tempObservatory = new GDASObservatory[getNumber()];
            int obs;

            for (obs=0; obs<getNumber(); obs++) {
                tempObservatory[obs] = new GDASObservatory();
                tempObservatory[obs].copy(gdasObservatory[obs]);
            }
            gdasObservatory = new GDASObservatory[getNumber()+1];
            for (obs=0; obs<getNumber()+1; obs++) gdasObservatory[obs] = new GDASObservatory();
            for (obs=0; obs<getNumber(); obs++) gdasObservatory[obs].copy(tempObservatory[obs]);
            gdasObservatory[getNumber()].copy(newObservatory);
            observatories++;

            setActive(getNumber()-1);

            return getActive();
        }
    }

    // Delete the observatory with the specified index from the
    // GDASObservatoriesArray.  If the supplied index is not valid, nothing happens.
    // Returns the index of the active observatory afterwards, or -1 if there is none.
    public int delete(int observatory) {
        if ((observatory<0)||(observatory>=getNumber())) return getActive();

        observatories--;

        GDASObservatory[] tempObservatory = new GDASObservatory[getNumber()];
        int obs;

        for (obs=0; obs<observatory; obs++) {
            tempObservatory[obs] = new GDASObservatory();
            tempObservatory[obs].copy(gdasObservatory[obs]);
        }
        for (obs=observatory; obs<getNumber(); obs++) {
            tempObservatory[obs] = new GDASObservatory();
            tempObservatory[obs].copy(gdasObservatory[obs+1]);
        }
        gdasObservatory = new GDASObservatory[getNumber()];
        for (obs=0; obs<getNumber(); obs++) {
            gdasObservatory[obs] = new GDASObservatory();
            gdasObservatory[obs].copy(tempObservatory[obs]);
        }
        // The active index moves only when the last slot was removed. For example, with three
        // observatories and active 1, deleting 0 leaves active 1, which now holds what was index
        // 2.
        if (observatory==getNumber()){
            setActive(getNumber()-1);
        }

        return getActive();
    }

    // Tries to find a GDAS observatory with the name specified in
    // the GDASObservatoriesArray.
    // The comparison is case in-sensitive.
    // Returns the index to the observatory if found, otherwise -1.
    public int find(String obsName) {
        String newName = obsName.trim();

        // Stored names are already trimmed by setName, so trimming the query is enough for a match
        // ignoring case.
        for (int obs=0; obs<getNumber(); obs++) if (gdasObservatory[obs].getName().compareToIgnoreCase(newName)==0) return obs;

        return -1;
    }

    // Tries to find a GDAS observatory with the code specified in
    // the GDASObservatoriesArray.
    // The comparison is case in-sensitive.
    // Returns the index to the observatory if found, otherwise -1.
    public int findCode(String code) {
        String newCode = code.trim();

        for (int obs=0; obs<getNumber(); obs++) {
            // Stored codes are three uppercase letters or three spaces, so an empty query never
            // matches a blank code.
            if (gdasObservatory[obs].getCode().compareToIgnoreCase(newCode)==0) {
                return obs;
            }
        }

        return -1;
    }

    // Return the active observatory.
    // If there is no active or no observatories, an empty
    // observatory is returned.
    public GDASObservatory getObservatory() {
        return getObservatory(getActive());
    }

    // Return an observatory with the given index.
    // If the index is invalid, an empty observatory is returned.
    public GDASObservatory getObservatory(int i) {
        // This returns the stored instance, so edits through it persist. An invalid index gives a
        // detached object whose edits are lost.
        if ((i<0)||(i>=getNumber())) return new GDASObservatory();
        return gdasObservatory[i];
    }

    /**
     * Each setter below acts on the active observatory and returns false when there is none.
     */
    public boolean setName(String name) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setName(name);
    }

    public boolean setCode(String code) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setCode(code);
    }

    public boolean setInstitute(String name) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setInstitute(name);
    }

    public boolean addFixedMark(GDASFixedMark mark) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].addFixedMark(mark);
    }

    public boolean setFixedMarkBearing(Angle angle) {
        int obs = getActive();
        if (obs<0) return false;

        // This targets the last fixed mark, not the active one. With no marks the index is -1 and
        // false comes back.
        return gdasObservatory[obs].setFixedMarkBearing(angle, gdasObservatory[obs].getNFixedMarks()-1);
    }

    public boolean setLatitude(Angle angle) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setLatitude(angle);
    }

    public boolean setLongitude(Angle angle) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setLongitude(angle);
    }

    public boolean setElevation(float elev) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setElevation(elev);
    }

    public boolean setK9Value(float K9) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setK9Value(K9);
    }

    public boolean setTheodoliteSN(String sn) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setTheodoliteSN(sn);
    }

    public boolean setFluxgateSN(String sn) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setFluxgateSN(sn);
    }

    public boolean setObserverName(String observer) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setObserverName(observer);
    }

    public boolean setTheoVertOffset(float offs) {
        int obs = getActive();
        if (obs<0) return false;

        return gdasObservatory[obs].setTheoVertOffset(offs);
    }
}
