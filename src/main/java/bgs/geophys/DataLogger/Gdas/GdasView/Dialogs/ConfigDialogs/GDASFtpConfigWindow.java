/*
 * Modal dialog for sending one local file to an FTP server. The constructor fills an FTPFile from
 * stored settings and a local file, falling back to the current logger's file or the home
 * directory when none is given. It then builds one field per FTPFile property and shows the
 * dialog. While the dialog is open, radio-button changes go straight into the FTPFile, focus
 * handlers select field text and copy the local filename into the remote filename, and the file
 * chooser rewrites the local fields. Field text reaches the FTPFile only when Send is pressed.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.FTPFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Modal FTP dialog. The constructor takes the main window's settings and blocks until the dialog closes. Send copies
 * the fields into an FTPFile, stores everything except the password in settings, tries the
 * transfer, then saves the settings.
 */
public class GDASFtpConfigWindow 
       extends JDialog
       implements ActionListener, 
                  ItemListener, 
                  FocusListener {
  
  private JTextField hostFld;
  private JTextField userFld;
  private JTextField remDirFld;
  private JTextField remFileFld;
  private JTextField locDirFld;
  private JTextField fnameFld;
  private JPasswordField pwrdFld;
  private JRadioButton radioMode1;
  private JRadioButton radioMode2;
  private JButton jbuttonSend;
  private JButton jbuttonCancel;
  private JButton selectFileButton;

  /**
   * Replaced by a fresh instance in the constructor, so every dialog starts from the settings
   * values.
   */
  private FTPFile ftpf  = new FTPFile();
  private GDASSettings settings;
  
public GDASFtpConfigWindow(JFrame parent, File file, GDASSettings set)
{
  super(parent, "FTP File", true);

  settings = set;

  // With no file given, a path is taken from the current logger. When that path is empty the home
  // directory itself is used, so its parent becomes the local directory and its own name the
  // filename; for example, /home/user gives /home and user.
  if (file == null)
  {
    String filestring = settings.gdasLoggers.getLogger().getAbsFile();
    if ("".equals(filestring)) 
        filestring = System.getProperty("user.home");
    file = new File(filestring);
  }

  JPanel mainPanel = (JPanel)getContentPane();
  mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

  // Set up FTPFile object

  ftpf = new FTPFile();
  ftpf.setHost(settings.getFTPHost());
  ftpf.setUser(settings.getFTPUser());
  ftpf.setLocalDirectory(file.getParent());
  ftpf.setLocalFilename(file.getName());
  ftpf.setRemoteDirectory(settings.getFTPRemoteDir());
  ftpf.setRemoteFilename(settings.getFTPRemoteFile());
  ftpf.setMode(settings.getFTPBinaryTransfer());
  // The connection mode is loaded from settings but has no control in this dialog and is not
  // written back on Send.
  ftpf.setConnMode(settings.getFTPActiveConnect());

  boolean selectedMode1, selectedMode2; 

  // true means binary transfer, matching the Binary radio button.
  if (ftpf.getMode())
    { selectedMode1 = true; selectedMode2 = false; }
  else 
    { selectedMode1 = false; selectedMode2 = true; }

  // Host window item

  JPanel jpanel1 = new JPanel();
  jpanel1.add(new JLabel("Host:  "));
  jpanel1.add(Box.createGlue());
  hostFld = new JTextField(ftpf.getHost(), 30);
  hostFld.addFocusListener(this);
  jpanel1.add(hostFld);

  // User and password on same line

  JPanel jpanel2 = new JPanel();
  jpanel2.add(new JLabel("User:  "));
  userFld = new JTextField(ftpf.getUser(), 15);
  userFld.addFocusListener(this);
  jpanel2.add(userFld);
  jpanel2.add(new JLabel("Password:  "));
  pwrdFld = new JPasswordField(ftpf.getPassword(),15);
  pwrdFld.setEchoChar('*');
  pwrdFld.addFocusListener(this);
  jpanel2.add(pwrdFld);

  // local directory line
  JPanel jpanel3 = new JPanel();
  jpanel3.add(new JLabel("Local Directory:  "));
  locDirFld = new JTextField(ftpf.getLocalDirectory(), 30);
  locDirFld.addFocusListener(this);
  jpanel3.add(locDirFld);

  // filename line
  JPanel jpanel3a = new JPanel();
  jpanel3a.add(new JLabel("Filename:  ")); 
  fnameFld = new JTextField(ftpf.getLocalFilename(), 15);
  fnameFld.addFocusListener(this);
  jpanel3a.add(fnameFld);

  selectFileButton = new JButton("Select File");
  selectFileButton.setBorder(BorderFactory.createRaisedBevelBorder());
  selectFileButton.setMnemonic('F');
  selectFileButton.setToolTipText("Browse for file to send");
  selectFileButton.addActionListener(this);
  jpanel3a.add(selectFileButton);

  // Remote directory line
  JPanel jpanel3b = new JPanel();
  jpanel3b.add(new JLabel("Remote Directory:  "));
  remDirFld = new JTextField(ftpf.getRemoteDirectory(), 30);
  remDirFld.addFocusListener(this);
  jpanel3b.add(remDirFld);

  // remote filename line
  JPanel jpanel3c = new JPanel();
  jpanel3c.add(new JLabel("Remote Filename:  "));
  remFileFld = new JTextField(ftpf.getRemoteFilename(), 30);
  remFileFld.addFocusListener(this);
  jpanel3c.add(remFileFld);

  // Transmission mode line
  JPanel jpanel4 = new JPanel();
  jpanel4.setLayout(new BoxLayout(jpanel4, BoxLayout.X_AXIS));
  jpanel4.setBorder(BorderFactory.createLoweredBevelBorder());
  jpanel4.add(new JLabel("Mode:  "));
  ButtonGroup modeGroup = new ButtonGroup();    
  radioMode1 = new JRadioButton("Binary", selectedMode1);
  radioMode2 = new JRadioButton("ASCII", selectedMode2);
  radioMode1.addItemListener(this);
  radioMode2.addItemListener(this);
  modeGroup.add(radioMode1);
  modeGroup.add(radioMode2);
  jpanel4.add(radioMode1);
  jpanel4.add(radioMode2);

  // FTP Buttons
  JPanel jpanelbuttons = new JPanel();
  jpanelbuttons.setBorder(BorderFactory.createLoweredBevelBorder());
  jbuttonSend  =new JButton("  Send  ");
  jbuttonSend.setBorder(BorderFactory.createRaisedBevelBorder());
  jbuttonSend.setMnemonic('S');
  jbuttonSend.setToolTipText("Press to send file");
  jbuttonSend.addActionListener(this);
  jpanelbuttons.add(jbuttonSend);

  jbuttonCancel = new JButton("  Cancel  ");
  jbuttonCancel.setBorder(BorderFactory.createRaisedBevelBorder());
  jbuttonCancel.setMnemonic('C');
  jbuttonCancel.setToolTipText("Press to Cancel");
  jbuttonCancel.addActionListener(this);
  jpanelbuttons.add(jbuttonCancel);

  // Main window layout

  mainPanel.add(jpanel1);
  mainPanel.add(jpanel2);
  mainPanel.add(jpanel3);
  mainPanel.add(jpanel3a);
  mainPanel.add(jpanel3b);
  mainPanel.add(jpanel3c);  
  mainPanel.add(jpanel4);
  mainPanel.add(jpanelbuttons);

  pack();
  setLocationRelativeTo(parent);
  setResizable(false); 
  setVisible(true);
}

/**
 * Copies the field text into the given FTPFile, normalizing the directory fields in place so the
 * dialog shows the values that were used.
 */
public void setFldValues(FTPFile ftpf)
{
  String text;
  char [] charArr;

  ftpf.setHost(hostFld.getText());
  ftpf.setUser(userFld.getText());
  charArr = pwrdFld.getPassword();
  ftpf.setPassword(String.copyValueOf(charArr));
  ftpf.setLocalFilename(fnameFld.getText());
  text=locDirFld.getText();
  // An empty local directory becomes the home directory from the system property. A non-empty one
  // gets a trailing separator if it lacks one, so /data becomes /data/ where the separator is /.
  if (text.length()==0)
    locDirFld.setText(System.getProperty("user.home"));
  else if (!text.substring(text.length()-1).equals(System.getProperty("file.separator")))
    locDirFld.setText(text+System.getProperty("file.separator"));
  ftpf.setLocalDirectory(locDirFld.getText());
  text=remDirFld.getText();
  // An empty remote directory becomes the current remote directory, '.'.
  if (text.length()==0)
    remDirFld.setText(".");
  ftpf.setRemoteDirectory(remDirFld.getText());
  ftpf.setRemoteFilename(remFileFld.getText());
}

public void itemStateChanged(ItemEvent e)
{
  // Fires on both selection and deselection; the mode is set from which button fired, not from the
  // event's state.
  if (e.getItemSelectable() == radioMode1)
    {
    ftpf.setMode(true);
    return;
    }
  if (e.getItemSelectable() == radioMode2)
    {
    ftpf.setMode(false);
    return;
    }
}

public void actionPerformed(ActionEvent ev)
{
  Object source = ev.getSource();

  if (source == jbuttonSend)
    {
    // Settings are updated before the transfer, so edited values are kept even when the send
    // fails.
    setFldValues(ftpf);

    settings.setFTPHost (ftpf.getHost());
    settings.setFTPUser(ftpf.getUser());
    settings.setFTPLocalDir(ftpf.getLocalDirectory());
    settings.setFTPLocalFile(ftpf.getLocalFilename());
    settings.setFTPRemoteDir(ftpf.getRemoteDirectory());
    settings.setFTPRemoteFile(ftpf.getRemoteFilename());
    settings.setFTPBinaryTransfer(ftpf.getMode());

    // Any exception from the transfer is reported only by a message, and the dialog closes whether
    // or not the transfer succeeded.
    try
      { ftpf.send(); }
    catch (Exception e)
      {  
      JOptionPane.showMessageDialog(this,
        "Error transferring file "+ftpf.getLocalFilename(),
        "FTP Error",
        JOptionPane.ERROR_MESSAGE);} 
    this.dispose();
    // Settings are written out only when their edited flag is set.
    if (settings.edited)
      settings.save();
    return;
    }
  else if (source == jbuttonCancel)
    { 
    this.dispose(); 
    return; 
    }
  else if (source == selectFileButton)
    {
    JFileChooser chooser;

    // The chooser starts from the FTPFile's values, which hold what the constructor loaded, not
    // any unsent text typed into the fields.
    if (ftpf.getLocalDirectory()!=null)
      chooser = new JFileChooser(new File(ftpf.getLocalDirectory()));
    else
      chooser = new JFileChooser(new File(System.getProperty("user.home")));
    if (ftpf.getLocalFilename() != null)
      chooser.setSelectedFile(new File(ftpf.getLocalFilename()));
    int status = chooser.showDialog(this,"Select");
    if (status == JFileChooser.APPROVE_OPTION)
      {
      // Accepting a file overwrites the local directory, filename and remote filename fields, and
      // the directory gets the same trailing separator that setFldValues would add.
      locDirFld.setText(chooser.getCurrentDirectory().toString()+System.getProperty("file.separator"));
      fnameFld.setText(chooser.getSelectedFile().getName());
      remFileFld.setText(chooser.getSelectedFile().getName());
      }
    }
}

public void focusGained(FocusEvent e)
{
  Object source = e.getSource();

  // The password field is a JTextField subclass, so the same cast and selectAll apply to it.
  if ((source == hostFld)   ||
      (source == userFld)   ||
      (source == locDirFld) ||
      (source == fnameFld)  ||
      (source == remDirFld) ||
      (source == remFileFld)||
      (source == pwrdFld))
    { 
    ((JTextField) source).selectAll();
    return; 
    }
}

public void focusLost(FocusEvent e)
{
  Object source = e.getSource();

  // Leaving the filename field copies it into the remote filename, overwriting any remote name
  // typed earlier.
  if (source == fnameFld)
    {    
    remFileFld.setText(fnameFld.getText());
    return; 
    }
}
}
