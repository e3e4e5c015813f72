/*
 * Runs two kinds of delayed one-shot jobs on a two-thread scheduled executor: sending pending
 * messages and uploading files through MessageBus. start creates the executor and, on the first
 * start, queues a send for 10 seconds later. scheduleSend and scheduleUpload queue further runs.
 * stop shuts the executor down and clears started. start must run before any schedule call,
 * because the executor is only created there.
 */
package yoga.util;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import yoga.config.AppSettings;
import yoga.util.bus.MessageBus;

public class TaskScheduler {

    private static final String tag = TaskScheduler.class.getSimpleName();

    private static ScheduledExecutorService executor;

    private static boolean started = false;

    public static void start() {
        if (AppSettings.isDebugBuild) {
            Logger.debug(tag, "start");
        }

        // A new executor is made on every start call, so after stop a later start has a working
        // executor again.
        executor = Executors.newScheduledThreadPool(2);
        // The started flag keeps a repeated start from queuing a second initial send; after stop,
        // the next start queues it again.
        if (!started) {
            // schedule send task after 10 seconds
            int initialDelay = 10;
            scheduleSendTask(initialDelay);
            started = true;
        }
    }

    private static Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            // Delayed tasks already queued may still run after shutdown, and this check turns them
            // into no-ops.
            if (started) {
                MessageBus.sendPendingMessage();
            }
        }
    };

    // delay is in seconds
    private static void scheduleSendTask(int delay) {
        try {
            if (AppSettings.isDebugBuild) {
                Logger.debug(tag, "addSendingTask");
            }
            // After stop the executor rejects new tasks; the task is then dropped and the error is
            // logged only in debug builds.
            executor.schedule(sendTask, delay, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(tag, "start", e);
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(tag, "start", e);
            }
        }
    }

    private static Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            if (started) {
                MessageBus.uploadFile();
            }
        }
    };

    // delay is in seconds
    private static void scheduleUploadTask(int delay) {
        try {
            if (AppSettings.isDebugBuild) {
                Logger.debug(tag, "addUploadTask");
            }
            executor.schedule(uploadTask, delay, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(tag, "start", e);
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(tag, "start", e);
            }
        }
    }


    public static void scheduleSend() {
        scheduleSendTask(10);
    }

    /**
     * The delay is in seconds.
     */
    public static void scheduleUpload(int delay) {
        scheduleUploadTask(delay);
    }

    public static void stop() {
        if (AppSettings.isDebugBuild) {
            Logger.debug(tag, "stop");
        }

        executor.shutdown();
        started = false;
    }
}
