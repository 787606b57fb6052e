package unnamed;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows a message to the user without holding up the calling thread.
 */
public final class MessageBox {

    private MessageBox() {
    }

    /**
     * @param type As JOptionPane's message types: 0 error, 1 information, 2 warning.
     */
    public static void show(String message, String title, int type) {
        // Without a display the message goes to standard output, and no dialog is made.
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(title + ": " + message);
            return;
        }
        // Built and shown later on the event thread. Non-modal, so other windows stay usable while
        // it is open.
        SwingUtilities.invokeLater(() -> {
            JDialog dialog = new JOptionPane(message, type).createDialog(title);
            dialog.setModal(false);
            dialog.setVisible(true);
        });
    }
}
