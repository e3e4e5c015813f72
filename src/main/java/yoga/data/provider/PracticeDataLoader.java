/*
 * Builds the media playlist for one practice or lesson: it resolves the record's stream and camera
 * metadata, reads its ordered pose rows through the content resolver, and turns them into per-pose
 * media items and, when a local stream port is known, HLS video and frame items. loadPracticeData
 * drives the flow: it reads the arguments, queries rows, then calls readPoseMediaItems, which
 * builds one entry per row via addPoseItems for the first row and addTransitionItems for each
 * later one. The JSON metadata is then matched to the camera and gender by findCameraMeta, and
 * buildStreamItems slices the stream into per-pose clips whose order matches those entries by
 * index.
 */
package yoga.data.provider;

import android.database.Cursor;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.data.dataset.DataSet;
import com.data.database.batch.BatchOperation;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.database.goal.GoalLessonDao;
import yoga.data.database.lesson.LessonDao;
import yoga.data.database.query.ImageDao;
import yoga.data.database.query.MediaDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.database.query.TransitionDao;
import yoga.data.item.PracticePoseMediaResult;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.media.ImageEntity;
import yoga.data.model.media.MediaEntity;
import yoga.data.model.meta.readonly.MetaStreamPose;
import yoga.data.model.meta.readonly.MetaStreamPoseCamera;
import yoga.data.model.meta.readonly.MetaStreamPoseCameraList;
import yoga.data.model.meta.readonly.MetaStreamPoseVideoKeyframes;
import yoga.data.model.pose.mapping.TransitionEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.data.model.practice.readonly.VideoItemEntity;
import yoga.data.model.practice.readonly.player.PracticeFrameItem;
import yoga.data.model.practice.readonly.player.PracticeMediaItem;
import yoga.data.model.practice.readonly.player.PracticeVideoItem;
import yoga.data.model.practice.readonly.player.VideoItem;
import yoga.data.model.stream.readonly.StreamAWS;
import yoga.image.ImageLoaderHelper;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.TransitionProcessor;
import yoga.runtime.SessionState;
import yoga.util.LogTimer;
import yoga.util.Logger;

public class PracticeDataLoader implements Loader {

	/**
	 * Variable for the application class names and debug enabling
	 *
	 */
	private final static String LOG_TAG = PracticeDataLoader.class.getSimpleName();
	/**
	 * Gates all debug logging and timer output in this class.
	 */
	private final static boolean DEBUG_ENABLED = AppSettings.SHOW_LOG;

	/**
	 * Storage data access objects for read and write
	 *
	 */
	GoalLessonDao lessonIdLookup = new GoalLessonDao();
	LessonDao lessonDao = new LessonDao();
	MediaDao mediaDao = new MediaDao();
	ImageDao imageDao = new ImageDao();
	PracticeDao practiceDao = new PracticeDao();
	TransitionDao transitionDao = new TransitionDao();
	TransitionProcessor transitionProcessor = new TransitionProcessor();

	/**
	 * Default constructor
	 *
	 */
	public PracticeDataLoader() {
	}

	@Override
	public DataSet load(LoaderParams params) {
		// Delegates to loadPracticeData, whose PracticePoseMediaResult is what the loader
		// framework receives as its DataSet.
		return loadPracticeData(params);
	}

	public PracticePoseMediaResult loadPracticeData(LoaderParams params) {
		long itemId = params.getArgs().getLong("practice_id");
		int camera = params.getArgs().getInt("camera");
		int itemMode = params.getArgs().getInt("type");

		// Gender stays 2 for lessons; findCameraMeta then treats it like any non-1 value and
		// matches gender 0 metadata.
		int gender = 2;
		String stream = null;
		String meta = null;
		long externalId = -1;

		// Type 1 means a practice; any other type is handled as a lesson, and the incoming id is
		// first mapped to a lesson id, so later queries and logs use that mapped id.
		if (itemMode == 1) {
			gender = practiceDao.getSexById(itemId);
			PracticeEntity practice = practiceDao.queryById(itemId);
			if (practice != null) {
				meta = practice.getMeta();
				stream = practice.getStream();
				externalId = practice.getExternalId();
			}
		} else {
			itemId = lessonIdLookup.getLessonId(itemId);
			LessonEntity lesson = lessonDao.queryById(itemId);
			if (lesson != null) {
				meta = lesson.getMeta();
				stream = lesson.getStream();
				externalId = lesson.getExternalId();
			}
		}

		LogTimer timer = new LogTimer(LOG_TAG);
		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "Classes id=" + itemId + ", camera=" + camera + ", sex= " + gender);

		final ArrayList<PracticePoseMediaItemEntity> items = new ArrayList<PracticePoseMediaItemEntity>();

		// The entity creator must match the mode so its content URI and projection fit the
		// selection columns chosen below.
		EntityTable<VideoItemEntity> creator = itemMode == 1 ? VideoItemEntity.ENTITY_PRACTICE_CREATOR
				: VideoItemEntity.ENTITY_LESSON_CREATOR;

		Cursor c = null;
		int timeRemaining = 0;
		try {
			String selection;
			String sortOrder;
			if (itemMode == 1) {
				selection = "practice_poses_table.practice_id=?";
				// Rows are ordered by sort_order so the list index later lines up with the
				// stream's pose index in buildStreamItems.
				sortOrder = "practice_poses_table.sort_order ASC";
			} else {
				selection = "lesson_points.lesson_id=?";
				sortOrder = "lesson_points.sort_order ASC";
			}

			String[] selectArgs = new String[] {
				String.valueOf(itemId)
			};

			if (DEBUG_ENABLED)
				timer.loop("doInBackground:", "query practice for practice with id " + itemId
						+ " video items started");

			c = YogaApplication.getInstance().getContentResolver()
					.query(creator.getContentUri(), creator.getProjections(), selection, selectArgs,
							sortOrder);

			if (DEBUG_ENABLED)
				timer.loop("doInBackground:", "query practice video items finished");

			if (DEBUG_ENABLED)
				Logger.debug(LOG_TAG, "load " + ((c != null) ? c.getCount() : 0) + " items for practice " + itemId);

			if (itemMode == 1) {
				// Only practices carry a resume point; lessons keep timeRemaining at 0.
				PracticeEntity practice = practiceDao.queryById(itemId);
				if (practice != null)
					timeRemaining = practice.getStoppedAt();
			}

			// readPoseMediaItems relies on the cursor already sitting on its first row, which
			// moveToFirst guarantees here.
			if (c != null && c.moveToFirst()) {
				ArrayList<PracticePoseMediaItemEntity> resultList = readPoseMediaItems(c, creator,
						itemId, camera, gender);
				c.close();
				items.addAll(resultList);
				if (DEBUG_ENABLED)
					Logger.debug(LOG_TAG, "Video items size " + items.size());
			}
		} catch (Exception e) {
			if (DEBUG_ENABLED)
				Logger.error(LOG_TAG, "error video practice items " + e.getMessage());

			if (c != null) {
				c.close();
			}
			// Any failure while querying or building items yields a result that carries only the
			// exception, with no items.
			return new PracticePoseMediaResult(null, 0, 0, e);
		}

		StreamAWS streamAws = null;
		MetaStreamPoseCameraList metaCameraList = null;
		try {
			// load stream and meta data
			Gson gson = new Gson();

			// A syntax error in either string skips the rest of this block, so a bad stream leaves
			// meta unparsed as well and no stream items are built.
			if (stream != null) {
				streamAws = gson.fromJson(stream, StreamAWS.class);
			}

			if (meta != null) {
				metaCameraList = gson
						.fromJson(meta, MetaStreamPoseCameraList.class);
			}
		} catch (JsonSyntaxException e) {
			if (DEBUG_ENABLED)
				Logger.error(LOG_TAG, "error on parse meta or stream: " + e.getMessage());
		}

		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "stream: " + stream);
		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "meta: " + meta);

		MetaStreamPoseCamera cameraMeta = null;
		HashMap<String, ArrayList<VideoItem>> streamItems = null;
		MetaStreamPoseVideoKeyframes videoKeyframes = null;
		if (metaCameraList != null) {
			cameraMeta = findCameraMeta(metaCameraList, camera, gender);
		}

		// Stream items need both the matched camera metadata and a raw stream string; otherwise
		// the result carries the pose items with null stream lists.
		if (cameraMeta != null && stream != null) {
			try {
				if (DEBUG_ENABLED)
					Logger.debug(LOG_TAG, "cameraMeta: " + cameraMeta.toString());

				// Errors in building clips are logged and swallowed, so the result keeps the pose
				// items and falls back to null stream lists and keyframes.
				streamItems = buildStreamItems(cameraMeta, streamAws, items, externalId,
						itemMode);
				videoKeyframes = cameraMeta.getKeyframes();
			} catch (Exception e) {
				if (DEBUG_ENABLED)
					Logger.error(LOG_TAG, "error when create stream items and video frames: "
							+ e.getMessage());
			}
		}

		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "streamItems "
					+ (streamItems != null ? streamItems.size() : "null")
					+ " videoKeyframes: " + videoKeyframes);

		ArrayList<VideoItem> streamVideoItems = null;
		ArrayList<VideoItem> streamFrameItems = null;
		if (streamItems != null) {
			// Keys match the two entries that buildStreamItems puts into its map.
			streamVideoItems = streamItems.get("video");
			streamFrameItems = streamItems.get("frame");
			if (DEBUG_ENABLED)
				Logger.debug(LOG_TAG,
						"streamVideoItems size: " + streamVideoItems.size()
								+ ", streamFrameItems size: " + streamFrameItems.size());
		}

		return new PracticePoseMediaResult(items, streamVideoItems, streamFrameItems, videoKeyframes,
				camera, timeRemaining, null);
	}

	private MetaStreamPoseCamera findCameraMeta(MetaStreamPoseCameraList metaCameraList,
			int camera, int gender) {
		if (metaCameraList != null) {
			// Gender 1 stays 1 and every other value, including the lesson default 2, becomes 0;
			// the first entry matching both camera and gender wins, and no match returns null.
			final int rawGender = gender == 1 ? 1 : 0;
			for (MetaStreamPoseCamera cameraMeta : metaCameraList) {
				if (DEBUG_ENABLED)
					Logger.debug(LOG_TAG, "findMetaByCameraAndGender cameraMeta: " + cameraMeta.toString());

				if (cameraMeta.getGender() == rawGender && camera == cameraMeta.getCamera()) {
					return cameraMeta;
				}
			}
		}
		return null;
	}

	private HashMap<String, ArrayList<VideoItem>> buildStreamItems(MetaStreamPoseCamera cameraMeta,
			StreamAWS stream,
			ArrayList<PracticePoseMediaItemEntity> items, long practiceReferenceId, int itemMode) {
		final SessionState sessionState = SessionState.getInstance();

		// Without a known local port there is nowhere to serve the playlist from, so the caller
		// gets null stream items.
		if (!sessionState.hasPosition()) {
			return null;
		}

		LongSparseArray<String> mappedPoseMediaKeys = buildImagePathMap(items);
		final int position = sessionState.getPosition();
		String server = stream.getServer();
		String bucket;
		String fileName;
		final int camera = cameraMeta.getCamera();
		final int gender = cameraMeta.getGender();

		// Lessons always use the g0 playlist; any other mode uses the p prefix and the metadata's
		// gender. Example: practice reference 42, camera 3, gender 1 gives bucket "<bucket>/p42"
		// and file "p42_c3_g1.m3u8".
		if (itemMode == 2) {
			bucket = stream.getBucket() + "/l" + practiceReferenceId;
			fileName = "l" + practiceReferenceId + "_c" + camera + "_g0.m3u8";
		} else {
			bucket = stream.getBucket() + "/p" + practiceReferenceId;
			fileName = "p" + practiceReferenceId + "_c" + camera + "_g" + gender + ".m3u8";
		}

		String streamUrl = "http://localhost:" + position + "/" + bucket + "/" + fileName;

		//Build pose and camera map
		long[] poseReferenceIds = new long[items.size()];
		int[] cameraValues = new int[items.size()];
		int i = 0;
		for (PracticePoseMediaItemEntity item : items) {
			cameraValues[i] = item.defaultCamera;
			poseReferenceIds[i] = item.poseId;
			i++;
		}

		final ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
		final ArrayList<VideoItem> videoItemFrames = new ArrayList<VideoItem>();

		final int type_video = yoga.data.model.practice.readonly.player.VideoItemEntity.VIDEO;
		final int type_frame = yoga.data.model.practice.readonly.player.VideoItemEntity.FRAME;
		final SparseArray<PoseTimings> poseTimings = new SparseArray<>();
		int videoDuration = 0;

		// Each metadata entry's idx gets a timings slot whatever its type; type 1 sets the clip
		// start, type 2 the still-frame start and type 3 the total stream length. Missing types
		// leave a start at 0.
		for (MetaStreamPose stream_pose : cameraMeta.getStreamPoseMeta()) {
			PoseTimings timings = poseTimings.get(stream_pose.getIdx(), null);
			if (timings == null) {
				timings = new PoseTimings();
				poseTimings.append(stream_pose.getIdx(), timings);
			}
			if (stream_pose.getType() == 1) {
				timings.videoStart = stream_pose.getStart();
			} else if (stream_pose.getType() == 2) {
				timings.frameStart = stream_pose.getStart();
			} else if (stream_pose.getType() == 3) {
				videoDuration = stream_pose.getStart();
			}
		}

		// Reads slots by position 0 to size-1 as keys, so pose indexes are expected to run from 0
		// without gaps and to be no more than the item count; a larger index overruns the arrays
		// and the caller's catch drops the stream items.
		for (int idx = 0; idx < poseTimings.size(); idx++) {
			PoseTimings timings = poseTimings.get(idx);
			PoseTimings nextTimings = poseTimings.get(idx + 1, null);

			// Each clip lasts until the next pose's start, the last one until the stream end.
			// Example: starts 0, 5000, 12000 with total 20000 give durations 5000, 7000 and 8000.
			int duration = nextTimings != null ? nextTimings.videoStart - timings.videoStart
					: videoDuration - timings.videoStart;
			// The frame offset is relative to the clip start, e.g. frameStart 6500 and videoStart
			// 5000 give 1500.
			int frameOffset = timings.frameStart - timings.videoStart;
			long poseReferenceId = poseReferenceIds[idx];
			int defaultCamera = cameraValues[idx];

			if (DEBUG_ENABLED)
				Logger.debug(LOG_TAG, "Default camera for pose " + idx + " is " + defaultCamera);

			yoga.data.model.practice.readonly.player.VideoItemEntity videoItemEntity =
					new yoga.data.model.practice.readonly.player.VideoItemEntity(streamUrl, true, bucket, server,
							duration, frameOffset, timings.videoStart, type_video, poseReferenceId, defaultCamera);
			// The frame item shows the pose's small image, taken from the map built off the loaded
			// items.
			String mappedPoseMediaKey = mappedPoseMediaKeys.get(poseReferenceId);
			yoga.data.model.practice.readonly.player.VideoItemEntity videoItemFrameEntity =
					new yoga.data.model.practice.readonly.player.VideoItemEntity(mappedPoseMediaKey, duration,
							type_frame, poseReferenceId, defaultCamera);

			// Video and frame lists stay the same length and share indexes, each VideoItem holding
			// only one of its two entities.
			videoItems.add(new VideoItem(videoItemEntity, null));
			videoItemFrames.add(new VideoItem(null, videoItemFrameEntity));
		}

		final HashMap<String, ArrayList<VideoItem>> streamItems = new HashMap<String, ArrayList<VideoItem>>();
		streamItems.put("video", videoItems);
		streamItems.put("frame", videoItemFrames);
		return streamItems;
	}

	private LongSparseArray<String> buildImagePathMap(
			ArrayList<PracticePoseMediaItemEntity> items) {
		// Maps pose id to small image path; if a pose appears twice, the later item's path wins.
		final LongSparseArray<String> mappedPoseMediaKeys = new LongSparseArray<>(items.size());
		for (PracticePoseMediaItemEntity item : items) {
			mappedPoseMediaKeys.put(item.poseId, item.imageSmallPath);
		}
		return mappedPoseMediaKeys;
	}

	private ArrayList<PracticePoseMediaItemEntity> readPoseMediaItems(Cursor cursor,
			EntityTable table, long practiceId, int camera, int sex) {
		final ArrayList<PracticePoseMediaItemEntity> result = new ArrayList<PracticePoseMediaItemEntity>();
		final ArrayList<VideoItemEntity> videos = new ArrayList<VideoItemEntity>();

		// Copies every remaining row before building items, because each transition needs the next
		// row as well as the current one.
		do {
			VideoItemEntity videoEntity = (VideoItemEntity) table.create(cursor);
			videos.add(videoEntity);
		} while (cursor.moveToNext());

		for (int idx = 0; idx < videos.size(); idx++) {
			VideoItemEntity currentItem = videos.get(idx);

			// Only the first row becomes a plain pose; every later row arrives as a transition
			// from its predecessor, so the result has one entry per row with sort values 0 to n-1.
			if (idx == 0) {
				addPoseItems(result, currentItem, practiceId, camera, sex, idx);
			}

			if (idx + 1 < videos.size()) {
				VideoItemEntity nextItem = videos.get(idx + 1);
				addTransitionItems(result, currentItem, nextItem, practiceId, camera, sex,
						idx + 1);
			}
		}

		return result;
	}

	private void addPoseItems(ArrayList<PracticePoseMediaItemEntity> items,
			VideoItemEntity videoEntity, long practiceId, int camera, int sex, int sort) {
		// Camera 0 means no choice was made; the count returned by countIntByData for the pose is
		// used instead. The change is local, so every pose resolves it on its own.
		if (camera == 0)
			camera = mediaDao.countIntByData(videoEntity.getPoseId());

		// The final argument 1 selects pose media here, while addTransitionItems passes 2 for
		// transition media.
		MediaEntity videoMediaEntity = mediaDao.getTypeTwoByDataSexParentAndInt(
				videoEntity.getPoseId(), sex, camera, 1);

		PracticeVideoItem vi = new PracticeVideoItem(videoMediaEntity.getData1Long(),
				videoMediaEntity.getData1String(), 1);
		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "addPoseVideoItems Add to list video Item " + vi.toString());

		MediaEntity imageMediaEntity = mediaDao.getTypeFourByDataSexParentAndInt(
				videoEntity.getPoseId(), sex, camera, 1);

		// The frame item takes the video media's numeric id but the image media's path.
		PracticeFrameItem im = new PracticeFrameItem(videoMediaEntity.getData1Long(),
				imageMediaEntity.getData1String(), 4);
		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "addPoseVideoItems Add to list frame Item " + im.toString());

		MediaEntity audioMediaEntity = mediaDao.getTypeOneByDataParentAndSex(
				videoEntity.getPoseId(), 1, sex);
		PracticeMediaItem ai = new PracticeMediaItem(videoEntity.getPoseId(),
				audioMediaEntity.getData1String());
		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "addPoseVideoItems Add to list voice Item " + ai.toString());

		int imageCameras = mediaDao.countIntByData(videoEntity.getPoseId());
		// The image lookup uses fixed arguments 1 and 2 rather than the requested sex.
		ImageEntity imageEntity = imageDao.getByParentMediaParentAndSex(videoEntity.getPoseId(),
				1, 2);
		String imageUrl = imageEntity.getImageLarge();
		String imageSmallUrl = imageEntity.getImageSmall();

		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "addPoseVideoItems Add to list image url " + imageUrl);

		PracticePoseMediaItemEntity videoItem = new PracticePoseMediaItemEntity(
				practiceId, videoEntity.getPoseId(), sort, camera, imageCameras,
				sex, imageUrl, imageSmallUrl, ai, im, vi);

		items.add(videoItem);
	}

	private void addTransitionItems(ArrayList<PracticePoseMediaItemEntity> items,
			VideoItemEntity left, VideoItemEntity right, long practiceId, int camera, int sex, int sort) {
		// the transition id is both pose external ids written one after the other
		long externalId = Long.valueOf(String.valueOf(left.getPoseExternalId())
				+ String.valueOf(right.getPoseExternalId()));

		TransitionEntity transitionEntity = transitionDao.getByExternalId(externalId);

		// When no stored transition exists, one is built from the transport loader's data; the
		// operations gathered in ops are not run here, only the returned entity is used.
		if (transitionEntity == null) {
			ArrayList<BatchOperation> ops = new ArrayList<BatchOperation>();
			int pos = ops.size();
			transitionEntity = transitionProcessor
					.buildTransitionOperations(ops, TransportEntityLoader.getTransition(externalId),
							false, false, pos);
		}

		long poseId = right.getPoseId();

		// Same camera fallback as addPoseItems, resolved per right-hand pose.
		camera = (camera == 0 ? mediaDao.countIntByData(poseId) : camera);

		ImageEntity imageEntity = imageDao.getByParentMediaParentAndSex(poseId,
				1, 2);
		String imageUrl = ImageLoaderHelper.largeImageUrl(imageEntity);
		String imageUrlSmall = ImageLoaderHelper.smallImageUrl(imageEntity);
		int imageCameras = mediaDao.countIntByData(poseId);

		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "Add to list image url " + imageUrl);

		PracticeVideoItem vi = null;
		PracticeFrameItem im;
		// With no transition available, the entry falls back to the pose's large image as a still
		// frame and has no video.
		if (transitionEntity == null) {
			im = new PracticeFrameItem(poseId, imageUrl, PracticeFrameItem.IMAGE);

			if (DEBUG_ENABLED)
				Logger.debug(LOG_TAG, "Add to list image Item " + im.toString());
		} else {
			// Transition media are looked up by the transition's id, not the pose id, with the
			// final argument 2.
			MediaEntity videoMediaEntity = mediaDao.getTypeTwoByDataSexParentAndInt(
					transitionEntity.getId(), sex, camera, 2);

			vi = new PracticeVideoItem(videoMediaEntity.getData1Long(),
					videoMediaEntity.getData1String(), 2);
			if (DEBUG_ENABLED)
				Logger.debug(LOG_TAG, "Add to list video Item " + vi.toString());

			MediaEntity imageMediaEntity = mediaDao.getTypeFourByDataSexParentAndInt(
					transitionEntity.getId(), sex, camera, 2);

			im = new PracticeFrameItem(imageMediaEntity.getData1Long(),
					imageMediaEntity.getData1String(), 4);
			if (DEBUG_ENABLED)
				Logger.debug(LOG_TAG, "Add to list frame Item " + im.toString());
		}

		// Audio is found by the right pose, yet the voice item is keyed on the left pose's id.
		MediaEntity audioMediaEntity = mediaDao.getTypeOneByDataParentAndSex(poseId,
				1, sex);
		PracticeMediaItem ai = new PracticeMediaItem(left.getPoseId(),
				audioMediaEntity.getData1String());
		if (DEBUG_ENABLED)
			Logger.debug(LOG_TAG, "Add to list voice Item " + ai.toString());

		PracticePoseMediaItemEntity videoItem = new PracticePoseMediaItemEntity(
				practiceId, poseId, sort, camera, imageCameras, sex,
				imageUrl, imageUrlSmall, ai, im, vi);
		items.add(videoItem);
	}

	/**
	 * Start offsets of one pose within the stream, filled from the camera metadata; fields stay 0
	 * when their entry type is absent.
	 */
	private class PoseTimings {
		int videoStart;
		int frameStart;
	}
}
