/*
 * Checks the forum adapters by storing messages directly with MessageDao and then loading them
 * through the forum loader helpers the way the screens do. Rows are read for order, for the dimmed
 * post that is not uploaded, and for comments and their replies. The test class is the listener
 * for all of these adapters: taps append to calls, onImagePostClick keeps the tapped post so its
 * token drives the comment load, and expandComment starts the replies loader held in replies. The
 * gallery test registers Images as the media store provider, so the loader reads two fixed file
 * rows. Each test builds its own catalogue, and stop tears it down.
 */
package yoga.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yoga.ui.adapter.Catalogue.row;
import static yoga.ui.adapter.Catalogue.shown;
import static yoga.ui.adapter.Catalogue.text;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.marqode.yogaplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.MediaScanner;
import yoga.data.database.query.MessageDao;
import yoga.data.database.query.PoseDao;
import yoga.data.item.MessageListResult;
import yoga.data.item.MessagesResult;
import yoga.data.loader.MessageListLoaderHelper;
import yoga.data.loader.MessageLoaderHelper;
import yoga.data.loader.PoseDataLoaderHelper;
import yoga.data.loader.PoseImagesPostsLoaderHelper;
import yoga.data.loader.ProviderLoaderHelper;
import yoga.data.model.forum.mapping.MessageEntity;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.data.model.forum.readonly.message.TextMessageItemEntity;
import yoga.data.model.media.ImageEntity;
import yoga.ui.widget.PostPhotoView;

/** The forum lists bound as their screens bind them: a pose's photo posts, a post's comments and replies, the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ForumAdaptersTest implements MessageImageAdapter.OnImagePostClickListener,
        ForumCommentAdapter.CommentActionListener, PostPhotoView.ContainerListener,
        PoseImageAdapter.OnPoseImageClickListener, PostImageAdapter.ImageChooserListener {
    private final List<String> calls = new ArrayList<>();
    private Catalogue catalogue;
    /**
     * Set by the tap in onImagePostClick and returned by getImageMessageItemEntity. The tap must
     * come before the comments are loaded, which read its token.
     */
    private ImageMessageItemEntity post;
    /**
     * Assigned before the show-replies tap, because expandComment calls it.
     */
    private MessageListLoaderHelper replies;

    @After
    public void stop() throws Exception {
        catalogue.stop();
    }

    /** A stored message, as the forum sync stores one: media type 0 is text, 101 a photo. */
    private static void message(int mediaType, String token, String parent, String text, long date, int status) {
        MessageEntity message = new MessageEntity();
        message.setMediaType(mediaType);
        message.setToken(token);
        message.setParentToken(parent);
        message.setData1String(text);
        message.setPostDate(date);
        message.setStatus(status);
        // Every message gets entity id 101, the same external id the test resolves to the pose,
        // which ties the messages to that pose.
        message.setEntityId(101);
        message.setShare(true);
        new MessageDao().save(message);
    }

    @Test
    public void posePhotoPostsThenAPostsCommentsAndTheirReplies() throws Exception {
        catalogue = Catalogue.synced();
        // The pose's local id comes from its external id 101 and is what the pose loaders are
        // given.
        long mountain = new PoseDao().getIdByExternalId(101);
        message(101, "post1", null, "My mountain", 1000, 0);
        // Status -1 marks the post the test expects dimmed, and its later date puts it first.
        message(101, "post2", null, "Not uploaded yet", 2000, -1);
        // Comments point at post1 through their parent token, and the reply r1 points at the
        // comment c1.
        message(0, "c1", "post1", "Nice pose", 3000, 0);
        message(0, "c2", "post1", "Keep going", 4000, 0);
        message(0, "r1", "c1", "Thanks", 5000, 0);

        // the pose's images and its photo posts, newest first, the one not uploaded dimmed
        RecyclerView list = catalogue.list();
        PoseImageAdapter images = new PoseImageAdapter(this);
        list.setAdapter(images);
        images.setData(catalogue.load(new PoseDataLoaderHelper(mountain, 0, catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue), 3));
        images.notifyDataSetChanged();
        // The pose has one image, and tapping it records "image".
        assertEquals(1, images.getItemCount());
        row(list, 0).performClick();

        MessageImageAdapter posts = new MessageImageAdapter(this, false);
        list.setAdapter(posts);
        PoseImagesPostsLoaderHelper postsLoader = new PoseImagesPostsLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue);
        postsLoader.setPoseId(mountain);
        posts.setMessages(((MessageListResult) catalogue.load(postsLoader, 13)).getItems());
        posts.notifyDataSetChanged();
        // Newest first: row 0 is post2, dimmed by its overlay, and row 1 is post1, whose tap
        // records its text.
        assertEquals(2, posts.getItemCount());
        assertTrue(shown(row(list, 0), R.id.image_overlay));
        assertFalse(shown(row(list, 1), R.id.image_overlay));
        row(list, 1).performClick();

        // as PoseImagePostPreviewFragment on a phone: the post heads its comments
        List<MessageItemEntity> items = new ArrayList<>();
        items.add(new MessageItemEntity());
        // The adapter starts from a list with one blank entry before any comment page arrives.
        ForumCommentAdapter comments = new ForumCommentAdapter(items, this, this, true);
        list.setAdapter(comments);
        // No restart is called: setting the parent token starts the load, so the test awaits id 16
        // directly.
        new MessageLoaderHelper(catalogue.activity, catalogue.activity.getLoaderManager(), catalogue)
                .setParentToken(post.getToken());
        MessagesResult page = catalogue.await(16);
        comments.updateItems(page.getMessages(), page.hasHeader(), page.getPosition());
        // The post's text heads the list, and the comments follow newest first: Keep going, dated
        // 4000, before Nice pose, dated 3000.
        assertEquals("My mountain", text(row(list, 0), R.id.message_text));
        assertEquals("Keep going", text(row(list, 1), R.id.message_text));
        assertEquals("Nice pose", text(row(list, 2), R.id.message_text));

        replies = new MessageListLoaderHelper(catalogue.activity, catalogue.activity.getLoaderManager(), catalogue);
        // The tap reaches expandComment, which starts the replies loader that delivers under id
        // 17.
        row(list, 2).findViewById(R.id.show_replies).performClick();
        MessagesResult answers = catalogue.await(17);
        comments.addChildren(answers.getMessages(), answers.getTitle(), answers.getPosition());
        // The reply is added right after its comment, at row 3.
        assertEquals("Thanks", text(row(list, 3), R.id.message_text));
        assertEquals(Arrays.asList("image", "post My mountain", "replies of Nice pose"), calls);
    }

    /** The device's images, newest first, as the media store lists them. */
    public static class Images extends MediaScanner {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query arguments are ignored, and the cursor always returns these two rows, newer
            // first.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{2, "/sdcard/DCIM/new.jpg"});
            cursor.addRow(new Object[]{1, "/sdcard/DCIM/old.jpg"});
            return cursor;
        }
    }

    @Test
    public void postImageGridStartsWithTheCameraThenTheNewestImage() throws Exception {
        catalogue = Catalogue.started();
        // Registered under the media store authority, so media store queries in the test reach
        // Images.
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        RecyclerView list = catalogue.list();
        PostImageAdapter adapter = new PostImageAdapter(this);
        list.setAdapter(adapter);
        adapter.setDataSource(catalogue.load(new ProviderLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue), 14));
        adapter.notifyDataSetChanged();
        // Three items: the camera tile plus the two images.
        assertEquals(3, adapter.getItemCount());
        row(list, 0).performClick();
        row(list, 1).performClick();
        row(list, 2).performClick();
        assertEquals(Arrays.asList("camera", "file:///sdcard/DCIM/new.jpg", "file:///sdcard/DCIM/old.jpg"), calls);
        // the camera tile's image is named by its fixed resource id
        assertEquals("ic_post_camera", catalogue.activity.getResources().getResourceEntryName(2130837661));
    }

    @Override
    public void onImagePostClick(ImageMessageItemEntity item) {
        post = item;
        calls.add("post " + item.getText());
    }

    /** As the screen: load the comment's replies. */
    @Override
    public void expandComment(MessageItemEntity item) {
        // The cast assumes the expanded item is a text comment, which holds for the comments
        // stored above.
        calls.add("replies of " + ((TextMessageItemEntity) item).getText());
        // The second argument is passed as true, and the replies arrive through this listener
        // under id 17.
        replies.setParentToken(item.getToken(), true);
    }

    @Override
    public ImageMessageItemEntity getImageMessageItemEntity() {
        return post;
    }

    @Override
    public void onAddComment(MessageItemEntity messageItem) {
    }

    @Override
    public void likeDislikeMessage(ImageMessageItemEntity imageMessageItem) {
    }

    @Override
    public void onPoseImageClick(ImageEntity item) {
        calls.add("image");
    }

    @Override
    public void onChooseCamera() {
        calls.add("camera");
    }

    @Override
    public void onChooseFromGallery(String imagePath) {
        calls.add(imagePath);
    }
}
