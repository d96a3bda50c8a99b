package bgs.geophys.DataLogger.Gdas.GdasView.Data;

/**
 * Class to manage an array GDASLoggers. Contains the array of loggers with
 * methods to query the number of loggers and the active logger to use for all
 * method calls.
 */
public class GDASLoggersArray {

   /**
    * Null until the first add. Afterwards it is always exactly getNumber() long, and each slot
    * holds its own copy of a logger, never the caller's object.
    */
   private GDASLogger[] gdasLogger;
   /**
    * The number of loggers in the configuration
    */
   private int loggers = 0;
   /**
    * -1 means no active logger. getActive() clamps this lazily, so it can briefly point past the
    * end after a delete.
    */
   private int activeLogger = -1;

   /**
    * Constructor for an empty logger list.
    */
   public GDASLoggersArray() {
      initialise();
   }

   /**
    * Initialise object members.
    */
   private void initialise() {
      loggers = 0;
      activeLogger = -1;
   }

   /**
    * Get the number of loggers.
    * 
    * @return Number of loggers.
    */
   public int getNumber() {
      // Guard so that callers and the loops below never see a negative count.
      if (loggers < 0) {
         return 0;
      }
      return loggers;
   }

   /**
    * Set the active logger.
    * 
    * @param log
    *           The number of the logger to consider active.
    * @return true is logger is in range, otherwise false.
    */
   public boolean setActive(int log) {
      // An out-of-range index leaves the current active logger unchanged.
      if (log >= 0 && log < getNumber()) {
         activeLogger = log;
         return true;
      }
      return false;
   }

   /**
    * Get the number of the active logger.
    * 
    * @return The index of the active logger or -1 if no active logger.
    */
   public int getActive() {
      if (loggers <= 0) {
         return -1;
      }
      // Clamps and stores the result. After deleting the last entry, the active logger becomes the
      // new last entry.
      if (activeLogger >= loggers) {
         activeLogger = loggers - 1;
      }
      return activeLogger;
   }

   /**
    * Add a logger.
    * 
    * @param newLogger
    *           The logger to add to the list.
    * @return The index of the logger in the list after addition or -1 if fail.
    * 
    *         Notes. The active logger is set to the newly added logger. If
    *         addresses or ports are duplicated and that is an error then this
    *         should be checked elsewhere.
    * 
    *         If the logger added has the same logger name as an existing logger
    *         then it over-writes the data with the new. If the logger has no
    *         name an error is generated and -1 returned.
    */
   public int add(GDASLogger newLogger) {

      // check for empty name
      if (newLogger.getLoggerName().length() == 0) {
         // An empty name is never stored, so find() cannot match a blank entry.
         return -1;
      }

      // if the logger exists then over write with new
      int found = find(newLogger.getLoggerName());
      // Names match case-insensitively after trimming the search name. A match is overwritten in
      // place and the active logger is not changed in this branch.
      if (found >= 0) {
         gdasLogger[found].copy(newLogger);
         return found;
      }

      // not found so create a new logger
      // create and store a copy of the existing entries
      GDASLogger[] tempLogger = new GDASLogger[getNumber()];
      // The array grows by exactly one on each add, so every existing logger is copied twice: once
      // into the temporary array and once back.
      for (int log = 0; log < getNumber(); log++) {
         tempLogger[log] = new GDASLogger();
         tempLogger[log].copy(gdasLogger[log]);
      }

      // update the number of loggers held and the array
      gdasLogger = new GDASLogger[getNumber() + 1];
      for (int log = 0; log < getNumber() + 1; log++) {
         gdasLogger[log] = new GDASLogger();
      }

      // copy the existing back to the array
      for (int log = 0; log < getNumber(); log++) {
         gdasLogger[log].copy(tempLogger[log]);
      }

      // copy new logger to the last array element
      gdasLogger[getNumber()].copy(newLogger);
      // The count is raised only after the copy. Until then getNumber() is the old count and so
      // the index of the new slot. For example, with 2 loggers the new one goes to index 2 and the
      // count becomes 3.
      loggers++;

      // accept the new logger entry to be the active one
      setActive(getNumber() - 1);

      // Returns the index of the new last entry, which is getNumber() - 1.
      return getActive();
   }

   /**
    * Delete the a logger from the list.
    * 
    * @param logger
    *           The number of the logger to delete.
    * @return The number of the current active logger index.
    */
   public int delete(int logger) {

      // check for sensible logger range
      if (logger < 0 || logger >= getNumber()) {
         // An out-of-range index deletes nothing and reports the unchanged active index.
         return getActive();
      }

      // The count is decremented first, so getNumber() below is the new size. For example,
      // deleting index 1 of 4 gives size 3: slot 0 is kept, and slots 1 and 2 take old entries 2
      // and 3.
      loggers--;

      // create and store a copy of the existing configuration but minus the logger
      GDASLogger[] tempLogger = new GDASLogger[getNumber()];
      for (int log = 0; log < logger; log++) { // loggers up to the one to delete
         tempLogger[log] = new GDASLogger();
         tempLogger[log].copy(gdasLogger[log]);
      }

      for (int log = logger; log < getNumber(); log++) { // loggers after the one to delete
         tempLogger[log] = new GDASLogger();
         // Entries after the deleted one move down by one place.
         tempLogger[log].copy(gdasLogger[log + 1]);
      }

      // now set the number of loggers to the new size and ensure it is empty
      // then copy back the range of loggers just stored.
      gdasLogger = new GDASLogger[getNumber()];
      for (int log = 0; log < getNumber(); log++) {
         gdasLogger[log] = new GDASLogger();
         gdasLogger[log].copy(tempLogger[log]);
      }

      // When the list becomes empty, getNumber() - 1 is -1. setActive rejects it, and getActive()
      // returns -1 anyway.
      if (logger == getNumber()) { // we deleted last element
         setActive(getNumber() - 1);
      }

      // In all other cases the stored active index is kept as a number. It is clamped by
      // getActive() only if it now lies beyond the end.
      return getActive();
   }

   /**
    * Find a logger in the array.
    * 
    * @param logName
    *           The name of the logger to find.
    * @return The index of the logger or -1 if not found.
    */
   public int find(String logName) {

      // trim the logger name to find
      String newName = logName.trim();

      // compare our logger names to the one specified
      for (int log = 0; log < getNumber(); log++) {
         // Only the search name is trimmed. Stored names are compared exactly as held.
         if (gdasLogger[log].getLoggerName().compareToIgnoreCase(newName) == 0) {
            return log;
         }
      }

      // no match
      return -1;
   }

   /**
    * Get the active logger object.
    * 
    * @return The active logger.
    */
   public GDASLogger getLogger() {
      // With no active logger this returns a fresh empty logger rather than null.
      return getLogger(getActive());
   }

   /**
    * Get a logger from the array.
    * 
    * @param i
    *           The number of the logger to get.
    * @return The logger, or a new empty logger if out of range.
    */
   public GDASLogger getLogger(int i) {
      if (i >= 0 && i < getNumber()) {
         // Returns the stored object itself, so changes made through it change the array entry.
         // The fresh logger returned for a bad index is not stored, so edits to it are lost.
         return gdasLogger[i];
      }
      return new GDASLogger();
   }

   /**
    * Each setter below acts on the active logger. It returns false when there is none, otherwise
    * it passes on the logger's own result.
    */
   public boolean setLoggerName(String name) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setLoggerName(name);
   }

   /**
    * Set the observatory flag on a logger.
    * 
    * @param obs
    *           The number of the observatory.
    * @return True if succeeded.
    */
   public boolean setObservatory(int obs) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setObservatory(obs);
   }

   public boolean setDeclinationBaseline(Angle angle) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setDeclinationBaseline(angle);
   }

   public boolean setHBaseline(float h) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setHBaseline(h);
   }

   public boolean setZBaseline(float z) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setZBaseline(z);
   }

   public boolean setSiteDifference(float sd) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setSiteDifference(sd);
   }

   public boolean setIPAddress(String ip) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setIPAddress(ip);
   }

   public boolean setSdasPort(String port) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setSdasPort(port);
   }

   public boolean setConnectString(String connString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setConnectString(connString);
   }

   public boolean setDisconnectString(String disconnString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setDisconnectString(disconnString);
   }

   public boolean setRawDirectoryString(String rawDirString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setRawDirectoryString(rawDirString);
   }

   public boolean setAdjDirectoryString(String adjDirString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setAdjDirectoryString(adjDirString);
   }

   public boolean setFileString(String fileString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setFileString(fileString);
   }

   public boolean setAbsFile(String file) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setAbsFile(file);
   }

   /**
    * This form picks the logger by name and ignores the active logger.
    */
   public boolean setAbsFile(String logName, String file) {
      int log = find(logName);
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setAbsFile(file);
   }

   public boolean setBaselineFileDir(String dir) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setBaselineFileDir(dir);
   }

   public boolean setBaselineFileDir(String logName, String dir) {
      int log = find(logName);
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setBaselineFileDir(dir);
   }

   public boolean setRecordFormat(int format) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setRecordFormat(format);
   }

   public boolean setSQLFormat(int format) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setSQLFormat(format);
   }

   public boolean setDataRate(long rate) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setDataRate(rate);
   }

   public boolean setChannelNumber(int index, int channel) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setChannelNumber(index, channel);
   }

   public boolean setMRDBTime(int channel, DateTime time) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      // Only channels 0 to 4 are accepted. The time is copied into the existing mrdb element, so
      // mrdb must hold five entries.
      if (channel < 0 || channel > 4) {
         return false;
      }
      gdasLogger[log].mrdb[channel].copy(time);
      return true;
   }

   public boolean setJDBCBridge(String jdbcString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setJDBCBridge(jdbcString);
   }

   public boolean setJDBCSource(String jdbcString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setJDBCSource(jdbcString);
   }

   public boolean setJDBCUser(String jdbcString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setJDBCUser(jdbcString);
   }

   public boolean setJDBCPassword(String jdbcString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setJDBCPassword(jdbcString);
   }

   public boolean setJDBCTable(String jdbcString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setJDBCTable(jdbcString);
   }

   public boolean setJDBCField(int chan, String jdbcString) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setJDBCField(chan, jdbcString);
   }

   public boolean setWriteEnable(boolean enable) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setWriteEnable(enable);
   }

   public boolean setDatabaseEnable(boolean enable) {
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setDatabaseEnable(enable);
   }

   public boolean setAdjustedDataEnable(boolean enable) {
      // get the active logger
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setAdjustedDataEnable(enable);
   }

   /**
    * Set the instrument type for a logger.
    * 
    * @param type_code
    *           The type code
    * @return true if set ok, otherwise false.
    */
   public boolean setInstrumentType(int type_code) {
      // get the active logger
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setInstrumentType(type_code);
   }

   /**
    * Set the instrument sample rate for a logger.
    * 
    * @param sample_rate
    *           The sample rate
    * @return true if set ok, otherwise false.
    */
   public boolean setInstrumentSampleRate(int sample_rate) {
      // get the active logger
      int log = getActive();
      if (log < 0) {
         return false;
      }
      return gdasLogger[log].setInstrumentSampleRate(sample_rate);
   }
}
