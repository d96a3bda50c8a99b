/*
 * Builds a right-aligned row of four icon buttons (step back, step forward, jump back, jump
 * forward) that move through data by a small or a large step. The panel wires up no listeners
 * itself. Callers fetch the buttons through the getters, attach their own ActionListener, and tell
 * the buttons apart by action command, which is "MN_" followed by one of the four constants.
 * Tooltips are built from the step sizes and unit names passed to the constructor.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MediaNavigator extends JPanel 
{
    private JButton forwardButton;
    private JButton backButton;
    private JButton jmpForwardButton;
    private JButton jmpBackButton;
    
    /**
     * These icons load from a path relative to the working directory. The constructor replaces
     * each one with the classpath copy when getResource finds it, so these serve only as the
     * fallback.
     */
    private ImageIcon forwardButtonIcon = new ImageIcon("images/StepForward24.gif");
    private ImageIcon backButtonIcon = new ImageIcon("images/StepBack24.gif");
    private ImageIcon jmpForwardButtonIcon = new ImageIcon("images/FastForward24.gif");
    private ImageIcon jmpBackButtonIcon = new ImageIcon("images/Rewind24.gif");
    
    /**
     * Suffixes for the buttons' action commands: listeners compare against "MN_" plus one of
     * these, e.g. "MN_JMPF" for the jump-forward button.
     */
    public static final String FORWARD = "FWD";
    public static final String BACK = "BKW";
    public static final String JMPFORWARD = "JMPF";
    public static final String JMPBACK = "JMPB";
    
    public MediaNavigator(String smallStepUnit, String bigStepUnit, int smallStep, 
            int bigStep)
    {
        // TRAILING keeps the buttons at the right-hand end, with 2 pixels between them and no
        // vertical gap; the panel is made transparent so the parent's background shows through.
        this.setLayout(new FlowLayout(FlowLayout.TRAILING, 2, 0));  
        
        this.setOpaque(false);
        
        // getResource on the class resolves the name relative to this class's package, so the
        // images must sit in an images folder beside it on the classpath; on failure only a
        // message is printed and the file-based icon is kept.
        URL imageURL = MediaNavigator.class.getResource("images/StepForward24.gif");
        
        if (imageURL != null)
        { forwardButtonIcon = new ImageIcon(imageURL); } else { System.out.println("Failed to locate URL"); }
        
        imageURL = MediaNavigator.class.getResource("images/StepBack24.gif");
        
        if (imageURL != null)
        { backButtonIcon = new ImageIcon(imageURL); } else { System.out.println("Failed to locate URL"); }
        
        imageURL = MediaNavigator.class.getResource("images/FastForward24.gif");
        
        if (imageURL != null)
        { jmpForwardButtonIcon = new ImageIcon(imageURL); } else { System.out.println("Failed to locate URL"); }
        
        imageURL = MediaNavigator.class.getResource("images/Rewind24.gif");
        
        if (imageURL != null)
        { jmpBackButtonIcon = new ImageIcon(imageURL); } else { System.out.println("Failed to locate URL"); }
        
        forwardButton = new JButton(forwardButtonIcon);
        forwardButton.setFocusable(false);
        this.getForwardButton().setPreferredSize(new Dimension(26,25));
        // For example, smallStep 10 and smallStepUnit "minutes" give the tooltip "Skips forward 10
        // minutes".
        this.getForwardButton().setToolTipText("Skips forward " + smallStep + " " + smallStepUnit);
        this.getForwardButton().setActionCommand("MN_" + FORWARD);
        backButton = new JButton(backButtonIcon);
        this.getBackButton().setPreferredSize(new Dimension(26,25));
        this.getBackButton().setToolTipText("Skips back " + smallStep + " " + smallStepUnit);
        this.getBackButton().setActionCommand("MN_" + BACK);
        jmpForwardButton = new JButton(jmpForwardButtonIcon);
        this.getJmpForwardButton().setPreferredSize(new Dimension(26,25));
        this.getJmpForwardButton().setToolTipText("Skips forward " + bigStep + " " + bigStepUnit);
        this.getJmpForwardButton().setActionCommand("MN_" + JMPFORWARD);
        jmpBackButton = new JButton(jmpBackButtonIcon);
        this.getJmpBackButton().setPreferredSize(new Dimension(26,25));
        this.getJmpBackButton().setToolTipText("Skips back " + bigStep + " " + bigStepUnit);
        this.getJmpBackButton().setActionCommand("MN_" + JMPBACK);
        
        // The adding order sets the on-screen order from left to right: back, forward, jump back,
        // jump forward.
        this.add(this.getBackButton());
        this.add(this.getForwardButton());
        this.add(this.getJmpBackButton());
        this.add(this.getJmpForwardButton());
    }
    
    /**
     * @return the forwardButton
     */
    public JButton getForwardButton() 
    {
        return forwardButton;
    }

    /**
     * @return the backButton
     */
    public JButton getBackButton() 
    {
        return backButton;
    }

    /**
     * @return the jmpForwardButton
     */
    public JButton getJmpForwardButton() 
    {
        return jmpForwardButton;
    }

    /**
     * @return the jmpBackButton
     */
    public JButton getJmpBackButton() 
    {
        return jmpBackButton;
    }
}
