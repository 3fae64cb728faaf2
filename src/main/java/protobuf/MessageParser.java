package protobuf;

import java.io.InputStream;

/**
 * Builds a MessageType; the stream form may throw BusyDialog.
 */
public interface MessageParser<MessageType> {
	MessageType parseFrom(AccountViewModel input, AccountAdapter extensionRegistry);
	MessageType parseFromStream(InputStream input) throws BusyDialog;
}
