/*
 * Pairs a combo box of the observatory's fixed-mark names with an editable bearing panel, keeping
 * both in step with the GDASObservatory. Choosing a name makes that mark active and shows its
 * bearing. Typing a new name adds a mark with the shown bearing, and choosing an empty name
 * deletes the active mark. Leaving a degrees, minutes or seconds field stores the bearing on the
 * active mark. setObservatory must have been called before any of these events occur or
 * updateFixedMarkComboBox runs.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASFixedMark;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel for handling fixed marks via a JComboBox linked to the fixed marks
 * in the observatory document
 */
public class FixedMarkPanel extends JPanel implements FocusListener, ActionListener
{
    private AnglePanel anglePanel;
    public JComboBox fixedMarks;
    private GDASObservatory observatory;
    
    public FixedMarkPanel(GDASObservatory obs, boolean editable)
    {
        super();
        
        createComponents(editable);
        this.setObservatory(obs);
    }
    
    /**
     * Leaves observatory null; call setObservatory before the combo box or bearing fields are
     * used.
     */
    public FixedMarkPanel(boolean editable)
    {
        super();
        
        createComponents(editable);
    }
    
    private void createComponents(boolean editable)
    {   
        // Create name and angle boxes
        setLayout(new GridLayout(1,2));
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2));
        JTextField textField = new JTextField ("Fixed Marks:");
        textField.setEditable(false);
        textField.setFocusable(false);
        textField.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
        textField.setHorizontalAlignment(JTextField.RIGHT);
        panel.add(textField);
        
        JPanel panel2 = new JPanel();
        fixedMarks = new JComboBox();
        fixedMarks.setEditable(editable);
        fixedMarks.addActionListener(this); 
        panel2.add(fixedMarks);
        panel.add(panel2);
        add(panel);
        
        // This panel's focus listeners run alongside AnglePanel's own range checks on the same
        // fields.
        anglePanel = new AnglePanel(new Angle(), "FM Bear.", editable);       
        anglePanel.degreesBox.addFocusListener(this);
        anglePanel.minutesBox.addFocusListener(this);
        anglePanel.secondsBox.addFocusListener(this);
        add(anglePanel);  
    }
    
    public void updateFixedMarkComboBox()
    {
        // The listener is detached while the list is rebuilt, because removeAllItems, addItem and
        // setSelectedIndex can fire action events that would re-enter actionPerformed and change
        // the observatory mid-rebuild.
        fixedMarks.removeActionListener(this);
        fixedMarks.removeAllItems();

        for (int n = 0; n < observatory.getNFixedMarks(); n++)
        {
            fixedMarks.addItem(observatory.getFixedMark(n).getName());
        }
        
        if (fixedMarks.getItemCount() > 0)
        {
            // With marks present but none active, the first mark becomes active; with no marks the
            // bearing panel is left unchanged.
            if (observatory.getActiveMark() < 0)
            {
                observatory.setActiveMark(0);
            }

            fixedMarks.setSelectedIndex(observatory.getActiveMark());
            anglePanel.setAngle(observatory.getActiveMarkBearing()); 
        }

        fixedMarks.addActionListener(this);
    }
    
    public void focusGained(FocusEvent e)
    {
        Object source = e.getSource();

        // Selecting the whole text on entry lets a typed value replace the old one.
        if (source == anglePanel.degreesBox)
        {
            anglePanel.degreesBox.selectAll();
        }
        else if (source == anglePanel.minutesBox)
        {
            anglePanel.minutesBox.selectAll();
        }
        else if (source == anglePanel.secondsBox)
        {
            anglePanel.secondsBox.selectAll();
        }
    }
    
    public void focusLost(FocusEvent e)
    {
        Object source = e.getSource();

        if ((source == anglePanel.degreesBox) || (source == anglePanel.minutesBox) || (source == anglePanel.secondsBox))
        {
            // getAngle parses the three fields into the panel's Angle, which is then stored as the
            // bearing of the active mark.
            anglePanel.getAngle();                
            observatory.setFixedMarkBearing(anglePanel.getAngle(), observatory.getActiveMark());
        }       
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        
        if (source == fixedMarks)
        {
           // Null when nothing is selected, e.g. after the list is emptied; the bearing is then
           // shown as invalid.
           String newMarkName = (String)fixedMarks.getSelectedItem();
           
           if (newMarkName == null)
           {
               Angle a = new Angle();
               a.setInvalid();
               anglePanel.setAngle(a);
           }
           else if ((newMarkName.length() == 0) && (observatory.getNFixedMarks() > 0))
           {
                // Delete current mark
                observatory.removeFixedMark(observatory.getActiveMark());
                updateFixedMarkComboBox();
           }
           else
           {
                // findMark gives a negative index when no mark has this name, so a name typed into
                // the editable box that is not in the list creates a new mark from the bearing
                // currently shown.
                int index = observatory.findMark(newMarkName);

                if (index < 0)
                {   // Entered name is new, so make a new mark on the observatory
                    
                    observatory.addFixedMark(new GDASFixedMark(newMarkName,
                            anglePanel.getAngle()));
                    updateFixedMarkComboBox();
                }
                else
                {
                    observatory.setActiveMark(index);
                    anglePanel.setAngle(observatory.getFixedMark(index).getBearing());
                }
            }
        }
    }
    
    public void setObservatory(GDASObservatory obs)
    {
        this.observatory = obs;
        
        updateFixedMarkComboBox();
    }
    
    /**
     * Returns -1 when the combo box has no selection.
     */
    public int getSelectedMarkIndex()
    {
        return fixedMarks.getSelectedIndex();
    }
    
    public Angle getAngle()
    {
        return anglePanel.getAngle();
    }
    
    public void setAngle(Angle a)
    {
        anglePanel.setAngle(a);
    }
}
