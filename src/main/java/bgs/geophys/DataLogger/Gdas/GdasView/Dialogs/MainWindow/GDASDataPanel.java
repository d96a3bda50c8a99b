package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.library.Swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * <b>Title:</b>        GDASDataPanel <br>
 * <b>Description:</b>  This class is for the JPanel that displays the text data.
 *                      This panel also has two buttons to commit and undo changes
 *                      made to the data. <br>
 */

public class GDASDataPanel extends JPanel implements ActionListener, MouseListener, FocusListener, Observer {
  /** The GDAS data object. */
  private GDASData gdasData;
  /** The GDAS plot panel. */
  private GDASPlotPanel plotPanel;
  /** The GDAS settings object. */
  private GDASSettings settings;

  /** The button panel for the JPanel. */
  private JPanel buttonPanel;
  /** The apply edit data button. */
  private JButton applyEdit;
  /** The undo edit data button. */
  private JButton undoEdit;

  /** The JScrollPane with the data edit area. */
  private JScrollPane textPane;
  /** The text area that displays the data header. */
  private JTextArea titlePane;
  /** The text area that displays the data. */
  private JTextArea dataPane;

  /**
   * Default constructor.
   */
  GDASDataPanel() {
    // gdasData and settings stay null until update is called. fillText's try prints the failure
    // that causes.
    drawPanel();
  }

  /**
   * Constructor.
   * @param data the GDAS data object.
   * @param set the GDAS settings object.
   */
  GDASDataPanel(GDASData data, GDASSettings set) {
    drawPanel();
    settings = set;
    update(data, settings);
  }

  /**
   * Updates the panel with the new data.
   * @param data the GDAS data object.
   * @param set the GDAS settings object.
   */
  public void update(GDASData data, GDASSettings set) {
  	gdasData = data;
    settings = set;
  	fillText(gdasData);
  }

  /**
   * Links this object to a corresponding plot panel.
   * @param gdasPlotPanel the corresponding plot panel.
   */
  public void linkToPlot(GDASPlotPanel gdasPlotPanel) {
    plotPanel = gdasPlotPanel;
  }

  /**
   * Draws the text panel.
   */
  private void drawPanel() {
    this.setLayout(new BorderLayout());

    Border emptyBorder = BorderFactory.createEmptyBorder(0,10,0,10);

    titlePane = new JTextArea(1,70);
    titlePane.setEditable(false);
    titlePane.setFocusable(false);
    titlePane.setOpaque(false);
    titlePane.setBorder(emptyBorder);
    this.add(titlePane, BorderLayout.NORTH);

    dataPane = new JTextArea(5,70);
    dataPane.setEditable(true);
    dataPane.setBorder(emptyBorder);
    dataPane.addFocusListener(this);
    dataPane.addMouseListener(this);
    textPane = new JScrollPane(dataPane);
    this.add(textPane, BorderLayout.CENTER);

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    this.add(buttonPanel, BorderLayout.SOUTH);
    applyEdit = new JButton("Apply Edits");
    applyEdit.addActionListener(this);
    undoEdit = new JButton("Undo Edits");
    undoEdit.addActionListener(this);
    buttonPanel.add(applyEdit);
    buttonPanel.add(undoEdit);
  }

  /**
   * Fill the text panel with data.
   * @param gdasData the data object.
   */
  private void fillText(GDASData gdasData) {
    // The pane is cleared first, so if reading the data fails it is left empty rather than showing
    // stale text.
    dataPane.selectAll();
    dataPane.replaceSelection("");

    try {
      // Display formats without a text writer (0 binary, 7 and 8 INDIGO, 10 IAF binary) are shown
      // as format 1; format 5 is not shown
      if (settings.dataDisplayFormat == GDASSettings.FLARE_BIN_FORMAT || settings.dataDisplayFormat == GDASSettings.IAFV2_10_FORMAT
          || !GDASSettings.validOutputFormat[settings.dataDisplayFormat]) settings.dataDisplayFormat = GDASSettings.FLARE_ASC_FORMAT;
      // This returns before the caret reset and before the Undo button is disabled.
      if (settings.dataDisplayFormat == GDASSettings.IAGA_2002_1S_FORMAT) {
        dataPane.setText("Data file too large for edit window");
        applyEdit.setEnabled(false);
        return;
      }
      // Fill text area pane with data header
      titlePane.setText(gdasData.getHeader(settings.dataDisplayFormat));
      // Fill text area pane with data
      dataPane.setText(gdasData.writeData(settings.dataDisplayFormat));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Place cursor at start of data
    dataPane.setCaretPosition(0);
    // Both buttons stay off until the data pane gains focus.
    applyEdit.setEnabled(false);
    undoEdit.setEnabled(false);
  }

  /**
   * Copys the selected or all data in the text area to the
   * clipboard.
   */
  public void copyToClipboard() {
    // getSelectedText gives null with no selection, so the whole text is copied.
    String copyString = dataPane.getSelectedText();
    if (copyString == null) copyString = dataPane.getText();
    StringSelection ss = new StringSelection(copyString);
    // A null owner means no notice is given when the clipboard is later overwritten.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
  }

  /**
   * The mouseClicked method.
   * @param e the MouseEvent.
   */
  public void mouseClicked(MouseEvent e){
    // Only the left button is excluded; any other button opens the menu.
    JPopupMenu popupMenu = new JPopupMenu();
    if (e.getButton() == MouseEvent.BUTTON1) {
      if (popupMenu.isVisible()) popupMenu.setVisible(false);
      return;
    }
    // Get mouse click coordinates for menu popup
    int xClick = e.getX();
    int yClick = e.getY();
    // Build menu and place at mouse click coordinates
    popupMenu.add(SwingUtils.CreateMenuItem("Select All", "select&", this));
    popupMenu.add(SwingUtils.CreateMenuItem("Copy", "copy&", this));
    popupMenu.setSize(30,40);
    popupMenu.show(dataPane, xClick, yClick);
  }

  /**
   * The mousePressed method.
   * @param e the MouseEvent.
   */
  public void mousePressed(MouseEvent e){
  }

  /**
   * The mouseReleased method.
   * @param e the MouseEvent.
   */
  public void mouseReleased(MouseEvent e){
  }

  /**
   * The mouseEntered method.
   * @param e the MouseEvent.
   */
  public void mouseEntered(MouseEvent e){
  }

  /**
   * The mouseExited method.
   * @param e the MouseEvent.
   */
  public void mouseExited(MouseEvent e){
  }

  /**
   * The actionPerformed method.
   * @param event the ActionEvent.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == applyEdit) {
      // Get text data string and current cursor position
      String dataString = dataPane.getText();
      // The caret is saved so the user keeps their place after the data is re-read.
      int cursor = dataPane.getCaretPosition();
      // Change button to show it is working
      applyEdit.setText("Updating ...");
      // Update the data
      try {
        // Display format 0 is read as format 1
        if (settings.dataDisplayFormat == GDASSettings.FLARE_BIN_FORMAT) settings.dataDisplayFormat = GDASSettings.FLARE_ASC_FORMAT;
        // Force all the data to be valid before it is updated
        gdasData.flagAllData();
        // flagAllData takes the sampling from the logger; the text holds the display format's
        gdasData.setSamplesPerDay(GDASSettings.formatSamplesPerDay[settings.dataDisplayFormat]);
        // Update the data; a line that cannot be read ends the reading, and the user is told
        if (!gdasData.readData(dataString, settings.dataDisplayFormat))
          JOptionPane.showMessageDialog(this, "Unable to read the edited data: it is kept up to the line that could not be read",
              "Error", JOptionPane.ERROR_MESSAGE);
        // Any exception here is printed and the button text is still restored.
        gdasData.setChanged();
        // Return cursor to previous position, or the end of a shorter text
        dataPane.setCaretPosition(Math.min(cursor, dataPane.getDocument().getLength()));
      }
      catch (Exception e) { e.printStackTrace();}
      // Put button text back to what it was
      applyEdit.setText("Apply Edits");
      // Button events end here; only menu items reach the command parsing below.
      return;
    }
    if (source == undoEdit) {
      // Get current cursor position
      int cursor = dataPane.getCaretPosition();
      fillText(gdasData);
      dataPane.setCaretPosition(Math.min(cursor, dataPane.getDocument().getLength()));
      return;
    }
    // For any menu item selections
    String args = event.getActionCommand();
    // Only the text before the first '&' is acted on, for example "copy" from "copy&".
    StringTokenizer st = new StringTokenizer(args, "&");
    String command = st.nextToken();
    do {
      if (command.equalsIgnoreCase("select")) {
        dataPane.requestFocus();
        dataPane.selectAll();
      }
      if (command.equalsIgnoreCase("copy")) {
        copyToClipboard();
      }
    } while (st.hasMoreTokens());
  }

  /**
   * The focusGained method.
   * @param evt the FocusEvent
   */
  public void focusGained(FocusEvent evt) {
    Object source = evt.getSource();
    if (source == dataPane) {
      // Focus alone enables both buttons, whether or not anything was edited; Apply stays off
      // while the pane shows the too-large message in place of the data.
      applyEdit.setEnabled(settings == null || settings.dataDisplayFormat != GDASSettings.IAGA_2002_1S_FORMAT);
      undoEdit.setEnabled(true);
    }
  }

  /**
   * The focusLost method.
   * @param evt the FocusEvent
   */
  public void focusLost(FocusEvent evt) {
    Object source = evt.getSource();
  }

  /**
   * The update method for the observer. This updates the
   * data pane to show the new data.
   * @param o the Observable object that has changed.
   * @param arg any object that is passed via the notifyObservers method.
   */
  public void update(Observable o, Object arg) {
    try {
      // The Observable and its argument are ignored. The stored data is redrawn, which replaces
      // any unapplied edits in the pane.
      update(gdasData, settings);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
