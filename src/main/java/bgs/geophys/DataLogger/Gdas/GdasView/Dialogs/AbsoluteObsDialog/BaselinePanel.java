package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.LoadVariometer;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

//////////////////////////////////////////////////////////////////////////
// BaselinePanel

class BaselinePanel extends JPanel implements ActionListener,
                                              FocusListener {

  // private members
  private VariometerPanel dTimePanel;
  private VariometerPanel iTimePanel;
  private VariometerPanel dDataPanel;
  private VariometerPanel hDataPanel;
  private VariometerPanel zDataPanel;
  private VariometerPanel fDataPanel;

  private JPanel variometerPanel;
  private JPanel buttonPanel;
  private JPanel baselinePanel;
  private JPanel collPanel; 
  private JTextArea compText, baseText, varText,absText,degText,dCollTitleText,
          dCollValueText, iCollTitleText, iCollValueText;
  private JButton loadButton;

  private AbsoluteObservation absOb;
  private GDASData gdasData;

  private Font genFont;
  private GDASSettings settings;

  private boolean loadVarData=false;

  private JFrame parent;

  // constructor
  //------------------------------------------------------------------------
  BaselinePanel (JFrame frame, AbsoluteObservation ao, 
                 GDASData gdas, GDASSettings set) {

    this.absOb = ao;
    this.gdasData = gdas;
    this.settings = set;
    this.parent=frame;

    setLayout (new BoxLayout(this,BoxLayout.Y_AXIS));
    setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
    Border emptyBorder =  BorderFactory.createEmptyBorder(10,2,10,2);

    // see if we need to load some variometer data
    if (absOb.observationFile != null &&
        !"".equals(absOb.observatory.getName()) &&
        !"".equals(absOb.logger.getLoggerName())) {
      // Any of the four readings holding 99999.9F in the D, F, H or Z arrays triggers the prompt.
      // Both answers break out of the loop, so the user is asked at most once.
      for (int n=0;n<4;n++) {
    	  if ((absOb.dVar[n] == AbsoluteObservation.MISSING_DATA) || (absOb.fPPM[n] == AbsoluteObservation.MISSING_DATA) || (absOb.hVar[n] == AbsoluteObservation.MISSING_DATA) || (absOb.zVar[n] == AbsoluteObservation.MISSING_DATA)) {
          int retval = JOptionPane.showConfirmDialog (this,
                               "This observation does not contain variometer data - do you want to load it?",
                               "Load variometer data?",
                               JOptionPane.YES_NO_OPTION);
          if (retval == JOptionPane.YES_OPTION) {
            loadVarData=true;
            break;
          } else {
            loadVarData=false;
            break;
          }
        }
      }
    } else {
      // With no observation file, or an empty observatory or logger name, there is no prompt and
      // nothing is loaded automatically.
      loadVarData=false;
    }

    // create the variometer panel
    variometerPanel = new JPanel();
    variometerPanel.setLayout(new GridLayout(1,6));
    variometerPanel.setBorder(emptyBorder);
    add(variometerPanel);
    dTimePanel = new VariometerPanel (absOb.dVarTime, "Time", absOb,false);
    dDataPanel = new VariometerPanel (absOb.dVar, "Var.D (nT)", absOb,false);
    iTimePanel = new VariometerPanel (absOb.iVarTime, "Time", absOb,false);
    // user can edit the f data
    fDataPanel = new VariometerPanel (absOb.fPPM, "PPM F(nT)", absOb,true);
    // Only the F column is built editable, so only its four boxes need focus handling.
    for (int i=0;i<4;i++) {
      fDataPanel.dataBox[i].addFocusListener (this);
    }
    hDataPanel = new VariometerPanel (absOb.hVar, "Var.H (nT)", absOb,false);
    zDataPanel = new VariometerPanel (absOb.zVar, "Var.Z (nT)", absOb,false);
    // The order added here sets the left-to-right column order of the 1x6 grid.
    variometerPanel.add(dTimePanel);
    variometerPanel.add(dDataPanel);
    variometerPanel.add(iTimePanel);
    variometerPanel.add(fDataPanel);
    variometerPanel.add(hDataPanel);
    variometerPanel.add(zDataPanel);

    // the mean/baseline panel
    baselinePanel=new JPanel();
    baselinePanel.setLayout(new GridLayout(1,5));
    baselinePanel.setBorder(emptyBorder);
    add(baselinePanel);

    // This field is never shown. It only supplies the default text-field font, so the text areas
    // match the variometer boxes.
    JTextField temp=new JTextField();
    genFont=temp.getFont(); 
  
    // The leading newline leaves a row for the column headings. Every column writes its rows in
    // this same order (heading, F, D, H, Z) so the rows line up.
    compText=new JTextArea("\nF (nT): \nD(deg): \nH (nT): \nZ (nT): ");
    compText.setFocusable(false);
    compText.setEditable(false);
    compText.setOpaque(false);
    compText.setAlignmentX(0.0f);
    compText.setFont(genFont.deriveFont(Font.BOLD));
    baselinePanel.add(compText);
    absText=new JTextArea();
    absText.setFocusable(false);
    absText.setEditable(false);
    absText.setOpaque(false);
    absText.setAlignmentX(1.0f);
    absText.setFont(genFont);
    baselinePanel.add(absText);
    varText=new JTextArea();
    varText.setFocusable(false);
    varText.setEditable(false);
    varText.setOpaque(false);
    varText.setAlignmentX(1.0f);
    varText.setFont(genFont);
    baselinePanel.add(varText);
    baseText=new JTextArea();
    baseText.setFocusable(false);
    baseText.setEditable(false);
    baseText.setOpaque(false);
    baseText.setAlignmentX(1.0f);
    baseText.setFont(genFont);
    baselinePanel.add(baseText);
    degText=new JTextArea();
    degText.setFocusable(false);
    degText.setEditable(false);
    degText.setOpaque(false);
    degText.setAlignmentX(1.0f);
    degText.setFont(genFont);
    baselinePanel.add(degText);

    // collimation corrections
    collPanel = new JPanel();
    collPanel.setLayout(new GridLayout(1,4));
    collPanel.setBorder(emptyBorder);
    add(collPanel);
    dCollTitleText=new JTextArea("Collimation Err.\nDeclination\nDelta\nEpsilon\nZo");
    dCollTitleText.setFocusable(false);
    dCollTitleText.setEditable(false);
    dCollTitleText.setOpaque(false);
    dCollTitleText.setAlignmentX(0.0f);
    dCollTitleText.setFont(genFont.deriveFont(Font.BOLD));
    collPanel.add(dCollTitleText);
    dCollValueText=new JTextArea();
    dCollValueText.setFocusable(false);
    dCollValueText.setEditable(false);
    dCollValueText.setOpaque(false);
    dCollValueText.setAlignmentX(1.0f);
    dCollValueText.setFont(genFont);
    collPanel.add(dCollValueText);
    iCollTitleText=new JTextArea("Collimation Err.\nInclination\n\nEpsilon\nZo");
    iCollTitleText.setFocusable(false);
    iCollTitleText.setEditable(false);
    iCollTitleText.setOpaque(false);
    iCollTitleText.setAlignmentX(0.0f);
    iCollTitleText.setFont(genFont.deriveFont(Font.BOLD));
    collPanel.add(iCollTitleText);
    iCollValueText=new JTextArea();
    iCollValueText.setFocusable(false);
    iCollValueText.setEditable(false);
    iCollValueText.setOpaque(false);
    iCollValueText.setAlignmentX(1.0f);
    iCollValueText.setFont(genFont);
    collPanel.add(iCollValueText);

    // the button panel
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    add(buttonPanel);
  
    loadButton = new JButton ("Load GDAS Data");
    loadButton.addActionListener (this);
    buttonPanel.add(loadButton);

    // populate the fields
    calculate();
  }

// load the variometer data if requested, then calculate the
// baseline values
  public void calculate() {
    GDASLogger logger = absOb.logger;
 
    // The load runs only when requested and the logger has a name. The flag is then always
    // cleared, so later recalculations do not load again.
    if (loadVarData && logger.getLoggerName().length()>0) {
      LoadVariometer varDialog = new LoadVariometer();
      loadVarData = varDialog.loadVariometer (absOb, settings);
      loadVarData=false;
    }

    // update the variometer panels
    dTimePanel.update();
    dDataPanel.update();
    iTimePanel.update();
    fDataPanel.update();
    hDataPanel.update();
    zDataPanel.update();

    // variometer values
    Angle angle;
        
    angle=absOb.getDVarAngle();
    // Selecting everything first makes the replacement overwrite the whole previous text.
    varText.selectAll();
    varText.replaceSelection("GDAS\n"+absOb.getVariometerString(absOb.getMeanVar(absOb.fPPM))+"\n"+angle.getDecimalDegreesString()+"\n"+absOb.getVariometerString(absOb.getMeanVar(absOb.hVar))+"\n"+absOb.getVariometerString(absOb.getMeanVar(absOb.zVar)));

    // absolute values
    angle=absOb.getDeclinationAngle();
    absText.selectAll();
    absText.replaceSelection("Absolute\n"+absOb.getVariometerString(absOb.getFAbsolute())+"\n"+angle.getDecimalDegreesString()+"\n"+absOb.getVariometerString(absOb.getHAbsolute())+"\n"+absOb.getVariometerString(absOb.getZAbsolute()));

        // baseline
    angle=absOb.getDBaseline();
    baseText.selectAll();
      // The F row of the baseline column shows the logger's site difference.
      baseText.replaceSelection("Baseline\n"+absOb.logger.getSiteDifferenceString()+"\n"+angle.getDecimalDegreesString()+"\n"+absOb.getVariometerString(absOb.getHBaseline())+"\n"+absOb.getVariometerString(absOb.getZBaseline()));
    degText.selectAll();
    // The D baseline is shown again in angle form. Empty lines keep it on the D row.
    degText.replaceSelection("Baseline\n\n"+angle.getAngleString()+"\n\n");

      // collimation corrections
    angle=absOb.getDecDelta();
    dCollValueText.selectAll();
    // The two newlines skip the title and "Declination" rows, so Delta, Epsilon and Zo land on
    // rows 3 to 5.
    dCollValueText.replaceSelection("\n\n"+angle.getAngleString()+"\n");
    angle=absOb.getDecEpsilon();
    dCollValueText.append(angle.getAngleString()+"\n"+absOb.getVariometerString(absOb.getDecZo()));
      angle=absOb.getIncEpsilon();
    iCollValueText.selectAll();
    // Three newlines leave the Delta row blank, matching the empty line in the inclination titles.
    iCollValueText.replaceSelection("\n\n\n"+angle.getAngleString()+"\n"+absOb.getVariometerString(absOb.getIncZo()));
  }

  //------------------------------------------------------------------------
  public void actionPerformed (ActionEvent event) {

    Object source = event.getSource();

    if (source == loadButton) {
      // The button forces a load even if the user declined the prompt at construction.
      loadVarData=true;
      calculate();
    }
  }

  // do this on gaining focus such that user does not have to delete stuff 
  //------------------------------------------------------------------------
  public void focusGained(FocusEvent e) {
    Object source = e.getSource();
    for (int i=0;i<4;i++) {
      if (source == fDataPanel.dataBox[i]) {
        fDataPanel.dataBox[i].selectAll();
      } 
    }
  }

  /**
   * Blank, unparsable, zero or negative, or above 100000 input is stored as MISSING_DATA. For
   * example, 48000 is kept, while 0 or 100001 become missing. Only an accepted value copies
   * incTime[i] into iVarTime[i].
   */
  public void focusLost(FocusEvent e) {
    Object source = e.getSource();
    for (int i=0;i<4;i++) {
      if (source == fDataPanel.dataBox[i]) {
        String str = fDataPanel.dataBox[i].getText().trim();
        if (str.length() > 0) {
          try {
            Float temp = new Float(fDataPanel.dataBox[i].getText());
            if (temp <= 0 || temp > 100000) {
              absOb.fPPM[i]=GDASData.MISSING_DATA;
            } else {
              absOb.fPPM[i]=temp.floatValue();
              // copy a timestamp to the f observation 
        absOb.iVarTime[i].copy(absOb.incTime[i]);
            }
          } catch (NumberFormatException nfe) {
            absOb.fPPM[i]=GDASData.MISSING_DATA;
          }
        } else {
          absOb.fPPM[i]=GDASData.MISSING_DATA;
        }
        // Baseline values are recalculated after every edit, including rejected ones.
        calculate();
      }
    }
  }
}
