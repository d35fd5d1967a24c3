/*
 * Connects the SmartCard's reader to a card in the given protocol as a privileged action, storing
 * the card and its basic channel on the SmartCard.
 */
package it.zalderix.smartcard;

import java.security.PrivilegedAction;

import javax.smartcardio.CardException;

final class ConnectAction
		implements PrivilegedAction
{

	public ConnectAction(SmartCard smartCard, String protocol)
	{
		this.smartCard = smartCard;
		this.protocol = protocol;
	}

	public Void connect()
	{
		try
		{
			SmartCard.setCard(smartCard, SmartCard.readerOf(smartCard).a().connect(protocol));
		}
		catch(CardException cardException)
		{
			// Rewraps as PCSCException, keeping only the message.
			throw new PCSCException(cardException.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public Object run()
	{
		return connect();
	}

	private SmartCard smartCard;
	private final String protocol;

}
