package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Observer;

/**
 * Polls the files' modification times every scanPeriodms and calls the observer when any time
 * differs. The thread starts itself from the constructor.
 */
public class FileListMonitor extends Thread
{
    private ArrayList<File> files;
    /**
     * This list is kept parallel to files by index. If files grows later, the lookup throws and
     * checking stops.
     */
    private ArrayList<Long> lastMod = new ArrayList<Long>();
    private boolean doChecking = true;
    /**
     * The period is static, so it is shared by all monitors, and it is read at every sleep.
     */
    public static int scanPeriodms = 5000;
    private Observer observer;
    
    public FileListMonitor(ArrayList<File> files, Observer observer) {
        
        this.files = files;
        this.observer = observer;
        
        ListIterator<File> i = files.listIterator();
        while (i.hasNext()) {
            lastMod.add(i.next().lastModified());
        }
        
        start();
    }
    
    @Override
    public void run() {
        
        while (doChecking) {
            try {
                sleep(scanPeriodms);
                // A changed time is recorded, so the observer is notified once per change.
                if (getModifiedTimes()) observer.update(null, null);
            } catch (InterruptedException intE) {
                // An interrupt does not end the loop. Only other exceptions clear doChecking.
                intE.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                doChecking = false;
            }
        }
        
    }
    
    // true if any file's modification time differs from the one recorded at construction or at
    // the last change, which then records the new time
    private boolean getModifiedTimes() {
        
        boolean retval = false;
        
        ListIterator<File> i = files.listIterator();
        while (i.hasNext()) {
            int index = i.nextIndex();
            long oldModTime = lastMod.get(index);
            long newModTime = i.next().lastModified();
            if (oldModTime != newModTime) {
                lastMod.set(index, newModTime);
                retval = true;
            }
        }
        
        return retval;
    }
    
}
