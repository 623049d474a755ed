/*
 * Builds a small fixed-size dialog that shows the program name beside its icon, with one OK button
 * that closes it.
 */
package goot;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About dialog: the program's name and icon, and a button that closes it.
 */
public class AboutForm extends JDialog
{
    public AboutForm(Frame parent, boolean modal)
    {
        super(parent, "About goot", modal);

        // The leading slash makes the path absolute on the classpath. The image must be found
        // there, because a null URL makes the ImageIcon constructor fail.
        ImageIcon icon = new ImageIcon(getClass().getResource("/Resources/icon_normal.png"));
        setIconImage(icon.getImage());

        JLabel lblName = new JLabel("goot - a desktop translator", icon, JLabel.LEFT);
        lblName.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                dispose();
            }
        });
        JPanel pnlButtons = new JPanel();
        pnlButtons.add(btnOk);

        getContentPane().add(lblName, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        // Enter presses OK, and the window's close box disposes the dialog just as OK does.
        getRootPane().setDefaultButton(btnOk);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // pack sizes the dialog first, so setLocationRelativeTo can centre it over the parent, or
        // over the screen when parent is null.
        pack();
        setLocationRelativeTo(parent);
    }
}
