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
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Class to manage an array of absolute observations. This class is to keep a
 * list of absolute observations end-to-end in a text file.
 */
public class GDASObservationListFile {

   // Member variables
   private Vector<GDASObservationListFileEntry> entries; // Stores the observation entries
   /**
    * Reset to zero by the constructor. The loops use it rather than entries.size().
    */
   private int n_entries; // Number of entries held. Internal use only
   private boolean error = false; // Flag indicating that an error has occured
   private File filename;
   public static final int H = 0, D = 1, Z = 2, F = 3, I = 4;
   /**
    * Matched exactly when reading, so that this line is skipped. It is written only when save() is
    * asked to write it.
    */
   private final String HEADER = "Date        Day Dec_Time    Dec-Ob  IncTime    Inc-Ob    H-Abs    Z-Abs    F-Abs";

   /**
    * Constructor that reads the observations from a list file.
    */
   public GDASObservationListFile(File file) {

      // Initialisation
      BufferedReader reader = null;
      boolean found = false;
      boolean eof = false;
      n_entries = 0;
      error = false;
      filename = file;
      entries = new Vector<GDASObservationListFileEntry>();

      try {
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
      } catch (FileNotFoundException e) {
         // A missing file gives an empty list without setting the error flag. reader stays null
         // and the read loop is skipped.
         eof = true;
      }

      try {
         while (!eof) {
            String line = reader.readLine();
            if (line == null) {
               eof = true;
            } else if (line.equals(HEADER) || line.equals("")) {
               // Skip header lines and empty lines
            } else {
               // Lines that fail to parse are dropped silently. Lines equal to an earlier entry,
               // within the tolerances of equals(), are not added twice.
               GDASObservationListFileEntry entry = new GDASObservationListFileEntry(line);
               if (!entry.hasError()) {
                  for (int n = 0; n < n_entries; n++) {
                     if (entries.elementAt(n).equals(entry))
                        found = true;
                  }
                  if (!found) {
                     entries.add(entry);
                     n_entries++;
                  }
                  // Reset so the duplicate test starts fresh for the next line.
                  found = false;
               }
            }
         }
      } catch (EOFException e) {
         eof = true;
      } catch (IOException e) {
         error = true;
         eof = true;
      } finally {
         try {
            if (reader != null)
               reader.close();
         } catch (IOException e) {
            error = true;
         }
      }
   }

   /**
    * Check if the object has experienced an error.
    * 
    * @return true if object has experienced an error, otherwise false.
    */
   public boolean hasError() {
      return error;
   }

   /**
    * Add an observation to the list file.
    * 
    * @param entry
    *           New GDASObservationListFileEntry to add to the list
    * @param write_header
    *           If true, the HEADER will be written beginning the file
    * @param suppressMsgs
    *           If true, messages will be suppressed notifying the user of any
    *           duplicates entries in the list file
    */
   public void addEntry(GDASObservationListFileEntry entry, boolean write_header, boolean suppressMsgs) {
      int choice = 0, equal_entry = -1, equal_date = -1;
      boolean add = true;

      // If several entries match, the last one wins. An exact match takes priority over a
      // date-only match.
      for (int n = 0; n < n_entries; n++) {
         if (entries.elementAt(n).equals(entry)) {
            equal_entry = n;
         } else if (entries.elementAt(n).areDatesEqual(entry)) {
            equal_date = n;
         }
      }

      if (equal_entry >= 0) {
         // An exact duplicate is not added, but the file is still rewritten below.
         add = false;
      } else if (equal_date >= 0) {
         if (!suppressMsgs) {
            choice = JOptionPane
                  .showConfirmDialog(
                        null,
                        "An observation from this date and time is already listed in\n"
                              + "the absolute observation text file.\n"
                              + "Select \"Yes\" to overwrite the existing entry or \"No\" to add a\n"
                              + "duplicate line.", "Replace existing entry?", JOptionPane.YES_NO_CANCEL_OPTION);
         }
         // With messages suppressed, choice stays 0, which is JOptionPane.YES_OPTION, so the entry
         // with the same date is replaced without asking. Cancel or closing the dialog adds
         // nothing.
         if (choice == JOptionPane.YES_OPTION) {
            entries.removeElementAt(equal_date);
            n_entries--;
            add = true;
         } else if (choice == JOptionPane.NO_OPTION) {
            add = true;
         } else {
            add = false;
         }
      }

      if (add) {
         entries.add(entry);
         n_entries++;
      }

      // Update the file with the new entry
      boolean status = save(write_header);

      // save() has already shown its own warning on failure, so the user sees two dialogs.
      if (!status) {
         JOptionPane.showMessageDialog(null, "Error saving absolute observation file", "Error",
               JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Write the list of absolute observations to the file, replacing its contents
    * 
    * @param write_header
    *           If true, the HEADER will be written beginning the file
    * @return If the file was written successfully
    */
   public boolean save(boolean write_header) {

      // Truncates and rewrites the whole file, not an append.
      try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)))) {

         if (write_header)
            writer.write(HEADER + "\r\n");

         // Sorts the list in place by declination time. Collections.sort is stable, so entries
         // with equal times keep their order. Lines always end in CR LF.
         Collections.sort(entries, entryCmp);
         for (int n = 0; n < n_entries; n++) {
            writer.write(entries.elementAt(n).getOutputLine() + "\r\n");
         }
      } catch (Exception e) {
         JOptionPane.showMessageDialog(null, e.toString() + "\nPATH: " + filename, "Exception when Saving ",
               JOptionPane.WARNING_MESSAGE);
         return false;
      }
      return true;
   }

   /**
    * Return the default absolute observation file name
    * 
    * @param obsCode
    *           The observatory code
    * @param year
    *           The year of the absolute observations
    * @return The default absolute observation file name
    */
   public static String getDefaultFileName(String obsCode, int year) {
      // For example, code "ABC" and year 2010 give "ABC_AbsObs_2010.txt".
      return obsCode + "_AbsObs_" + String.valueOf(year) + ".txt";
   }

   /**
    * Return the annual mean of the specified field component from the list of
    * absolute observations
    * 
    * @param COMP
    *           The component (H, D, Z, F or I)
    * @return The annual mean
    */
   public double getAnnualMeanFromObs(int COMP) {
      // value is set only by a known component code. Any other code leaves it at 0.0, which is
      // counted, so the mean is 0.0.
      double total = 0.0, value = 0.0;
      int denom = 0;

      for (int i = 0; i < entries.size(); i++) {
         switch (COMP) {
         case H:
            value = entries.get(i).getHabs();
            break;
         case D:
            value = entries.get(i).getDabs();
            break;
         case Z:
            value = entries.get(i).getZabs();
            break;
         case F:
            value = entries.get(i).getFabs();
            break;
         case I:
            value = entries.get(i).getIabs();
         }
         if (GDASBaselineFileEntry.MISSING_DATA - Math.abs(value) > 0.1f) {
            total += value;
            denom++;
         }
      }
      if (denom > 0)
         return total / denom;
      else
         return GDASBaselineFileEntry.MISSING_DATA;
   }

   // Comparator to sort GDASObservationListFileEntries
   static final Comparator<GDASObservationListFileEntry> entryCmp = new Comparator<GDASObservationListFileEntry>() {
      public int compare(GDASObservationListFileEntry object1, GDASObservationListFileEntry object2) {
         // Orders by declination time only. The inclination time and the values play no part.
         return object1.getObDate().compareTo(object2.getObDate());
      }
   };

}
