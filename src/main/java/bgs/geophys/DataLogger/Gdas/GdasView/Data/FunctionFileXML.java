/*
 * Reads and writes baseline function entries as XML, keeping them in four public vectors, one per
 * component (H, D, Z and SD). For reading, a SAX parser calls back into this object. startElement
 * opens a fresh text buffer and, for an entry element, creates a new BaselineFunctionEntry,
 * appends it to the matching vector and makes it current. characters fills the buffer, and
 * endElement converts the text into the current entry according to the last field tag seen.
 * writeFile replaces the vectors with a BaselineFunctionFile's lists and prints them in H, D, Z,
 * SD order, so reads after a write append to those lists.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * <p> This class implements the GDAS's XML baseline function
 * file structure for the process of reading/writing to file using
 * SAX.</p>
 */
public class FunctionFileXML extends DefaultHandler
{
  private XMLReader xr;
  /**
   * Null means text is not being collected: startElement creates it, characters only appends while
   * it exists, and endElement sets it back to null once a field value has been stored.
   */
  private StringBuffer buffer;

  // File xml tag labels
  static final String componentTag = "<component>";
  /**
   * Tags keep their angle brackets so one constant serves as the parse key (via wrapTag) and as
   * output text; closeTag derives the closing form.
   */
  static final String coeffTag = "<coefficient>";
  static final String rootTag = "<root_tag>";
  static final String hEntryTag = "<H_entry>";
  static final String dEntryTag = "<D_entry>";
  static final String zEntryTag = "<Z_entry>";
  static final String sEntryTag = "<SD_entry>";
  static final String startDateTag = "<start_date>";
  static final String endDateTag = "<end_date>";
  static final String xmlDeclaration = "<?xml version=\"1.0\"?>";
  static final String xmlHeaderComment = "<!--Gdas Baseline Function File-->";

  /**
   * Starts as a blank that matches no tag, and is never reset, so it always names the most
   * recently opened field element.
   */
  private String currentTag = " ";
  private String currentFunctionTag = " ";
  /**
   * The entry being filled; it is already in its vector, so values set on it in endElement appear
   * in the list. Fields seen before any entry element are dropped while this is null.
   */
  private BaselineFunctionEntry currentEntry;

  /**
   * Never cleared by reading, so parsing two files into one instance concatenates their entries.
   */
  public Vector<BaselineFunctionEntry> hFunctions = new Vector<BaselineFunctionEntry>();
  public Vector<BaselineFunctionEntry> dFunctions = new Vector<BaselineFunctionEntry>();
  public Vector<BaselineFunctionEntry> zFunctions = new Vector<BaselineFunctionEntry>();
  public Vector<BaselineFunctionEntry> sdFunctions = new Vector<BaselineFunctionEntry>();


  /**
   * Shared by every instance and forced to GMT in the constructor so written and parsed dates
   * agree, e.g. "05-Mar-2010 14:30:00".
   */
  private static final SimpleDateFormat dateTimeFormat =
      new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
  /**
   * Fourteen integer digits with no fraction keeps 14 significant digits, e.g. 1.5 becomes
   * 15000000000000E-13, which Double.parseDouble reads back as 1.5.
   */
  private static final DecimalFormat sciFormat =
      new DecimalFormat("00000000000000E00");

  public FunctionFileXML()
  {
    dateTimeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
  }

  /**
   * Takes File variable and populates working lists of
   * BaselineFunctionEntry objects.
   *
   * @param functionFile name of xml file to read
   */
  public void readXMLBaselineFile(File functionFile)throws Exception
  {
    // A new reader is built on every call, with this object as both content and error handler;
    // DefaultHandler ignores recoverable errors and throws on fatal ones.
    xr = XMLReaderFactory.createXMLReader();
    // external entities are not resolved
    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    xr.setContentHandler(this);
    xr.setErrorHandler(this);

    // The reader is closed even if parsing throws; the exception reaches the caller, and entries
    // parsed before the failure stay in the vectors.
    try (FileReader reader = new FileReader(functionFile))
    {
      xr.parse(new InputSource(reader));
    }
  }

  public void startElement(String uri, String localName,
    String qName, Attributes attributes) throws SAXException
  {
    // Replaced at every element start, so a parent's text before its first child is discarded and
    // only the innermost element's text reaches endElement.
    buffer = new StringBuffer();
    String localNameTag = wrapTag(localName);

    // An entry element creates its entry immediately so that the field elements that follow have a
    // target.
    if (localNameTag.compareTo(hEntryTag) == 0)
    {
      currentEntry = new BaselineFunctionEntry();
      currentFunctionTag = hEntryTag;
      hFunctions.add(currentEntry);
    }
    else if (localNameTag.compareTo(dEntryTag) == 0)
    {
      currentEntry = new BaselineFunctionEntry();
      currentFunctionTag = dEntryTag;
      dFunctions.add(currentEntry);
      return;
    }
    else if (localNameTag.compareTo(zEntryTag) == 0)
    {
      currentEntry = new BaselineFunctionEntry();
      currentFunctionTag = zEntryTag;
      zFunctions.add(currentEntry);
      return;
    }
    else if (localNameTag.compareTo(sEntryTag) == 0)
    {
      currentEntry = new BaselineFunctionEntry();
      currentFunctionTag = sEntryTag;
      sdFunctions.add(currentEntry);
      return;
    }
    else if (localNameTag.compareTo(startDateTag) == 0)
    {
      // Field elements only record which field is open; the value is converted when the element
      // closes.
      currentTag = startDateTag;
      return;
    }
    else if (localNameTag.compareTo(endDateTag) == 0)
    {
      currentTag = endDateTag;
      return;
    }
    else if (localNameTag.compareTo(componentTag) == 0)
    {
      currentTag = componentTag;
      return;
    }
    else if (localNameTag.compareTo(coeffTag) == 0)
    {
      currentTag = coeffTag;
      return;
    }
    else return;
  }

  /**
   * Ends parsing of an XML element by storing the buffered text into the
   * current BaselineFunctionEntry according to the current tag.
  */
  public void endElement(String uri, String name, String qName)
  {
    try
    {
      // A null buffer means the closing element follows a field already stored, as when an entry
      // or the root closes.
      if(buffer == null) { return; }
      String data = buffer.toString();
      // Only a lone newline is treated as empty; any other text goes to the converter for the
      // current tag.
      if (data.compareTo("\n") == 0){ return; }
      if (currentEntry == null) { return; }
      if (currentTag.compareTo(startDateTag) == 0)
      {
        DateTime date = new DateTime();
        // A date that does not match the format throws ParseException, which the catch below
        // prints, leaving the field unset.
        date.setDate( dateTimeFormat.parse(data) );
        currentEntry.setStartDate(date);
        buffer = null;
        return;
      }
      else if (currentTag.compareTo(endDateTag) == 0)
      {
        DateTime date = new DateTime();
        date.setDate(dateTimeFormat.parse(data));
        currentEntry.setFinishDate(date);
        buffer = null;
        return;
      }
      else if (currentTag.compareTo(componentTag) == 0)
      {
        // Only the first character is kept; empty text throws and is caught below.
        currentEntry.setComponent(data.charAt(0));
        buffer = null;
        return;
      }
      else if (currentTag.compareTo(coeffTag) == 0)
      {
        // Each coefficient element appends one value, so coefficients keep their document order.
        currentEntry.addCoefficient(Double.parseDouble(data));
        buffer = null;
        return;
      }
      else return;
    }
    catch (Exception e){System.out.println(e.toString());}
  }

  /**
   * If buffer is open appends incoming characters to it
   */
  public void characters(char[] ch, int start, int length)
  {
    // SAX may deliver one element's text in several chunks, so it is appended rather than
    // assigned.
    if (buffer != null) { buffer.append(ch, start, length); }
  }

  public void startDocument() throws SAXException
  {
  }
  public void endDocument() throws SAXException
  {
  }

  /**
   * This method turns an opening tag into its closing form
   * @param tag opening tag wrapped in angle brackets
   * @return closing tag
   */
  private String closeTag(String tag)
  {
    String prefix = "</";
    // For example "<coefficient>" becomes "</coefficient>".
    return prefix + tag.substring(1);
  }

  /**
   * This method places angle brackets around
   * <b> unwrappedTag </b> String
   * @param unwrappedTag tag to be wrapped
   * @return wrapped tag
   */
  private String wrapTag(String unwrappedTag)
  {
    String prefix = "<";
    String suffix = ">";
    // For example the localName "H_entry" becomes "<H_entry>", matching the tag constants.
    return prefix + unwrappedTag + suffix;
  }

  /**
   * Writes the function entries of the given file object to its
   * XML file.
   * @param file to write
   * @return true if completed successfully
   */
  public boolean writeFile(BaselineFunctionFile file)
  {
    // The vectors now refer to the file's own lists, not copies made here.
    hFunctions = file.getFunctions(BaselineFunctionFile.H_COMPONENT);
    dFunctions = file.getFunctions(BaselineFunctionFile.D_COMPONENT);
    zFunctions = file.getFunctions(BaselineFunctionFile.Z_COMPONENT);
    sdFunctions = file.getFunctions(BaselineFunctionFile.SD_COMPONENT);

    PrintStream out = null;

    boolean isSaved = true;
    try
    {

      BaselineFunctionEntry entry;
      double[] coeffs;

      // A missing target file shows an error dialog and returns false before anything is opened.
      if (file.getFile() == null)
      {
        isSaved = false;
      }
      if (!isSaved)
      {
        JOptionPane.showMessageDialog(null, "Possible malformed filename or path.\n"+
                                      "Check linked observatory has IAGA code set.",
                                      "Error Saving Function File...",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // Opening the stream truncates any existing file; failing to open it is caught and reported
      // as false.
      FileOutputStream output = new FileOutputStream( file.getFile() );
      BufferedOutputStream bufferOut = new BufferedOutputStream(output);
      out = new PrintStream(bufferOut);

      out.println(xmlDeclaration);
      out.println(xmlHeaderComment);
      // Printed without a newline, so the first entry tag follows on the same line.
      out.print(rootTag);

      int count;

      for (count = 0; count < hFunctions.size(); count++)
      {
        entry = hFunctions.get(count);

        out.println(hEntryTag);
        out.print(componentTag);
        // The component letter is written literally per block rather than taken from the entry.
        out.print('H');
        out.println(closeTag(componentTag));
        out.print(startDateTag);
        // A missing start or finish date throws here, which stops writing and leaves a partial
        // file.
        out.print( dateTimeFormat.format( entry.getStartDate().getDate() ) );
        out.println(closeTag(startDateTag));
        out.print(endDateTag);
        out.print( dateTimeFormat.format( entry.getFinishDate().getDate() ) );
        out.println(closeTag(endDateTag));

        coeffs = entry.getCoefficients();

        for (int i = 0; i < coeffs.length; i++)
        {
          out.print(coeffTag);
          // Written through sciFormat so readXMLBaselineFile can parse the value back with
          // Double.parseDouble.
          out.print( sciFormat.format(coeffs[i]) );
          out.println(closeTag(coeffTag));
        }

        out.println( closeTag(hEntryTag) );
      }

      for (count = 0; count < dFunctions.size(); count++)
      {
        entry = dFunctions.get(count);

        out.println(dEntryTag);
        out.print(componentTag);
        out.print('D');
        out.println(closeTag(componentTag));
        out.print(startDateTag);
        out.print( dateTimeFormat.format( entry.getStartDate().getDate() ) );
        out.println(closeTag(startDateTag));
        out.print(endDateTag);
        out.print( dateTimeFormat.format( entry.getFinishDate().getDate() ) );
        out.println(closeTag(endDateTag));

        coeffs = entry.getCoefficients();

        for (int i = 0; i < coeffs.length; i++)
        {
          out.print(coeffTag);
          out.print( sciFormat.format(coeffs[i]) );
          out.println(closeTag(coeffTag));
        }

        out.println( closeTag(dEntryTag) );
      }

      for (count = 0; count < zFunctions.size(); count++)
      {
        entry = zFunctions.get(count);

        out.println(zEntryTag);
        out.print(componentTag);
        out.print('Z');
        out.println(closeTag(componentTag));
        out.print(startDateTag);
        out.print( dateTimeFormat.format( entry.getStartDate().getDate() ) );
        out.println(closeTag(startDateTag));
        out.print(endDateTag);
        out.print( dateTimeFormat.format( entry.getFinishDate().getDate() ) );
        out.println(closeTag(endDateTag));

        coeffs = entry.getCoefficients();

        for (int i = 0; i < coeffs.length; i++)
        {
          out.print(coeffTag);
          out.print( sciFormat.format(coeffs[i]) );
          out.println(closeTag(coeffTag));
        }

        out.println( closeTag(zEntryTag) );
      }

      for (count = 0; count < sdFunctions.size(); count++)
      {
        entry = sdFunctions.get(count);

        out.println(sEntryTag);
        out.print(componentTag);
        out.print('S');
        out.println(closeTag(componentTag));
        out.print(startDateTag);
        out.print( dateTimeFormat.format( entry.getStartDate().getDate() ) );
        out.println(closeTag(startDateTag));
        out.print(endDateTag);
        out.print( dateTimeFormat.format( entry.getFinishDate().getDate() ) );
        out.println(closeTag(endDateTag));

        coeffs = entry.getCoefficients();

        for (int i = 0; i < coeffs.length; i++)
        {
          out.print(coeffTag);
          out.print( sciFormat.format(coeffs[i]) );
          out.println(closeTag(coeffTag));
        }

        out.println( closeTag(sEntryTag) );
      }

      out.println(closeTag(rootTag));
      // Closing flushes the buffered output; only after this is success reported.
      out.close();

      return true;
    }
    catch (Exception e)
    {System.out.println(e.toString());}
    // Reached only after an exception; closes whatever stream was opened and reports failure.
    if (out != null) out.close();
    return false;
  }
}
