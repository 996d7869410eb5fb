package unnamed;

/** The settings an outgoing connection is made with (a surf set): marker for HttpResponder.fetch. */
public interface ConnectionContext
{
}
