package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window that shows the text of a file, read-only. It shows itself when it is made, so callers
 * need not keep it. A file that does not exist (yet) is reported in the window.
 */
public class FileToTextDialog extends JFrame implements ActionListener
{
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JTextArea textData;
    private JScrollPane scrollPanel;
    private JButton closeButton;

    /**
     * The text is read once, when the window is made: later changes to the file are not shown.
     */
    public FileToTextDialog(File file)
    {
        setBounds(100,100,800,500);
        setResizable(true);
        setTitle("GDAS View File: " + file.getName());

        // Get the content pane
        contentPanel = (JPanel) getContentPane();

        // Create text area for the file: monospaced and unwrapped, so that columns stay aligned
        textData = new JTextArea();
        textData.setEditable(false);
        textData.setLineWrap(false);
        textData.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        textData.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        textData.setText(readText(file));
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

        // Pressing Enter activates Close.
        getRootPane().setDefaultButton(closeButton);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Show the frame
        setVisible(true);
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
     * Returns the text of the file with its line ends made '\n', or a message saying why there is
     * none. The file is read with the platform character set, as the baseline files are written.
     */
    private static String readText(File file)
    {
        if (!file.exists())
            return "The file " + file.getPath() + " does not exist yet.";

        StringBuffer text = new StringBuffer();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null)
            {
                text.append(line).append('\n');
            }
        }
        catch (IOException e)
        {
            return "Error reading " + file.getPath() + ":\n" + e.getMessage();
        }
        finally
        {
            if (reader != null)
            {
                try { reader.close(); } catch (IOException e) {}
            }
        }
        return text.toString();
    }
}
