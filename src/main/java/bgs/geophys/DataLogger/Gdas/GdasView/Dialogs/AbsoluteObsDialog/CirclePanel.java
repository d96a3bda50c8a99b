package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AnglePanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.FixedMarkPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//////////////////////////////////////////////////////////////////////////////
// CirclePanel class

class CirclePanel extends JPanel implements FocusListener {

  // private members
  private JPanel anglesPanel;
  private JPanel topPanel;
  private JPanel centrePanel;
  private JPanel bottomPanel;

  private AnglePanel[] circPanel;
  private AnglePanel titleAnglePanel;
  private AnglePanel mnPanel;
  private AnglePanel tnPanel;
  private FixedMarkPanel fmPanel;
  
  private AbsoluteObservation absOb;
  private DeclinationPanel decPanel;

  private JTextField siteDifference;

  private int unitsType;

  // constructors
  //------------------------------------------------------------------------
  CirclePanel (AbsoluteObservation ao, DeclinationPanel dec, int unitsType) {

    // There is one panel for each of the four circle readings.
    circPanel = new AnglePanel[4]; // one panel per circle reading

    this.absOb = ao;
    this.decPanel = dec;

    setLayout (new BorderLayout());

    this.unitsType=unitsType;

    // create the angles panel
    topPanel = new JPanel();
    // Six rows: title, four readings and the mean.
    topPanel.setLayout (new GridLayout(6,1));
    add(topPanel,BorderLayout.NORTH);
    bottomPanel =new JPanel();
    bottomPanel.setLayout(new GridLayout(2,1));
    add(bottomPanel,BorderLayout.CENTER);

    // create the title angle panel
    titleAnglePanel = new AnglePanel (false);
    titleAnglePanel.setType(unitsType);
    topPanel.add(titleAnglePanel);

    // create the observation panels
    for (int i=0;i<4;i++) {
      circPanel[i] = new AnglePanel (absOb.circAngle[i],absOb.circTag[i],true);
      circPanel[i].setType (unitsType);
      circPanel[i].degreesBox.addFocusListener (this);
      circPanel[i].minutesBox.addFocusListener (this);
      circPanel[i].secondsBox.addFocusListener (this);
      circPanel[i].gradiansBox.addFocusListener (this);
      topPanel.add(circPanel[i]);
    }

    // create the mean angle panel
    mnPanel = new AnglePanel (absOb.getMeanAngle(absOb.circAngle),"Mean",false);
    mnPanel.setType(unitsType);
    topPanel.add(mnPanel);

    // create the fixed mark panel
    JPanel fixedMarkRow = new JPanel();
    fixedMarkRow.setLayout(new FlowLayout());
    bottomPanel.add(fixedMarkRow);
    fmPanel = new FixedMarkPanel(absOb.observatory, false);
    fmPanel.fixedMarks.addFocusListener (this);
    fixedMarkRow.add(fmPanel);

    // site difference panel
    JPanel bottomRow = new JPanel();
    bottomRow.setLayout(new GridLayout(1,2));
    bottomPanel.add(bottomRow);

    JPanel siteDifferenceRow = new JPanel();
    siteDifferenceRow.setLayout(new FlowLayout());
    bottomRow.add(siteDifferenceRow);

    siteDifferenceRow.add(new JLabel("F Site Difference (nT):  "));
    // The field starts with the logger's current site difference.
    siteDifference = new JTextField(absOb.logger.getSiteDifferenceString(), 6);
    siteDifference.setFocusable(true);
    siteDifference.setEditable(true);
    siteDifference.setHorizontalAlignment(JTextField.RIGHT);
    siteDifference.addFocusListener (this);
    siteDifferenceRow.add(siteDifference);

    // true n circle value
    tnPanel = new AnglePanel(absOb.getTrueNCircleAngle(), "TN Circle", false);
    tnPanel.setType(unitsType);
    bottomRow.add(tnPanel);

  }

  // public methods
  //------------------------------------------------------------------------

  public void calculate() {
    // Calling decPanel.calculate() chains on to the baseline panel, so one edit here refreshes all
    // three panels.
    fmPanel.setObservatory(absOb.observatory);
    mnPanel.setAngle(absOb.getMeanAngle(absOb.circAngle));
    tnPanel.setAngle(absOb.getTrueNCircleAngle());
    siteDifference.setText(absOb.logger.getSiteDifferenceString());
    decPanel.calculate();
  }

  /**
   * Focus listeners are added again each time the units type changes.
   */
  public void setUnitsType (int units) {

    unitsType=units;

    for (int i=0;i<4;i++) {
      circPanel[i].setType(unitsType);
    }
    titleAnglePanel.setType(unitsType);
    mnPanel.setType(unitsType);
    tnPanel.setType(unitsType);
    for (int i=0;i<4;i++) {
      circPanel[i].degreesBox.addFocusListener (this);
      circPanel[i].minutesBox.addFocusListener (this);
      circPanel[i].secondsBox.addFocusListener (this);
      circPanel[i].gradiansBox.addFocusListener (this);
    }
    // The panel must already be in a container, or getParent() returns null here.
    getParent().repaint();
  }

  // do this on gaining focus such that user does not have to delete stuff
  //------------------------------------------------------------------------
  public void focusGained(FocusEvent evt) {
    Object source = evt.getSource();

    for (int i=0;i<4;i++) {
      if (source == circPanel[i].degreesBox) {
        circPanel[i].degreesBox.selectAll();
      } else if (source == circPanel[i].minutesBox) {
        circPanel[i].minutesBox.selectAll();
      } else if (source == circPanel[i].secondsBox) {
        circPanel[i].secondsBox.selectAll();
      } else if (source == circPanel[i].gradiansBox) {
        circPanel[i].gradiansBox.selectAll();
      }
    }
    if (source == siteDifference) {
      siteDifference.selectAll();
    }
  }

  public void focusLost(FocusEvent evt) {

    Object source = evt.getSource();

    for (int i=0;i<4;i++) {
      if (source == circPanel[i].degreesBox ||
          source == circPanel[i].minutesBox ||
          source == circPanel[i].secondsBox || 
          source == circPanel[i].gradiansBox) {
        circPanel[i].getAngle();
        absOb.edited=true;
      }
    }

    // Unparsable text leaves the stored site difference and the edited flag untouched. calculate()
    // then writes the stored value back into the field.
    if (source == siteDifference) {
      try {
        Float sd = new Float(siteDifference.getText());
        absOb.logger.setSiteDifference(sd.floatValue());
        absOb.edited=true;
      } catch (NumberFormatException nfe) {
      }
    }

    // This also runs for the fixed-mark box, which has no branch above, so its change is picked up
    // only through setObservatory.
    calculate();
  }
}
