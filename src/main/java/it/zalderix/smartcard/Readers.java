/*
 * An ArrayList of Reader objects with a lookup by name. FindByName scans in list order and returns
 * the first Reader whose getName() equals the argument exactly, or null if none does.
 */
package it.zalderix.smartcard;

import java.util.ArrayList;
import java.util.Iterator;

public class Readers extends ArrayList {
    private boolean enableEvents;
    private ArrayList items = new ArrayList<Reader>();


    public Readers() { }

    public Reader FindByName(String name)
    {
        Reader reader;
        Iterator itr = iterator();

        while (itr.hasNext())
        {
            reader = (Reader) itr.next();
            if (reader.getName().equals(name))
            {
                return reader;
            }
        }

        return null;
    }

    public boolean isEnableEvents() {
        return enableEvents;
    }

}
