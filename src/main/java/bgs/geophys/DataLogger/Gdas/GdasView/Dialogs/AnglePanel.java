/*
 * Shows one angle as a row of text fields: a right-aligned label, an optional time, either
 * degrees/minutes/seconds or gradians, and a read-only decimal-degrees value. drawPanel rebuilds
 * every field from the current flags, and update then fills them, either with bold column headings
 * when the panel is a heading row or with text from the held Angle and DateTime. When the panel is
 * editable, each angle field checks its text on focus loss and takes the focus back until the
 * entry is in range or empty. getAngle and getTime write the field text back into the held objects
 * and return them.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class AnglePanel extends JPanel implements FocusListener
{
    /**
     * Public so other panels can attach their own listeners; drawPanel replaces these objects, so
     * listeners added to earlier instances are not carried over after setType.
     */
    public JTextField timeBox;
    public JTextField degreesBox;
    public JTextField minutesBox;
    public JTextField secondsBox;
    public JTextField gradiansBox;
    
    private JTextField decDegreesBox;
    private JTextField labelBox;
    
    private Angle angle;
    /**
     * Source of the decimal-degrees display; the constructors and setAngle point it at the same
     * object as angle, and only setDecDegrees can make it differ.
     */
    private Angle decAngle;
    private DateTime time;
    private String title;
    private boolean bTime;
    private boolean isEditable;
    private boolean bTitle;
    // Units shown: 0 = degrees/minutes/seconds, 1 = gradians
    private int _type;
    
    /**
     * Builds a heading row: no angle or time is held, and update writes the bold labels "Deg",
     * "Min", "Sec" or "Grads", plus "Degrees" and "Time", instead of values. Its fields are never
     * editable.
     */
    public AnglePanel(boolean timeField)
    {
        super();
        
        _type = 0;
        
        bTime = timeField;
        bTitle = true;
        isEditable = false;
        
        drawPanel();
    }
    
    public AnglePanel(Angle ang, String tit, boolean isEdit)
    {
        super();
        
        _type = 0;
        angle = ang;
        decAngle = ang;
        title = tit;
        bTime = false;
        bTitle = false;
        isEditable = isEdit;
        drawPanel();
    }
    
    public AnglePanel(Angle ang, boolean isEdit)
    {
        super();
        
        _type = 0;
        angle = ang;
        decAngle = ang;
        title = null;
        bTime = false;
        bTitle = false;
        isEditable = isEdit;
        drawPanel();
    }
    
        
    public AnglePanel(DateTime tim, Angle ang, String tit, boolean isEdit)
    {
        super();
        
        _type = 0;
        angle = ang;
        decAngle = ang;
        time = tim;
        title = tit;
        bTime = true;
        bTitle = false;
        isEditable = isEdit;
        drawPanel();
    }
    
    
    
    private void drawPanel()
    {
        // Clearing first lets setType call this again without leaving the previous fields in the
        // panel.
        this.removeAll();
        
        this.setLayout(new FlowLayout());

        Border emptyBorder = BorderFactory.createEmptyBorder();
        
        labelBox = new JTextField(title, 10);
        labelBox.setFocusable(false);
        labelBox.setEditable(false);
        labelBox.setHorizontalAlignment(JTextField.RIGHT);
        labelBox.setBorder(emptyBorder);
        add(labelBox);


        

        // Created even when not shown, because update writes its heading text in heading mode and
        // getTime reads it.
        timeBox = new JTextField(5);
        
        if (bTime)
        {
            add(timeBox);
        }
        
        // Read-only fields lose their border and focus so they look like plain labels; each angle
        // field below gets the same styling when the panel is not editable.
        if (!bTime || !isEditable)
        {
            timeBox.setFocusable(false); 
            timeBox.setEditable(false);
            timeBox.setHorizontalAlignment(JTextField.CENTER);
            timeBox.setBorder(emptyBorder);
        }

        degreesBox = new JTextField(4);
        
        if (!isEditable)
        {
            degreesBox.setFocusable(false);
            degreesBox.setEditable(false);
            degreesBox.setHorizontalAlignment(JTextField.RIGHT);
            degreesBox.setBorder(emptyBorder);
        }
        else
        {
            // Editable fields report focus loss to focusLost, which checks their range.
            degreesBox.addFocusListener(this);
        }


        minutesBox = new JTextField(3);
        
        if (!isEditable)
        {
            minutesBox.setFocusable(false);
            minutesBox.setEditable(false);
            minutesBox.setHorizontalAlignment(JTextField.RIGHT);
            minutesBox.setBorder(emptyBorder);
        }
        else
        {
            minutesBox.addFocusListener(this);
        }


        secondsBox = new JTextField(3);
        
        if (!isEditable)
        {
            secondsBox.setFocusable(false);
            secondsBox.setEditable(false);
            secondsBox.setHorizontalAlignment(JTextField.RIGHT);
            secondsBox.setBorder(emptyBorder);
        }
        else
        {
            secondsBox.addFocusListener(this);
        }
        
        gradiansBox = new JTextField(9);
        
        if (!isEditable)
        {
            gradiansBox.setFocusable(false);
            gradiansBox.setEditable(false);
            gradiansBox.setHorizontalAlignment(JTextField.RIGHT);
            gradiansBox.setBorder(emptyBorder);
        }
        else
        {
            gradiansBox.addFocusListener(this);
        }

        // Only the fields for the current unit type are added; the others still exist but are not
        // shown. A _type other than 0 or 1 shows neither set.
        if (_type == 0)
        {
            add(degreesBox);
            add(minutesBox);
            add(secondsBox);
        }
        
        if (_type == 1)
        {
            add(gradiansBox);
        }

        // The placeholder "test" is replaced by update whenever decAngle is set or the panel is a
        // heading row.
        decDegreesBox = new JTextField("test", 9);
        decDegreesBox.setFocusable(false);
        decDegreesBox.setEditable(false);
        decDegreesBox.setHorizontalAlignment(JTextField.RIGHT);
        decDegreesBox.setBorder(emptyBorder);
        add(decDegreesBox);
 
        update();
    }

    
    
    /**
     * Fills the existing fields from the held state without rebuilding them; in value mode a null
     * angle or decAngle leaves those fields as they were.
     */
    private void update()
    {
        if (bTitle)
        {
            if (_type == 0)
            {
                degreesBox.setFont(degreesBox.getFont().deriveFont(Font.BOLD));
                degreesBox.setText("Deg");
                minutesBox.setFont(minutesBox.getFont().deriveFont(Font.BOLD));
                minutesBox.setText("Min");
                secondsBox.setFont(secondsBox.getFont().deriveFont(Font.BOLD));
                secondsBox.setText("Sec");
            }
            
            if (_type == 1)
            {
                gradiansBox.setFont(gradiansBox.getFont().deriveFont(Font.BOLD));
                gradiansBox.setText("Grads");
            }

            decDegreesBox.setFont(decDegreesBox.getFont().deriveFont(Font.BOLD));
            decDegreesBox.setText("Degrees");

            timeBox.setFont(timeBox.getFont().deriveFont(Font.BOLD));
            timeBox.setText("Time");
        }
        else 
        {
            if (angle != null)
            {
                if (_type == 0)
                {
                    degreesBox.setText(angle.getDegreesString());
                    minutesBox.setText(angle.getMinutesString());
                    secondsBox.setText(angle.getSecondsString());
                }
                
                if (_type == 1)
                {
                    gradiansBox.setText(angle.getGradiansString());
                }                
            }

            if (decAngle != null)
            {
                decDegreesBox.setText(decAngle.getDecimalDegreesString());
            }

            if (bTime)
            {
                // Requires time to be set whenever bTime is true.
                timeBox.setText(time.getTimeStringMinutes());
            }
        }
    }
    
    
    
    /**
     * Writes the shown text back into the held Angle and returns that same object, changed in
     * place. For degrees/minutes/seconds the three fields are joined with spaces, so 12, 30 and 5
     * give "12 30 5". For gradians the text is parsed as a double; if parsing fails the exception
     * is swallowed and the angle keeps its previous value. The decimal display is then refreshed
     * from decAngle, which shows the new value only when it is the same object as angle.
     */
    public Angle getAngle()
    {
        if (_type == 0)
        {
            angle.setAngle(degreesBox.getText() + " " +
                           minutesBox.getText() + " " +
                           secondsBox.getText());
        }
        
        if (_type == 1)
        {
            try
            {
                angle.setAngle(Double.valueOf(gradiansBox.getText()), Angle.GRADIANS);
            }
            catch (Exception e) {}
        }

        decDegreesBox.setText(decAngle.getDecimalDegreesString());
        return angle;
    }
    

    
    public void setAngle(Angle ang)
    {
        angle = ang;
        decAngle = ang;
        update();
    }


    
    /**
     * Changes only the decimal-degrees display; the unit fields keep showing angle.
     */
    public void setDecDegrees(Angle ang)
    {
        decAngle = ang;
        decDegreesBox.setText(decAngle.getDecimalDegreesString());
    }

    
    
    /**
     * Parses the time field into the held DateTime when a time is shown, otherwise marks it
     * invalid, then redraws through update so the field shows the value as parsed.
     */
    public DateTime getTime()
    {
        if (bTime)
        {
            time.setTime(timeBox.getText());
        }
        else
        {
            time.setTimeInvalid();
        }

        update();
        
        return time;
    }


    
    public void setTime(DateTime tim)
    {
        time = tim;
        update();
    }
    
    /**
     * 0 selects degrees/minutes/seconds and 1 selects gradians. The whole panel is rebuilt, so
     * text typed into the old fields but not read with getAngle is lost, and the new fields are
     * refilled by update.
     */
    public void setType(int unitsType)
    {
        _type = unitsType;
        drawPanel();
        this.repaint();
    }


    
    // Implements FocusListener interface
    public void focusGained(FocusEvent e)
    {
        
    }


    
    /**
     * Rejects a bad entry by taking the focus back and selecting the text, so the user cannot
     * leave the field until it is fixed or emptied; empty text is always accepted. Degrees allow
     * up to 4 characters and whole numbers from -359 to 359. Minutes and seconds allow up to 3
     * characters and -59 to 59. Gradians allow up to 8 characters and any number from -400 to 400.
     */
    public void focusLost(FocusEvent e)
    {
        Object source = e.getSource();
        int i;

        if (source == degreesBox)
        {
            String str = degreesBox.getText().trim();
            
            if (str.length() > 0)
            {
                if (str.length() > 4)
                {
                    degreesBox.requestFocusInWindow();
                    degreesBox.selectAll();
                }
                else 
                {
                    try 
                    {
                        i = Integer.parseInt(str);

                        // For example, "360" parses but is out of range, and "12.5" fits the
                        // 4-character limit but fails parseInt; both keep the focus here.
                        if (i < -359 || i > 359)
                        {
                            degreesBox.requestFocusInWindow();
                            degreesBox.selectAll();
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        degreesBox.requestFocusInWindow();
                        degreesBox.selectAll();
                    }
                }
            }

        }
        else if (source == minutesBox)
        {
            String str = minutesBox.getText().trim();
            
            if (str.length() > 0)
            {
                if (str.length() > 3)
                {
                    minutesBox.requestFocusInWindow();
                    minutesBox.selectAll();
                }
                else 
                {
                    try
                    {
                        i = Integer.parseInt(str);

                        if (i < -59 || i > 59)
                        {
                            minutesBox.requestFocusInWindow();
                            minutesBox.selectAll();
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        minutesBox.requestFocusInWindow();
                        minutesBox.selectAll();
                    }
                }
            }
        }
        else if (source == secondsBox)
        {
            String str = secondsBox.getText().trim();

            if (str.length() > 0)
            {
                if (str.length() > 3)
                {
                    secondsBox.requestFocusInWindow();
                    secondsBox.selectAll();
                }
                else
                {
                    try
                    {
                        i = Integer.parseInt(str);

                        if (i < -59 || i > 59)
                        {
                            secondsBox.requestFocusInWindow();
                            secondsBox.selectAll();
                        }
                    }
                    catch(NumberFormatException nfe)
                    {
                        secondsBox.requestFocusInWindow();
                        secondsBox.selectAll();
                    }
                }
            }  
        }
        else if (source == gradiansBox)
        {
            String str = gradiansBox.getText().trim();
            
            if (str.length() > 0)
            {
                if (str.length() > 8)
                {
                    gradiansBox.requestFocusInWindow();
                    gradiansBox.selectAll();
                }
                else 
                {
                    try
                    {
                        // Gradians may be fractional, so only this field is parsed as a float.
                        float f = Float.parseFloat(str);

                        if (f < -400 || f > 400)
                        {
                            gradiansBox.requestFocusInWindow();
                            gradiansBox.selectAll();
                        }
                    }
                    catch(NumberFormatException nfe)
                    {
                        gradiansBox.requestFocusInWindow();
                        gradiansBox.selectAll();
                    }
                }
            }
        }
    }
}
