/*
 * Immutable outcome of saving an outgoing message: whether the batch succeeded, the message as
 * stored, and its user.
 */
package yoga.processor.sync;

import yoga.data.model.forum.mapping.MessageEntity;
import yoga.data.model.forum.mapping.UserEntity;

public class MessageSaveResult {
	public final boolean saved;
	public final MessageEntity message;
	public final UserEntity user;

	public MessageSaveResult(boolean saved, MessageEntity message, UserEntity user) {
		this.saved = saved;
		this.message = message;
		this.user = user;
	}
}
