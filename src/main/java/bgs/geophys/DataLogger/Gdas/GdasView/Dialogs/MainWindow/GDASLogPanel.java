package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

/**
 * <b>Title:</b>        GDASLogPanel <br>
 * <b>Description:</b>  This class is for the JPanel that displays any information
 *                      messages from the data collection. The log updates as
 *                      new messages are written and can be cleared by the user
 *                      with its one button. <br>
 */

public class GDASLogPanel extends JPanel implements ActionListener {
  /** The button panel for the JPanel. */
  private JPanel buttonPanel;
  /** The clear button. */
  private JButton clearButton;

  /** The JScrollPane with the viewable data log. */
  private JScrollPane textPane;
  /** The text area that displays the data log. */
  private JTextArea logPane;
  /** The maximum number of lines in the log. */
  private final int MAX_LINES = 1000;

  /**
   * Public constructor.
   */
  public GDASLogPanel() {
    drawPanel();
  }

  /**
   * Draws the log panel.
   */
  private void drawPanel() {
    this.setLayout(new BorderLayout());

    Border emptyBorder = BorderFactory.createEmptyBorder(0,10,0,10);

    logPane = new JTextArea(5,70);
    logPane.setEditable(false);
    logPane.setBorder(emptyBorder);
    textPane = new JScrollPane(logPane);
    this.add(textPane, BorderLayout.CENTER);

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    this.add(buttonPanel, BorderLayout.SOUTH);
    clearButton = new JButton("Clear Log");
    clearButton.addActionListener(this);
    buttonPanel.add(clearButton);
  }

  /**
   * Writes a message to the log textArea.
   * @param logString the string message to be written to the log.
   */
  public void write(String logString) {
    // Each entry is prefixed with the local date and time to the minute.
    Date currentTime = new Date();
    DateTime displayTime = new DateTime();
    displayTime.setDate(currentTime);
    String dateString = displayTime.getDateString() + " " + displayTime.getTimeStringMinutes() + " ";
    logPane.append(dateString);
    // Each call normally adds one line, and getLineCount also counts the empty line after the last
    // newline. After 1000 entries the count is 1001.
    logPane.append(logString + "\r\n");
    try {
      int lines = logPane.getLineCount();
      // With 1001 lines, the text up to the end of line 1001-1000-1 = 0 is removed. This leaves at
      // most 999 entries plus the trailing empty line.
      if (lines > MAX_LINES) {
        // Ensure only a portion of the log data is displayed
        logPane.select(0, logPane.getLineEndOffset(lines-MAX_LINES-1));
        logPane.replaceSelection("");
      }
      // Moving the caret to the last line scrolls the view to the newest entry.
      logPane.setCaretPosition(logPane.getLineStartOffset(logPane.getLineCount()-1));
    }
    catch (BadLocationException ble) {
    }
  }

  /**
   * Clears the log pane.
   */
  private void clear() {
    // Clears the text only; the line limit and the next entry's timestamp are unaffected.
    logPane.selectAll();
    logPane.replaceSelection("");
  }

  /**
   * The actionPerformed method.
   * @param event the ActionEvent.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == clearButton) {
      clear();
    }
  }
}
