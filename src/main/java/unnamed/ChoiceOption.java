package unnamed;

/** A choice entry labelled by a message id. */
public final class ChoiceOption extends ChoiceItem
{
	private final int messageId;

	public ChoiceOption(final int value, final int messageId)
	{
		super(value);
		this.messageId=messageId;
	}

	public String toString()
	{
		// The label is looked up on every call, so it follows the current messages.
		return Messages.get(messageId);
	}
}
