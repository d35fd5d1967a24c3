package it.zalderix.smartcard;

// Thread to wait for smart card insertion
final class InsertionThread
		implements Runnable
{

	InsertionThread(Reader reader)
	{
		super();
		this.reader = reader;
	}
	
	public final synchronized void run()
	{
		boolean flag = true;
		while(flag)
		{
			try
			{
				// A false result ends the loop with no hand-off; an exception leaves flag true.
				flag = reader.WaitForSmartCardInserted(0);
			}
			catch(PCSCException pcscException)
			{
				Reader.a(reader, pcscException);
			}
			if(flag)
			{
				if(Reader.a(reader))
				{
					Reader.a(reader, true);
					try
					{
						// wait needs this object's monitor, which the synchronized run holds.
						wait(500L);
					}
					catch(InterruptedException _ex) { }
					// start waiting for the card to be removed
					new Thread(new RemovalThread(reader)).start();
				}
				// The thread ends after the first true wait; a RemovalThread starts only when
				// Reader.a(reader) was true.
				return;
			}
		}
	}

	private Reader reader;
}
