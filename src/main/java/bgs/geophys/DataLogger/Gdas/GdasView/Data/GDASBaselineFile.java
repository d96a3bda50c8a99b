package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class reads and represents the contents of a GDAS baseline text file
 *
 * Assumes the following filename format: 'ide_Baseline_yyyy.txt'
 * where:
 * ide = Gdas abbreviation for observatory (iaga code).
 * yyyy = four digit year value between 1000-9999
 *
 */
public class GDASBaselineFile extends Observable
{
  private Vector<GDASBaselineFileEntry> entries;  //array of sequential baseline records
  private boolean isNotify = true; //indicates to notify of changes or not
  private boolean hChanged = false;       //indicators for after notifyObservers
  private boolean dChanged = false;       //invoked, so if notification of a
  private boolean zChanged = false;       //delayed baseline change is needed
  private boolean sChanged = false;
  private int n_entries;
  private boolean error = false;
  private File filename;
  private boolean isEdited = false;
  private final String HEADER =
    "Day Date        Dec_Time   Dec-Ob    D-Base Dec-Delta  Dec-Eps   "+
    "Dec-Zo Inc_Time    Inc-Ob   H-Base   Z-Base   Inc-Eps   Inc-Zo    Theod     Fg Observer"+
    "  SD-Base H-Ok D-Ok Z-Ok SD-Ok";

  /**
   * A missing file gives an empty entry list with no error flag. Lines that fail to parse are
   * dropped, and repeated lines are kept once. Only an IOException sets the error flag.
   */
  public GDASBaselineFile(File file)
  {
    BufferedReader reader = null;
    boolean found = false;
    boolean eof = false;
    int n;
    n_entries = 0;
    error = false;

    filename = file;
    entries = new Vector<GDASBaselineFileEntry>();

    try
    {
      reader = new BufferedReader(new InputStreamReader(new
        FileInputStream(filename)));
    }
    catch (FileNotFoundException e)
    {
      // Leaves reader null and skips the read loop.
      eof = true;
    }

    try
    {
      while( !eof )
      {
        String line = reader.readLine();
        if(line == null) { eof = true; }   // end of file
        else
        {
          // The header must match HEADER exactly to be skipped; any other text line is parsed as
          // an entry.
          if (line.equals(HEADER) || line.equals(""))
          {
            // header and blank lines are skipped
          }
          else
          {
            GDASBaselineFileEntry entry = new GDASBaselineFileEntry(line);

            if (!entry.hasError())
            {
              // Linear scan against every entry kept so far, so loading is quadratic in the number
              // of lines.
              for (n = 0; n < n_entries; n++)
                if (entries.elementAt(n).equals(entry))
                   found = true;

              if (!found) //if not already in the table then add it to the table
              {
                entries.add(entry);
                n_entries++;
              }
              found = false;
            }
          }
        }
      }
    }
    catch (EOFException e)      {eof = true;}
    catch (IOException e) {error = true; eof = true;}
    finally
    {
      try { if (reader != null) reader.close(); }
      catch (IOException e) {error = true;}
    }
  }

  /**
   * Sets entries vector.
   * @param data new set of data to place into entries vector
   */
  public void setData(Vector<GDASBaselineFileEntry> data)
  {
    // The given vector itself becomes the entry list; n_entries is its size at this moment.
    entries = data;
    n_entries = data.size();
    setIsEdited(true);
  }

  /**
   * Indicates error during construction
   * @return true if an error occurred while reading the file
   */
  public boolean hasError(){return error;}

  /**
   * Concatenates a single entry to an existing baseline file structure
   * <br>Has a few dialog boxes that confirm overwrites etc...</br>
   * @param entry the entry to add
   * @param write_header boolean to determine whether to write header to top of file
   * @param doSave whether to save the file after adding the entry
   * @param suppressMsgs if true will not inform user that file currently contains
   * that data.  CAUTION - if two contradictory entries exist user will not be warned.
   */
  public void addEntry(GDASBaselineFileEntry entry, boolean write_header,
      boolean doSave, boolean suppressMsgs)
  {
    int n;
    int choice = 0;
    int equal_entry = -1;
    int equal_date = -1;
    boolean add = true;

    // Keeps the last index that matches exactly and the last index with the same date but
    // different content.
    for(n=0; n<n_entries; n++)
    {
      if (entries.elementAt(n).equals(entry)) equal_entry = n;
      else if(entries.elementAt(n).areDatesEqual(entry)) equal_date = n;
    }

    if (equal_entry >= 0) add = false; //if the observation has already been included
    else                               //in the file, then ignore it
    {
      if(equal_date >= 0)
      {
        if(!suppressMsgs)         //no question asked when messages are suppressed
          choice = JOptionPane.showConfirmDialog(null, "An observation from this date and time is already listed in\n" +
                     "the baseline text file.\nSelect \"OK\" to overwrite the existing entry.",
                     "Replace existing entry?", JOptionPane.OK_CANCEL_OPTION);
        // Suppressed messages leave choice at 0, so a same-date entry is replaced without asking.
        // Cancel (2) or closing the dialog (-1) drops the new entry.
        if(choice == 0) //if user selected to overwrite the existing entry
        {
          // Removing before adding keeps n_entries equal to entries.size().
          entries.removeElementAt(equal_date); //then remove existing entry
          n_entries--;
          add = true;
        }
        else if(choice == 1) add = true; //if do not want to overwrite
        else add = false;
      }
    }
    if(add)   //if not overwriting then add the observation to entries
    {
      entries.add(entry);
      n_entries++;
    }
    // Marked edited even when the entry was a duplicate and nothing changed.
    setIsEdited(true);  //notify file has changed
    if(doSave)
    {
      boolean status = save(write_header);
      if(!status)
        JOptionPane.showMessageDialog(null, "Error saving baseline file", "Error",
                                      JOptionPane.ERROR_MESSAGE);
    }
  }

  public boolean save(boolean write_header)
  {
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new
        FileOutputStream(filename))))
    {
      // Lines always end in CRLF, whatever the platform.
      if(write_header) writer.write(HEADER+"\r\n");
      // Sorts the in-memory list in place and stably, so indices used afterwards refer to date
      // order. Entries with equal dates keep their insertion order.
      Collections.sort(entries, entryCmp); //sort entries by observation date first
      for(int n=0; n<n_entries; n++)
      {
        writer.write( entries.elementAt(n).getOutputLine()+"\r\n" );
      }
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(null, e.toString() + "\n" + "PATH: "+filename, "Exception", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    // Only a completed write clears the edited flag; a failure leaves it set.
    setIsEdited(false);
    return true;
  }

  public int getNEntries(){return n_entries;}
  public Vector<GDASBaselineFileEntry> getEntries(){return entries;}
  public File getFilename(){return filename;}

  public static String getObservatoryCode(File baselineFile){
    String filename = baselineFile.getName();
    // The code is the first three characters of the name; names shorter than three characters
    // throw.
    return filename.substring(0,3);
  }

  public static int getYear(File baselineFile){
    int year = -1;
    try
    {
      String filename = baselineFile.getName();
      // Characters 13 to 16, e.g. "abc_Baseline_2010.txt" gives 2010; a shorter or non-numeric
      // name gives -1.
      String yearstr = filename.substring(13,17);
      year = Integer.parseInt(yearstr);
      return year;
    }
    catch (Exception e){ return -1; }
  }

  public void setIsBaselineEntryValid(int comp, int index, boolean value)
  {
    // Indices at or beyond the list size are ignored.
    if (index >= entries.size())
    return;

    // comp 0 to 3 selects H, D, Z or SD. Any other value changes no entry but still notifies and
    // marks the file edited.
    switch (comp)
    {
      case 0:
        entries.get(index).setHBaselineValid(value);
        hChanged = true;
      break;
      case 1:
        entries.get(index).setDBaselineValid(value);
        dChanged = true;
      break;
      case 2:
        entries.get(index).setZBaselineValid(value);
        zChanged = true;
      break;
      case 3:
        entries.get(index).setSDBaselineValid(value);
        sChanged = true;
      break;
    }

    // While notification is off, the per-component flags stay set so that setIsNotify(true) can
    // report the change later.
    if (isNotify)
    {
      setChanged();
      notifyObservers(new int[] {comp, -1});
    }
    setIsEdited(true); //notifies of changes made to file
  }

  /**
   * Sets all four components with no index check.
   */
  public void setIsBaselineEntryValid(int index, boolean value)
  {
    entries.get(index).setHBaselineValid(value);
    hChanged = true;
    entries.get(index).setDBaselineValid(value);
    dChanged = true;
    entries.get(index).setZBaselineValid(value);
    zChanged = true;
    entries.get(index).setSDBaselineValid(value);
    sChanged = true;

    if (isNotify)
    {
      setChanged();
      notifyObservers(new int[] {-1, -1});
    }
    setIsEdited(true); //notifies of changes made to file
  }

  public void setIsNotify(boolean isNotify)
  {
    this.isNotify = isNotify;

    if (isNotify)
    {
      if (hChanged)
      {
        setChanged();
        notifyObservers(new int[] {0, -1});
      }
      if (dChanged)
      {
        setChanged();
        notifyObservers(new int[] {1, -1});
      }
      if (zChanged)
      {
        setChanged();
        notifyObservers(new int[] {2, -1});
      }
      if (sChanged)
      {
        setChanged();
        notifyObservers(new int[] {3, -1});
      }

      // Pending flags are cleared only when notification is turned back on; while it is off they
      // keep accumulating.
      hChanged = dChanged =
      zChanged = sChanged = false;
    }
  }

  private void setIsEdited(boolean value) {isEdited = value;}
  public boolean getIsEdited() {return isEdited;}

  /**
   * Returns the expected filename of a baseline file.
   * @param code ide value
   * @param year yyyy value
   * @return String representation of file to be invoked.
   */
  public static String getBaselineFilename(String code, int year)
  {
    String base = "_Baseline_";
    String file_ext = ".txt";

    // e.g. ("abc", 2010) gives "abc_Baseline_2010.txt", which getObservatoryCode and getYear read
    // back for three-letter codes and four-digit years.
    return code + base + year + file_ext;
  }

  /**
   * Orders entries by observation date only; entries with the same date compare as equal.
   */
  static final Comparator<GDASBaselineFileEntry> entryCmp = new Comparator<GDASBaselineFileEntry>() {

    public int compare(GDASBaselineFileEntry object1, GDASBaselineFileEntry object2)   {
    return object1.getObDate().compareTo(object2.getObDate());
    }
  };

}
