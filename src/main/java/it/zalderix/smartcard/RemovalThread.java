package it.zalderix.smartcard;

// Thread to wait for smart card removal
final class RemovalThread
		implements Runnable
{

	public RemovalThread(Reader reader)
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
				flag = reader.WaitForSmartCardRemoved(0);
			}
			catch(PCSCException pcscException)
			{
				Reader.a(reader, pcscException);
			}
			if(flag)
			{
				if(Reader.a(reader))
				{
					Reader.a(reader, false);
					try
					{
						// wait needs this object's monitor, which the synchronized run holds.
						wait(500L);
					}
					catch(InterruptedException _ex) { }
					// start waiting for a card to be inserted
					new Thread(new InsertionThread(reader)).start();
				}
				// Ends after the first true wait; only a true Reader.a(reader) hands over to an
				// InsertionThread, so the two threads alternate.
				return;
			}
		}
	}

	private Reader reader;
}
