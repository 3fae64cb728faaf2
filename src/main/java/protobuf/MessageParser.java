/*
 * Declares how a MessageType is produced, either from a protobuf CodedInputStream with an
 * ExtensionRegistryLite or from a plain InputStream.
 */
package protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;

/**
 * Builds a MessageType; the stream form may throw InvalidProtocolBufferException.
 */
public interface MessageParser<MessageType> {
	MessageType parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry);
	MessageType parseFromStream(InputStream input) throws InvalidProtocolBufferException;
}
