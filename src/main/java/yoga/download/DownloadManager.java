/*
 * Singleton that starts media downloads on thread pools and turns task state codes into callbacks.
 * startDownload and startAdditionalDownload take a pooled or new DownloadTask, configure it from a
 * DownloadRequest, and either queue its first runnable or go straight to state 2. Tasks report
 * back through dispatchState, which sends follow-up runnables to the secondary and main executors.
 * Other states are posted to a Handler that logs 1 and 2, calls onComplete for 4 or onError for -1
 * and -2, and then releases the task. The static cancel methods drain queued, not yet started work
 * and cancel each drained runnable's listener.
 */
package yoga.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.runtime.SessionState;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.util.LogHelper;

/**
 * Schedules download tasks and dispatches their state changes
 */
public class DownloadManager {
    final private static String TAG = DownloadManager.class.getSimpleName();
    final private static boolean DEBUG = AppSettings.isDebugBuild;

    /**
     * Both stay null while SessionState has no id; getTransferUtility runs the setup again on
     * demand.
     */
    private AmazonS3Client s3Client;
    private TransferUtility transferUtility;
    final private String mediaUrl;

    // Executor will run tasks in this Queue
    private final BlockingQueue<Runnable> primaryQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Backs mainExecutor only; rename runnables wait here when all its threads are busy.
     */
    private final BlockingQueue<Runnable> mainQueue;
    /**
     * Backs additionalExecutor; cancelAdditionalDownloads drains it.
     */
    private final BlockingQueue<Runnable> additionalQueue;
    // Pooled tasks that new downloads reuse
    private final Queue<DownloadTask> pendingTasks;
    /**
     * Counterpart of pendingTasks for startAdditionalDownload, which polls it and builds a new
     * DownloadTask when it is empty.
     */
    private final Queue<DownloadTask> pendingAdditionalTasks;

    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    /**
     * Core and maximum sizes are equal and the queues are unbounded, so each pool keeps a fixed
     * thread count and extra tasks wait in its queue. The keep-alive only applies to threads above
     * core size, which these pools never create.
     */
    private final ThreadPoolExecutor primaryExecutor;
    private final ThreadPoolExecutor secondaryExecutor;
    private final ThreadPoolExecutor additionalExecutor;
    private final ThreadPoolExecutor mainExecutor;

    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    private static DownloadManager instance = null;
    private Handler callbackHandler;

    static {
        // Must stay below the static field declarations, which run in textual order. Otherwise the
        // constructor would see cpuCount still 0 and KEEP_ALIVE_UNIT null, and the instance = null
        // initializer would overwrite the new instance. Because the no-argument Handler binds to
        // the current thread's Looper, the thread that first loads this class must have one.
        instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownloadManager() {
        // The server's media URL is the target of every download request.
        this.mediaUrl = JsonHttpClient.getInstance().getServerConfig().getBaseUrl(true);
        // Uses whatever id SessionState holds when the class first loads; if there is none yet,
        // the S3 objects stay null until initialize or getTransferUtility runs it again.
        initCredentials();
        this.mainQueue = new LinkedBlockingQueue<Runnable>();
        this.additionalQueue = new LinkedBlockingQueue<Runnable>();
        this.pendingTasks = new LinkedBlockingQueue<DownloadTask>();
        this.pendingAdditionalTasks = new LinkedBlockingQueue<DownloadTask>();
        this.primaryExecutor = new ThreadPoolExecutor(8, 8, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, primaryQueue);
        // Shares primaryQueue with primaryExecutor, so queued first runnables and second runnables
        // wait in one FIFO and threads of either pool may take them; cancelDownloads therefore
        // drains both kinds.
        this.secondaryExecutor = new ThreadPoolExecutor(8, 8, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, primaryQueue);
        this.additionalExecutor = new ThreadPoolExecutor(2, 2, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, additionalQueue);
        // Sized to the processor count read at class load; for example, 4 cores give 4 rename
        // threads.
        this.mainExecutor = new ThreadPoolExecutor(cpuCount, cpuCount, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, mainQueue);

        // Messages are delivered on the Looper of the thread running this constructor, so the
        // callbacks below run there and not on the download threads.
        this.callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages whose obj is null are ignored entirely, including unknown codes.
                DownloadTask task = (DownloadTask) msg.obj;
                if (task != null) {
                    switch (msg.what) {
                        case 2:
                            if (DEBUG)
                                LogHelper.info(TAG, "Download File path, camera: " + task.getMaxAttempts() + " complete");
                            break;
                        case 4:
                            if (DEBUG) {
                                LogHelper.info(TAG, "Task for camera: " + task.getMaxAttempts() + " complete. Video file exist=" + (task.getRenamedVideo() != null) + ", image file exist=" + (task.getRenamedImage() != null) + ", audio file exist=" + (task.getRenamedAudio() != null) + ". Release task.");
                            }
                            // Any of the three files may be null when it was not requested or not
                            // produced; the callback receives them as they are.
                            OutputFiles outputFiles = new OutputFiles(task.getRenamedVideo(), task.getRenamedImage(), task.getRenamedAudio());
                            if (task.getCallback() != null)
                                task.getCallback().onComplete(outputFiles, task.getTaskTag(), task.getMaxAttempts(), task.getProgressSteps(), task.getTaskId(), task.getMode());
                            // Runs after onComplete, so the callback reads the task before its
                            // pending state is cleared.
                            releaseTask(task);
                            break;
                        case 1:
                            if (DEBUG)
                                LogHelper.info(TAG, "Download File, camera: " + task.getMaxAttempts() + " started");
                            break;
                        case -1:
                            if (DEBUG) LogHelper.info(TAG, "Download File path error");
                            // The codes -1 and -2 are passed to onError unchanged, and the task is
                            // then released just as on success.
                            if (task.getCallback() != null) task.getCallback().onError(-1, task.getTaskTag());
                            releaseTask(task);
                            break;
                        case -2:
                            if (DEBUG) LogHelper.info(TAG, "Internet connection error");
                            if (task.getCallback() != null) task.getCallback().onError(-2, task.getTaskTag());
                            releaseTask(task);
                            break;
                        default:
                            super.handleMessage(msg);
                    }
                }
            }
        };
    }

    private void initCredentials() {
        // The campaign name is used as the Cognito identity pool id. It must contain ':', and the
        // text before the first one is the region name that Regions.fromName must recognise; for
        // example, "us-east-1:..." gives "us-east-1".
        String arn = SessionState.getInstance().getCampaignName();
        if (!TextUtils.isEmpty(arn)) {
            String region = arn.substring(0, arn.indexOf(':'));
            // Initialize the Cognito Credentials Provider
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    YogaApplication.getAppContext(),
                    arn,   /* Identity Pool ID */
                    Regions.fromName(region) /* Region */
            );
            // Create an S3 client
            s3Client = new AmazonS3Client(credentialsProvider);
            transferUtility = new TransferUtility(s3Client, YogaApplication.getAppContext());
        } else {
            s3Client = null;
            transferUtility = null;
        }
    }

    /**
     * Sets up the S3 client for the identity pool that login gave; the pool id is read from
     * SessionState, where login stores it first.
     */
    public void initialize(Context context, String identityPoolId) {
        initCredentials();
    }

    public TransferUtility getTransferUtility() {
        // May still return null when SessionState has no id.
        if (transferUtility == null) initCredentials();
        return transferUtility;
    }

    @SuppressLint("HandlerLeak")
    public void dispatchState(DownloadTask task, int state) {
        if (DEBUG) LogHelper.info(TAG, "handleState " + state);
        // The codes -3 and 2 move work to a pool thread; 4 and every other code go to
        // callbackHandler, whose switch decides what they do.
        switch (state) {
            // run the secondary task
            case -3:
                // Second stage of a task; it runs on the pool that shares primaryQueue.
                secondaryExecutor.execute(task.getSecondRunnable());
                break;
            case 2:
                // State 2 is the rename step; startDownload and startAdditionalDownload also enter
                // it directly when no first runnable is needed.
                mainExecutor.execute(task.getRenameRunnable());
                break;
            case 4:
                callbackHandler.obtainMessage(state, task).sendToTarget();
                break;
            default:
                callbackHandler.obtainMessage(state, task).sendToTarget();
                break;
        }

    }

    public static void cancelDownloads() {
        if (DEBUG) LogHelper.info(TAG, "Cancel download");
        List<Runnable> tasks = new ArrayList<Runnable>();
        // drainTo removes only runnables that are still waiting, and the removed ones will not be
        // run by the executor. Runnables already running keep going and must notice the cancel
        // through isCancelled.
        instance.primaryQueue.drainTo(tasks);
        // Both cancel methods lock the singleton, so their cancel calls never interleave.
        synchronized (instance) {
            for (Runnable task : tasks) {
                ((FileDownloadRunnable) task).callback.cancel();
            }
        }
    }

    public static void cancelAdditionalDownloads() {
        if (DEBUG) LogHelper.info(TAG, "Cancel aditional download");
        List<Runnable> tasks = new ArrayList<Runnable>();
        instance.additionalQueue.drainTo(tasks);
        synchronized (instance) {
            for (Runnable task : tasks) {
                ((FileDownloadRunnable) task).callback.cancel();
            }
        }
    }

    public static DownloadTask startDownload(DownloadRequest download) {
        // Reuses a pooled task when one is waiting, else builds one; either way configureDefault
        // then loads it from the request.
        DownloadTask downloadTask = instance.pendingTasks.poll();
        if (downloadTask == null) {
            downloadTask = new DownloadTask();
        }
        downloadTask.configureDefault(instance, 10, download);

        // The first runnable is queued when any pair holds: pending video unset with an image
        // source, pending audio unset with an audio source, or pending image unset with a video
        // source. For example, a request with an audio source and no pending audio takes the first
        // branch. When no pair holds, the task goes straight to state 2 and its rename runnable
        // runs on mainExecutor.
        if (downloadTask.getPendingVideo() == null && downloadTask.getImageTask() != null
            || downloadTask.getPendingAudio() == null && downloadTask.getAudioTask() != null
            || downloadTask.getPendingImage() == null && downloadTask.getVideoTask() != null) {
            instance.primaryExecutor.execute(downloadTask.getFirstRunnable());
        } else {
            instance.dispatchState(downloadTask, 2);
        }
        return downloadTask;
    }

    public static DownloadTask startAdditionalDownload(DownloadRequest download) {
        DownloadTask downloadTask = instance.pendingAdditionalTasks.poll();
        if (downloadTask == null) {
            downloadTask = new DownloadTask();
        }
        // Calls configure with 19 and true instead of configureDefault; otherwise the flow matches
        // startDownload but runs on the two-thread additionalExecutor.
        downloadTask.configure(instance, download, 19, true);

        if (downloadTask.getPendingVideo() == null && downloadTask.getImageTask() != null
            || downloadTask.getPendingAudio() == null && downloadTask.getAudioTask() != null
            || downloadTask.getPendingImage() == null && downloadTask.getVideoTask() != null) {
            instance.additionalExecutor.execute(downloadTask.getFirstRunnable());
        } else {
            instance.dispatchState(downloadTask, 2);
        }
        return downloadTask;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Releases the task's pending state
     */
    void releaseTask(DownloadTask task) {
        task.clearPending();
    }
}
