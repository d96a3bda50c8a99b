package bgs.geophys.library.Swing;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Small helpers for building Swing components.
 */
public class SwingUtils {

    /**
     * Creates a menu item that sends the given action command to a listener.
     * @param label text shown on the item
     * @param command action command of the item
     * @param listener listener told when the item is chosen; may be null
     * @return the menu item
     */
    public static JMenuItem CreateMenuItem(String label, String command, ActionListener listener) {
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(command);
        if (listener != null) {
            item.addActionListener(listener);
        }
        return item;
    }
}
