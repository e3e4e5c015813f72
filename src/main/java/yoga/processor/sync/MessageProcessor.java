/*
 * Stores forum messages in the local database. Messages the user writes are built, stamped with
 * the current user and inserted at once. Messages from the server are inserted or updated by
 * token, and a user row is created when the author is not yet known. A separate path refreshes
 * likes, child counts and hidden flags for stored messages that are not locked in the session.
 * Each public save runs its own BaseDao.executeBatch: one batch per incoming message, and one
 * batch for all social updates.
 */
package yoga.processor.sync;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import com.renvanix.entity.forum.MessageSocialTransportEntity;
import com.renvanix.entity.forum.MessageTransportEntity;

import java.util.ArrayList;

import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.data.database.query.MessageDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.UserDao;
import yoga.data.model.forum.mapping.MessageEntity;
import yoga.data.model.forum.mapping.UserEntity;
import yoga.data.model.forum.mapping.message.ImageMessageEntity;
import yoga.data.model.forum.mapping.message.TextMessageEntity;
import yoga.runtime.SessionState;
import yoga.util.ChooseMediaHelper;
import yoga.util.Logger;
import yoga.util.UuidUtils;

public class MessageProcessor {

	private static final String TAG = MessageProcessor.class.getSimpleName();
	private static final boolean DEBUG = AppSettings.isDebugBuild;

	/**
	 * Static DAOs shared by all instances; entityDao turns a local pose id into the external id
	 * that messages carry.
	 */
	private static MessageDao messageDao = new MessageDao();
	private static PoseDao entityDao = new PoseDao();

	private static UserDao userDao = new UserDao();


	/**
	 * entityId is a local pose id: the message stores that pose's external id with entity type 1
	 * and media type 0, and the result is null when no user is available.
	 */
	public MessageSaveResult createTextMessage(String mParentToken, long entityId, String mText) {
		long externalEntityId = entityDao.queryById(entityId).getExternalId();
		final TextMessageEntity newMessage = new TextMessageEntity();
		newMessage.setText(mText);
		newMessage.setParentToken(mParentToken);
		newMessage.setEntityId(externalEntityId);
		newMessage.setMediaType(0);
		newMessage.setEntityType(1);
		return saveOutgoingMessage(newMessage);
	}

	/**
	 * Same flow for images: media type 101 and an empty text, with the path taken from the chosen
	 * image.
	 */
	public MessageSaveResult createImageMessage(long entityId, ChooseMediaHelper.ImageObject imageObj) {

		long externalEntityId = entityDao.queryById(entityId).getExternalId();
		final ImageMessageEntity newMessage = new ImageMessageEntity();
		newMessage.setImagePath(imageObj.path);
		newMessage.setMediaType(101);
		newMessage.setEntityId(externalEntityId);
		newMessage.setText("");
		newMessage.setEntityType(1);
		return saveOutgoingMessage(newMessage);
	}

	/**
	 * Returns null without saving when no user can be found or created; otherwise the result
	 * reports whether the insert batch succeeded.
	 */
	public MessageSaveResult saveOutgoingMessage(MessageEntity message) {
		MessageSaveResult saveResult = null;

		final MessageUserData userData = MessageUserData.create();
		if (!userData.hasUser()) {
			if (DEBUG) {
				Logger.debug(TAG, "saveOutgoingMessage: can't save message: messageUserData=" + userData);
			}
			return null;
		}

		// Media types 101 and 2 start with status 4 and every other type with status 0; incoming
		// messages use 3 instead.
		if(message.getMediaType() == 101 || message.getMediaType() == 2) {
			message.setStatus(4);
		} else {
			message.setStatus(0);
		}

		final long date = System.currentTimeMillis();
		final String dataIdExternal = message.getToken();
		saveResult = saveMessage(date, dataIdExternal, message, false, userData.getUser());

		return saveResult;
	}

	/**
	 * Fills in the fields the server would otherwise send: a fresh random UUID, the local user id,
	 * not expert, not liked, shared, and the current time as post date. It then inserts the
	 * message as a one-operation batch.
	 */
	private MessageSaveResult saveMessage(long date, String dataIdExternal, MessageEntity messageEntity, boolean incoming, UserEntity user) {
		if (DEBUG) {
			Logger.debug(TAG, "saveMessage: dataIdExternal=" + dataIdExternal + ", incoming=" + incoming + ",  contentType="
					+ messageEntity.getMediaType() + ", " + 
					messageEntity.getUserId() + ", date= (" + date + ")");
		}

		if (incoming) {
			messageEntity.setMessageType(1);
		}
		else {
			messageEntity.setMessageType(0);
		}

		ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
		messageEntity.setUUID(UuidUtils.newRandomId());
		messageEntity.setUserId(user.getId());
		messageEntity.setExpert(false);
		messageEntity.setILiked(false);
		messageEntity.setShare(true);
		messageEntity.setPostDate(System.currentTimeMillis());

		operations.add(messageDao.prepareInsert(messageEntity));
		boolean success = BaseDao.executeBatch(operations);
		// saved reflects whether executeBatch reported success.
		return new MessageSaveResult(success, messageEntity, user);
	}

	/**
	 * Same as saveIncomingMessagesWithToken with an empty parent token.
	 */
	public void saveIncomingMessages(MessageTransportEntity[] messages, boolean update) {
		this.saveIncomingMessagesWithToken(messages, "", update);
	}

	public void saveIncomingMessagesWithToken(MessageTransportEntity[] messages, String token, boolean update) {
		// Read once for the whole array; with no stored id, the default -1 is what each author id
		// is compared against.
		long currentUserId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, -1L);
		for (MessageTransportEntity itemMessage : messages) {
			// A new list per message means each message is executed as its own batch, and the user
			// insert below always sits at index 0.
			ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
			if (itemMessage != null) {
				// Messages are matched by server token: unknown tokens are inserted, and known
				// ones are updated only when update is true.
				MessageEntity existingMessage = messageDao.getByToken(itemMessage.token);
				UserEntity user = null;
				if (DEBUG) {
					Logger.debug(TAG, "saveIncomingMessage: save as image");
				}
				if (existingMessage == null) {
					final MessageEntity message = new MessageEntity();
					// Transport media type 0 stays 0 and 1 becomes 101; any other value leaves the
					// media type unset here.
					if (itemMessage.mediaType == 0) {
						message.setMediaType(0);
					} else if (itemMessage.mediaType == 1) {
						message.setMediaType(101);
					}
					message.setParentToken(token);

					// Messages by the current user get message type 0, like locally written ones;
					// all others get 1.
					if(currentUserId == itemMessage.userId) {
						message.setMessageType(0);
					}
					else {
						message.setMessageType(1);
					}
					message.setStatus(3);

					copyTransportFields(message, itemMessage);
					user = userDao.getByUserExternalId(itemMessage.userId);
					if (user == null) {
						final UserEntity newUser = new UserEntity();
						newUser.setUserId(itemMessage.userId);
						newUser.setFbId(itemMessage.fbId);
						newUser.setFbName(itemMessage.fbName);
						operations.add(userDao.prepareInsert(newUser));
						// The user insert was just added, so operations.size()-1 is its index (0
						// here), and user_id is bound to the row that insert creates.
						operations.add(messageDao.prepareInsertWithValues(message, new ColumnValue("user_id", operations.size()-1)));
					} else {
						message.setUserId(user.getId());
						operations.add(messageDao.prepareInsert(message));
					}
				} else if (update) {
					copyTransportFields(existingMessage, itemMessage);
					operations.add(messageDao.prepareUpdate(existingMessage));
				}
				BaseDao.executeBatch(operations);
			}
		}
	}

	/**
	 * Serves both new and stored entities; entity type is written only when the transport says 1,
	 * so any other value keeps what the entity already had.
	 */
	private void copyTransportFields(MessageEntity entity, MessageTransportEntity message) {
		entity.setData1String(message.text);
		entity.setCounter(message.counter);
		entity.setMediaToken(message.mediaToken);
		entity.setToken(message.token);
		entity.setEntityId(message.entityId);
		if(message.entityType == 1) {
			entity.setEntityType(1);
		}
		entity.setExpert(message.expert);
		entity.setILiked(message.iLiked);
		entity.setShare(message.share);
		entity.setPostDate(message.postDate);
		entity.setMediaSmallToken(message.mediaSmallToken);
		entity.setSeq(message.seq);
		entity.setAbuseCount(message.abuseCnt);
		entity.setLikesCount(message.likesCnt);
		entity.setChildrenCount(message.childrenCnt);
		entity.setHidden(message.hidden);
	}
	
	/**
	 * All updates share one batch; messages with an unknown token or a lock in the session store
	 * are skipped, so a locked message keeps its local like state and counts.
	 */
	public void updateSocialInfo(MessageSocialTransportEntity[] messages) {
		ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
		for (MessageSocialTransportEntity itemMessage : messages) {
			if (itemMessage != null) {
				MessageEntity existingMessage = messageDao.getByToken(itemMessage.token);
				if(existingMessage != null && !SessionState.getInstance().getStore().getMessageLocks().isLocked(existingMessage.getId())) {
					existingMessage.setILiked(itemMessage.iLiked);
					existingMessage.setChildrenCount(itemMessage.childrenCount);
					existingMessage.setLikesCount(itemMessage.likesCount);
					existingMessage.setHidden(itemMessage.hidden);
					operations.add(messageDao.prepareUpdate(existingMessage));
				}
			}
		}
		boolean success = BaseDao.executeBatch(operations);
		if(DEBUG) Logger.debug(TAG, "updateSocialInfo savingResult=" + success);
	}
}
