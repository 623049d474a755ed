/*
 * Holds a mutable name and id pair; the name doubles as the display text and, lowercased, as the
 * icon key.
 */
package RenreDex;

public class Language {

    private String m_name;
    private String m_id;


    public Language() {
    }

    public Language(String name, String id) {
        this.m_name = name;
        this.m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String n) {
        m_name = n;
    }

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    /**
     * Throws NullPointerException if no name was set, as after the no-argument constructor.
     */
    public String getIconId() {
        return m_name.toLowerCase();
    }

    @Override
    public String toString() {
        return m_name;
    }
}
