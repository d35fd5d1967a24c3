package it.zalderix.applet;

import it.zalderix.smartcard.Reader;

import java.util.ArrayList;
import java.util.Iterator;

public class Readers2 extends ArrayList {
    private boolean enableEvents;
    private ArrayList items = new ArrayList<Reader>();


    Readers2() { }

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
