/*
 * Turns downloaded pose and transition data into queued database operations for media rows (audio,
 * videos and video frames), and queues deletes of the rows already stored for a parent. Nothing
 * runs here: every method appends BatchOperation objects to a list the caller owns and executes
 * later. Each new row is tied to its parent in one of two ways. When the parent is already stored,
 * a positive parent id is used. When it is not, the position of the parent's pending insert in the
 * same list is written to the media_data1_long column. Pose rows get parent type 1 and transition
 * rows parent type 2, and calls marked female pass sex 2 while male ones pass sex 1.
 */
package yoga.processor.sync;

import android.content.Context;

import com.marqode.yogaplus.R;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.entity.TransitionTransportEntity;
import com.renvanix.entity.VideoTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.database.query.MediaDao;
import yoga.data.model.media.AudioEntity;
import yoga.data.model.media.FrameEntity;
import yoga.data.model.media.MediaEntity;
import yoga.data.model.media.VideoEntity;
import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;

public class MediaOperationBuilder {

	private static final String TAG = MediaOperationBuilder.class.getSimpleName();
	private static final boolean DEBUG = AppSettings.isDebugBuild;

	/**
	 * One DAO per builder, used both to build insert and delete operations and to read the stored
	 * rows that the delete methods remove.
	 */
	private final MediaDao mediaDao = new MediaDao();

	// add standard methods for frames/audio
	private void addVideoFrames(ArrayList<BatchOperation> operations, VideoTransportEntity[] videos, long poseId, int dependencyIndex, int parentType,
	                            int sex) {
		// A null array adds nothing, and each video without a frame is skipped, so the list may
		// gain fewer frames than there are videos.
		if (videos != null) {
			final Context context = YogaApplication.getAppContext();
			// The device_type integer resource picks the image size: 3 takes the xl URL and every
			// other value takes the large URL.
			final int deviceType = context.getResources().getInteger(R.integer.device_type);

			for (VideoTransportEntity video : videos) {
				if (video.frame != null) {
					final FrameEntity frame = new FrameEntity();

					// add correct frame
					if (deviceType == 1) frame.setImageLarge(video.frame.largeUrl);
					else if (deviceType == 2) frame.setImageLarge(video.frame.largeUrl);
					else if (deviceType == 3) frame.setImageLarge(video.frame.xlUrl);
					else frame.setImageLarge(video.frame.largeUrl);

					// add sex
					frame.setSex(sex);
					// add camera
					frame.setCamera(video.camera);
					// parent type
					frame.setParentType(parentType);

					// A positive poseId wins over dependencyIndex; when poseId is 0 or less and
					// dependencyIndex is -1, the frame is dropped and no operation is queued.
					if (poseId > 0) {
						frame.setParentId(poseId);
						operations.add(mediaDao.prepareInsert(frame));
					}
					else if (dependencyIndex != -1) {
						// The parent has no id yet, so media_data1_long is bound to the operation
						// at dependencyIndex, for example 0 when the parent insert is the first
						// entry of the list.
						operations.add(mediaDao.prepareInsertWithValues(frame, new ColumnValue("media_data1_long", dependencyIndex)));
					}
				}
			}
		}
	}

	/**
	 * Builds one audio row per call whatever longAudio holds, and queues it under the same parent
	 * rules as addVideoFrames.
	 */
	private void addAudio(ArrayList<BatchOperation> operations, String longAudio, long poseId, int dependencyIndex, int parentType, int sex) {
		final AudioEntity audio = new AudioEntity();
		audio.setAudioPath(longAudio);
		audio.setSex(sex);
		audio.setParentType(parentType);

		if (poseId > 0) {
			audio.setParentId(poseId);
			operations.add(mediaDao.prepareInsert(audio));
		}
		else if (dependencyIndex != -1) {
			operations.add(mediaDao.prepareInsertWithValues(audio, new ColumnValue("media_data1_long", dependencyIndex)));
		}
	}

	/**
	 * Queues one video row per array entry, choosing the URL by device_type as addVideoFrames
	 * does, and sets the default flag to 1 only for the entry whose camera equals defaultCamera, 0
	 * for the others.
	 */
	private void addVideos(ArrayList<BatchOperation> operations, VideoTransportEntity[] videos, long entityId, int dependencyIndex, int parentType, int sex,
	                       int defaultCamera) {
		final Context context = YogaApplication.getAppContext();
		final int deviceType = context.getResources().getInteger(R.integer.device_type);

		for (VideoTransportEntity video : videos) {
			final VideoEntity videoEntity = new VideoEntity();

			// add correct video
			if (deviceType == 1) videoEntity.setVideoPath(video.url.largeUrl);
			else if (deviceType == 2) videoEntity.setVideoPath(video.url.largeUrl);
			else if (deviceType == 3) videoEntity.setVideoPath(video.url.xlUrl);
			else videoEntity.setVideoPath(video.url.largeUrl);

			// default camera
			if (defaultCamera == video.camera) videoEntity.setDefaultCamera(1);
			else videoEntity.setDefaultCamera(0);

			// set camera
			videoEntity.setCameraId(video.camera);

			// set sex
			videoEntity.setSex(sex);
			// parent type
			videoEntity.setParentType(parentType);

			// save
			if (entityId > 0) {
				videoEntity.setParentId(entityId);
				operations.add(mediaDao.prepareInsert(videoEntity));
			}
			else if (dependencyIndex != -1) {
				operations.add(mediaDao.prepareInsertWithValues(videoEntity, new ColumnValue("media_data1_long", dependencyIndex)));
			}
		}
	}

	// prepare media

	public void addMedia(ArrayList<BatchOperation> operations, MediaEntity source, long entityId, int dependencyIndex) {
		// Copies type, sex, parent type (from source.getParent()), the five data strings, three
		// data ints and two data longs into a new entity, so source itself is never queued; the
		// parent is then linked by entityId or dependencyIndex as for the other media.
		final MediaEntity media = new MediaEntity();
		media.setType(source.getType());
		media.setSex(source.getSex());
		media.setParentType(source.getParent());
		media.setData1String(source.getData1String());
		media.setData2String(source.getData2String());
		media.setData3String(source.getData3String());
		media.setData4String(source.getData4String());
		media.setData5String(source.getData5String());
		media.setData1Int(source.getData1Int());
		media.setData2Int(source.getData2Int());
		media.setData3Int(source.getData3Int());
		media.setData1Long(source.getData1Long());
		media.setData2Long(source.getData2Long());

		if (entityId > 0) {
			media.setParentId(entityId);
			operations.add(mediaDao.prepareInsert(media));
		}
		else if (dependencyIndex != -1) {
			operations.add(mediaDao.prepareInsertWithValues(media, new ColumnValue("media_data1_long", dependencyIndex)));
		}
	}

	/**
	 * Queues the female voice and then the male voice with parent type 1; a null transport queues
	 * nothing, and each present transport adds at most two rows.
	 */
	public void addPoseMedia(ArrayList<BatchOperation> operations, PoseTransportEntity poseTransport, long poseId, int dependencyIndex) {
		if (poseTransport != null) {
			// add female voices
			addAudio(operations, poseTransport.voiceFemale, poseId, dependencyIndex, 1, 2);
			// add male voices
			addAudio(operations, poseTransport.voiceMale, poseId, dependencyIndex, 1, 1);
		}
	}

	public void deletePoseAudios(ArrayList<BatchOperation> operations, long parentId) {
		// The second argument is the parent type, 1 here for poses and 2 in
		// deleteTransitionAudios, matching what the add methods write. Rows are read when this
		// runs, so inserts queued earlier in the same list are not among them.
		final List<MediaEntity> medias = mediaDao.listTypeOneByDataParent(parentId, 1);

		for (MediaEntity media : medias) {
			operations.add(mediaDao.prepareDelete(media));
		}
	}

	public void deleteTransitionAudios(ArrayList<BatchOperation> operations, long parentId) {
		final List<MediaEntity> medias = mediaDao.listTypeOneByDataParent(parentId, 2);

		for (MediaEntity media : medias) {
			operations.add(mediaDao.prepareDelete(media));
		}
	}

	public void deletePoseVideos(ArrayList<BatchOperation> operations, long parentId){
		final List<MediaEntity> medias = mediaDao.listTypeTwoByDataParent(parentId, 1);
		
		for (MediaEntity media : medias) {
			operations.add(mediaDao.prepareDelete(media));
		}
	}

	public void deleteTransitionVideos(ArrayList<BatchOperation> operations, long parentId) {
		final List<MediaEntity> medias = mediaDao.listTypeTwoByDataParent(parentId, 2);

		for (MediaEntity media : medias) {
			operations.add(mediaDao.prepareDelete(media));
		}
	}

	public void addTransitionMedia(ArrayList<BatchOperation> operations, TransitionTransportEntity transitionTransport, long transitionId,
	                               int dependencyIndex) {
		// Same as addPoseMedia but with parent type 2 and the transition's voice fields.
		if (transitionTransport != null) {
			// add female voices
			addAudio(operations, transitionTransport.femaleVoice, transitionId, dependencyIndex, 2, 2);
			// add male voices
			addAudio(operations, transitionTransport.maleVoice, transitionId, dependencyIndex, 2, 1);
		}
	}

	public void addPoseMediaWithCamera(ArrayList<BatchOperation> operations, PoseTransportEntity pose, long poseId, int dependencyIndex, int defaultCamera) {
		// The same defaultCamera is used for both sexes, so a pose's default camera is flagged in
		// the female and male video sets alike.
		if (pose != null) {
			// add female videos
			addVideos(operations, pose.videosFemale, poseId, dependencyIndex, 1, 2, defaultCamera);
			// add male videos
			addVideos(operations, pose.videosMale, poseId, dependencyIndex, 1, 1, defaultCamera);
		}
	}

	public void addTransitionMediaDefault(ArrayList<BatchOperation> operations, TransitionTransportEntity transition, long transitionId, int dependencyIndex) {
		// Transitions always pass 0 as defaultCamera, so only their camera-0 videos are flagged
		// default.
		if (transition != null) {
			// add female videos
			addVideos(operations, transition.femaleVideos, transitionId, dependencyIndex, 2, 2, 0);
			// add male videos
			addVideos(operations, transition.maleVideos, transitionId, dependencyIndex, 2, 1, 0);
		}
	}

	public void addPoseMediaOps(ArrayList<BatchOperation> operations, PoseTransportEntity pose, long poseId, int dependencyIndex) {
		// Reads the same videosFemale and videosMale arrays as addPoseMediaWithCamera but queues
		// only their frames, with parent type 1.
		if (pose != null) {
			// add female video frames
			addVideoFrames(operations, pose.videosFemale, poseId, dependencyIndex, 1, 2);
			// add male video frames
			addVideoFrames(operations, pose.videosMale, poseId, dependencyIndex, 1, 1);
		}
	}

	public void deleteMediaByType(ArrayList<BatchOperation> operations, long poseId, int type) {
		// The parent type is fixed at 1, so this reaches only pose media; type selects which kind
		// of media row is deleted.
		final List<MediaEntity> medias = mediaDao.listTypeByDataParent(poseId, 1, type);

		for (MediaEntity media : medias) {
			operations.add(mediaDao.prepareDelete(media));
		}
	}
	
	public void deletePoseFrames(ArrayList<BatchOperation> operations, long poseId){
		// Deletes frame rows of parent type 1 for a stored pose id; deleteTransitionFrames does
		// the same with parent type 2.
		final List<MediaEntity> medias = mediaDao.listTypeFourByDataParent(poseId, 1);

		for (MediaEntity media : medias) {
			operations.add(mediaDao.prepareDelete(media));
		}
	}
	
	/**
	 * Queues frames using parent type 2.
	 */
	public void addTransitionFrames(ArrayList<BatchOperation> operations, TransitionTransportEntity transitionTransport, long transitionId,
			int dependencyIndex) {
		if (transitionTransport != null) {
			// add female video frames
			addVideoFrames(operations, transitionTransport.femaleVideos, transitionId, dependencyIndex, 2, 2);
			// add male video frames
			addVideoFrames(operations, transitionTransport.maleVideos, transitionId, dependencyIndex, 2, 1);
		}
	}
	
	public void deleteTransitionFrames(ArrayList<BatchOperation> operations, long transitionId){
		final List<MediaEntity> medias = mediaDao.listTypeFourByDataParent(transitionId, 2);

		for (MediaEntity media : medias) {
			operations.add(mediaDao.prepareDelete(media));
		}
	}
}
