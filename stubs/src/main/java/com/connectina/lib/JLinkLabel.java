/*
 * Stand-in for the JLinkLabel component, which no registry serves (see the README): a label drawn
 * as a link that fires its ActionListeners when clicked.
 */
package com.connectina.lib;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.JLabel;

public class JLinkLabel extends JLabel
{
    public JLinkLabel()
    {
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setFont(getFont().deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                ActionEvent action = new ActionEvent(JLinkLabel.this, ActionEvent.ACTION_PERFORMED, getText());
                for(ActionListener listener : listenerList.getListeners(ActionListener.class))
                {
                    listener.actionPerformed(action);
                }
            }
        });
    }

    public void addActionListener(ActionListener listener)
    {
        listenerList.add(ActionListener.class, listener);
    }
}
