package goot;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Draws each item of a combo box or list with its icon from the map.
 */
public class IconListRenderer extends DefaultListCellRenderer
{
    private Map<Object, ImageIcon> icons;

    public IconListRenderer(Map<Object, ImageIcon> icons)
    {
        this.icons = icons;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
    {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(icons.get(value));
        return label;
    }
}
