/*
 * Static senders for messages and social pose posts: each packs its arguments into a Bundle and
 * posts a named event on the Bus. Requests ask a handler to do work, while results announce
 * finished work such as an updated message list or a sent message. postPosePostsResult reuses the
 * GET_POSES_POSTS name of the request sent by getPosePosts, marked RESPONSE_SUCCESS, so that
 * request and its result share one event name.
 */
package yoga.util.bus;

import android.net.Uri;
import android.os.Bundle;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;

public class MessageBus {
	public static void sendMessagesUpdated(String parentToken) {
		final Bundle bundle = new Bundle();
		bundle.putString("parent_token", parentToken);
		Bus.sendResult(new BusEvent("MESSAGES_UPDATED", bundle));
	}

	/**
	 * Reports a sent message as a result: quoteId goes under "id" and position under "counter",
	 * the keys the receiver must read.
	 */
	public static void sendMessageResult(final long quoteId, final String parentToken, final int position) {
		final Bundle bundle = new Bundle();
		bundle.putLong("id", quoteId);
		bundle.putString("parent_token", parentToken);
		bundle.putInt("counter", position);
		Bus.sendResult(new BusEvent("MESSAGE_SEND", bundle));
	}

	public static void sendPendingMessage() {
		final Bundle bundle = new Bundle();
		Bus.sendRequest(new BusEvent("SEND_MESSAGE_PENDING", bundle));
	}
	
	/**
	 * The text may be empty; sendMessageImage below passes "" when there is no caption.
	 */
	public static void sendMessageImageRequest(Uri imageUri, long poseId, String quoteText){
		final Bundle bundle = new Bundle();
		bundle.putParcelable("uri", imageUri);
		bundle.putLong("pose_id", poseId);
		bundle.putString("text", quoteText);
		Bus.sendRequest(new BusEvent("MESSAGE_IMAGE_SEND_REQUEST", bundle));
	}
	
	public static void sendMessageRequest(String parentToken, long poseId, String quoteText){
		final Bundle bundle = new Bundle();
		bundle.putString("parent_token", parentToken);
		bundle.putLong("pose_id", poseId);
		bundle.putString("text", quoteText);
		Bus.sendRequest(new BusEvent("SEND_MESSAGE", bundle));
	}
	public static void sendMessageImage(Uri imageUri, long poseId) {
		sendMessageImageRequest(imageUri, poseId, "");
	}
	/**************SOCIAL*******************/
	public static void uploadFile() {
		// The only request here sent without a Bundle; it carries the event name alone.
		Bus.sendRequest(new BusEvent("UPLOAD_FILE"));
	}
	
	/**
	 * isLoadMore goes under "load_more"; the matching result from postPosePostsResult uses the
	 * same event name.
	 */
	public static void getPosePosts(long poseId, boolean isLoadMore) {
        final Bundle bundle = new Bundle();
        bundle.putLong("pose_id", poseId);
        bundle.putBoolean("load_more", isLoadMore);
        Bus.sendRequest(new BusEvent("GET_POSES_POSTS", bundle));
	}
	
	public static void getPoseRecentPosts(long poseId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("pose_id", poseId);
        Bus.sendRequest(new BusEvent("GET_POSES_RESENT_POSTS", bundle));	
	}
	
	public static void postPosePostsResult(long poseId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("pose_id", poseId);
        Bus.sendResult(new BusEvent("GET_POSES_POSTS", bundle, BusEvent.RESPONSE_SUCCESS));
	}
	
	public static void getForumRecentMessages(String topic) {
        final Bundle bundle = new Bundle();
        bundle.putString("parent_token", topic);
        // Sent as a request that already carries RESPONSE_SUCCESS as its result code; the topic
        // travels under "parent_token", the key the message senders above use for a thread.
        Bus.sendRequest(new BusEvent("GET_FORUM_RECENT_MESSAGES", bundle, BusEvent.RESPONSE_SUCCESS));
	}
	
	public static void getNotExistPosePosts(long poseId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("pose_id", poseId);
        Bus.sendRequest(new BusEvent("GET_NOT_EXIST_POSES_POSTS", bundle));	
	}
	
	public static void getSocialPostsData(long id) {
        final Bundle bundle = new Bundle();
        bundle.putLong("pose_id", id);
        Bus.sendRequest(new BusEvent("GET_SOCIAL_POSTS_DATA", bundle));
	}
	
	/**
	 * Like and dislike are separate events, both keyed by "post_id".
	 */
	public static void likeMessage(long postId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("post_id", postId);
        Bus.sendRequest(new BusEvent("LIKE_MESSAGE", bundle));
	}
	public static void dislikeMessage(long postId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("post_id", postId);
        Bus.sendRequest(new BusEvent("DISLIKE_MESSAGE", bundle));
	}

}
