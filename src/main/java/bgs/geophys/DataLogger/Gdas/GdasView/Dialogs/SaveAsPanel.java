/*
 * Side panel for a save file chooser with a radio button per output format, the default file name
 * for the selected format, and a button that puts that name into the chooser. Selecting a button
 * fires itemStateChanged, which records the format index and asks gdasData for the matching name.
 * The caller reads the result through getSelectedFormat. The initial selection comes from the
 * settings' display format.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

// File chooser accessory for selecting the output file format
public class SaveAsPanel extends JPanel implements ActionListener, ItemListener {
     
    private ButtonGroup buttonGroup;
    private JRadioButton[] radioButtons;
    private JLabel defaultFileName;
    private JButton selectButton;
    private JFileChooser parent;
    private GDASData gdasData;
    private int selectedFormat;
    private int nFormats;
    
    public SaveAsPanel(JFileChooser fc, GDASData data, GDASSettings settings) {
 	parent = fc;
        gdasData = data;
        nFormats = GDASSettings.fileFormats;
        // Sized from the settings' format count; index i matches fileFormat, fileExtension and
        // validOutputFormat.
        radioButtons = new JRadioButton[GDASSettings.fileFormats];
        setBorder(BorderFactory.createTitledBorder("Select file format"));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(nFormats, 1));
        buttonGroup = new ButtonGroup();
        for (int i = 0; i < nFormats; i++) {
            String str = GDASSettings.fileFormat[i];
            // An extension adds a bracketed suffix, e.g. extension txt gives " (.txt)"; an empty
            // one leaves the label bare.
            if (GDASSettings.fileExtension[i].length() > 0)
                str += " (." + GDASSettings.fileExtension[i] + ")";
            radioButtons[i] = new JRadioButton(str);
            radioButtons[i].addItemListener(this);
            buttonGroup.add(radioButtons[i]);
            buttonPanel.add(radioButtons[i]);
            // Formats not valid for output are shown but cannot be chosen.
            if (!GDASSettings.validOutputFormat[i])
                radioButtons[i].setEnabled(false);
        }
        add(buttonPanel);
        JPanel boxPanel = new JPanel();
        boxPanel.setBorder(BorderFactory.createEtchedBorder());
        boxPanel.add(new JLabel("Default file name: "));
        defaultFileName = new JLabel();
        defaultFileName.setFont(new Font(defaultFileName.getFont().getName(),
                           Font.BOLD, defaultFileName.getFont().getSize()));
        boxPanel.add(defaultFileName);
        add(boxPanel);
        selectButton = new JButton("Select format");
        selectButton.addActionListener(this);
        add(selectButton);
        selectedFormat = settings.dataDisplayFormat;
        // Done after the item listeners are attached, so it fires itemStateChanged and fills the
        // default file name.
        radioButtons[selectedFormat].setSelected(true);
    }

    // Puts the default file name into the file chooser
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The file goes in the chooser's current folder, so the name follows any folder the user
        // has moved to.
        if (source == selectButton)
            parent.setSelectedFile(new File(
                    parent.getCurrentDirectory(), defaultFileName.getText()));
    }

    // Updates the selected format and the default file name
    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // Scans every button rather than the event source, since deselecting the previous button
        // also fires an event; if none is selected, the last format is kept.
        for (int i = 0; i < nFormats; i++)
            if (radioButtons[i].isSelected()) selectedFormat = i;
        // The name depends on both the loaded data and the format index.
        String name = gdasData.getOutputFileName(selectedFormat);
        defaultFileName.setText(name);
    }
        
    // Returns the selected Format value
    public int getSelectedFormat() {
	// Index into GDASSettings.fileFormat; it is the display format unless the user chose another.
	return selectedFormat;
    }
 
}
