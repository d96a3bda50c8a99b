package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AnglePanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

//////////////////////////////////////////////////////////////////////////////
// DeclinationPanel

class DeclinationPanel extends JPanel implements FocusListener {

  // private members
  private JPanel anglesPanel;
  private AnglePanel[] decPanel;
  private AnglePanel dmPanel;
  private AnglePanel titlePanel;
  private AnglePanel rsPanel;
    
  private AbsoluteObservation absOb;
  private BaselinePanel basePanel;

  private int unitsType;

  // constructors
  //------------------------------------------------------------------------
  DeclinationPanel (AbsoluteObservation ao, BaselinePanel bp, int unitsType) {

    // There is one panel for each of the four declination readings.
    decPanel = new AnglePanel[4]; // one panel per declination reading

    this.absOb = ao;
    this.basePanel = bp;

    setLayout (new FlowLayout());

    this.unitsType=unitsType;

    // create the angles panel
    anglesPanel = new JPanel();
    // Seven rows: title, four readings, the mean and the declination.
    anglesPanel.setLayout (new GridLayout(7,1));
    add(anglesPanel);

    // create the title angle panel
    titlePanel = new AnglePanel (true);
    titlePanel.setType(unitsType);
    anglesPanel.add(titlePanel);

    // create the observation panels
    for (int i=0;i<4;i++) {
    
      // Each reading has a time box as well as the angle boxes, so time edits are handled too.
      decPanel[i] = new AnglePanel (absOb.decTime[i],absOb.decAngle[i], absOb.decTag[i], true);
      anglesPanel.add(decPanel[i]);
      decPanel[i].setType (unitsType);
      decPanel[i].timeBox.addFocusListener (this);
      decPanel[i].degreesBox.addFocusListener (this);
      decPanel[i].minutesBox.addFocusListener (this);
      decPanel[i].secondsBox.addFocusListener (this);
      decPanel[i].gradiansBox.addFocusListener (this);
    }

    // create the mean time/angle and the declination panels
    dmPanel = new AnglePanel (absOb.getMeanTime(absOb.decTime), absOb.getMeanAngle(absOb.decAngle), "Mean", false);
    dmPanel.setType(unitsType);
    rsPanel = new AnglePanel (absOb.getMeanTime(absOb.decTime), 
                              absOb.getDeclinationAngle(), 
                              "Declination", false);
    rsPanel.setType(unitsType);
    anglesPanel.add(dmPanel);
    anglesPanel.add(rsPanel);

    // This calls basePanel.calculate(), so the BaselinePanel passed in must already be fully
    // built.
    calculate();
  }

  // public methods
  //------------------------------------------------------------------------

  public void calculate() {
    dmPanel.setAngle(absOb.getMeanAngle(absOb.decAngle));
    dmPanel.setTime(absOb.getMeanTime(absOb.decTime));
    rsPanel.setTime(absOb.getMeanTime(absOb.decTime));
    rsPanel.setAngle(absOb.getDeclinationAngle());
    basePanel.calculate();
  }

  /**
   * The declination row's type is also updated here, unlike the circle panel's TN row.
   */
  public void setUnitsType (int units) {

    unitsType=units;

    for (int i=0;i<4;i++) {
      decPanel[i].setType(unitsType);
    }
    titlePanel.setType(unitsType);
    dmPanel.setType(unitsType);
    rsPanel.setType(unitsType);
    for (int i=0;i<4;i++) {
      decPanel[i].degreesBox.addFocusListener (this);
      decPanel[i].minutesBox.addFocusListener (this);
      decPanel[i].secondsBox.addFocusListener (this);
      decPanel[i].gradiansBox.addFocusListener (this);
      decPanel[i].timeBox.addFocusListener (this);
    }
    // The panel must already be in a container, or getParent() returns null here.
    getParent().repaint();
  }

  // do this on gaining focus such that user does not have to delete stuff
  //------------------------------------------------------------------------
  public void focusGained(FocusEvent evt) {
    Object source = evt.getSource();

    for (int i=0;i<4;i++) {
      if (source == decPanel[i].timeBox) {
        decPanel[i].timeBox.selectAll();
      } else if (source == decPanel[i].degreesBox) {
        decPanel[i].degreesBox.selectAll();
      } else if (source == decPanel[i].minutesBox) {
        decPanel[i].minutesBox.selectAll();
      } else if (source == decPanel[i].secondsBox) {
        decPanel[i].secondsBox.selectAll();
      } else if (source == decPanel[i].gradiansBox) {
        decPanel[i].gradiansBox.selectAll();
      }
    }
  }

  public void focusLost(FocusEvent evt) {

    Object source = evt.getSource();

    for (int i=0;i<4;i++) {
      // A time box is read as a time and the angle boxes as an angle. Either edit marks the
      // observation edited.
      if (source == decPanel[i].timeBox) {
        decPanel[i].getTime();
        absOb.edited=true;
      } else if (source == decPanel[i].degreesBox ||
          source == decPanel[i].minutesBox ||
          source == decPanel[i].secondsBox ||
          source == decPanel[i].gradiansBox) {
        decPanel[i].getAngle();
        absOb.edited=true;
      }
    }
    // Derived rows and the baseline panel are refreshed after every focus loss.
    calculate();
  }
}
