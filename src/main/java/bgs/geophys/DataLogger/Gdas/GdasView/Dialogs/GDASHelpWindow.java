/*
 * Opens a resizable frame showing read-only, word-wrapped help text loaded from a classpath
 * resource, with a Close button that disposes the frame. All the work happens in the constructor.
 * It reads the whole resource, falls back to "No help available" if the resource is missing or
 * unreadable, and makes the window visible before returning.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class GDASHelpWindow extends JFrame implements ActionListener
{
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JTextArea textData;
    private JScrollPane scrollPanel;
    private JButton closeButton;
    
    private String helpFile;
    
    public  GDASHelpWindow(String helpFilePath)
    {
        helpFile = helpFilePath;
        
        setBounds(100,100,700,500);
        setResizable(true);
        setTitle("GDAS View Help");

        // Get the content pane
        contentPanel = (JPanel) getContentPane();

        try
        {   // Set look & feel to that of the current OS
            // setLookAndFeel changes the look and feel for the whole application; components
            // created after this call, in this frame and elsewhere, use the system one.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception exc)
        { 
            System.err.println("Error loading L&F: " + exc); 
        }
        
        // Create text area for help file
        textData = new JTextArea();
        textData.setEditable(false);
        textData.setLineWrap(true);
        textData.setWrapStyleWord(true);          
        textData.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        // The font of a new JTextField gives the text area the same face as ordinary text fields.
        Font genFont = (new JTextField()).getFont();
        textData.setOpaque(false);
        textData.setFocusable(false);       
        textData.setFont(genFont.deriveFont(Font.PLAIN));
        
        // Load text from file
        String helpText = new String();
        boolean valid = true;
        
        try
        {
            Class c = this.getClass();
            // The name resolves relative to this class's package unless it starts with "/". A
            // missing resource gives null, and the NullPointerException that readAllBytes then
            // throws is caught below as a failed load.
            InputStream GDASStream = c.getResourceAsStream(helpFile);
            byte[] b = GDASStream.readAllBytes();

            // Decodes the whole text at once with the platform charset, so a character of several
            // bytes stays whole.
            helpText += new String(b);

            GDASStream.close();              
        }
        catch (IOException e)
        {
             valid = false;
        }
        catch (NullPointerException ne)
        {
            valid = false;
        }
        
        if (!valid)
        {   // An error occurred
            helpText = "No help available";
        }
        
        textData.append(helpText);
        // Moves the caret to the start so the scroll pane opens at the top of the text.
        textData.setCaretPosition(0);
        
        // Create scroll panel and add text
        scrollPanel = new JScrollPane (textData);
        
        // Create button panel
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
       
        // Place text area and buttons on frame
        contentPanel.add(scrollPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // Pressing Enter in the frame activates Close.
        getRootPane().setDefaultButton(closeButton);
        
        // Show the frame
        setVisible(true);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }
    
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        
        if (source == closeButton)
        {   // "Close" button clicked
            this.dispose();
            return;
        }
    }
    
    /**
     * The path is read only in the constructor, so changing it here does not reload the text of an
     * open window.
     */
    public void setHelpFilePath(String pathString)
    {
        helpFile = pathString;
    }
}
