/*
 * Measures overall CPU load on request over the app's event bus. A CPU_USAGE_START event starts
 * one background thread, and CPU_USAGE_STOP interrupts it. The thread reads the "cpu " line of
 * /proc/stat twice, one second apart, and turns each reading into busy and total jiffies. It then
 * sends the busy share of the difference as an integer percentage in a CPU_USAGE event. The thread
 * field is the only shared state, and it keeps at most one monitor running.
 */
package yoga.processor;

import android.os.Bundle;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.config.AppSettings;

public class CPUProcessor extends HandleProcessor implements HandlerTyped {
    private static final String TAG = CPUProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;

    private CpuMonitorThread thread = null;

    @Override
    public int getHandlerType() {
        return HandleProcessor.COMMON;
    }

    /**
     * Interrupting ends the loop, either at the next check or by breaking the sleep. Clearing the
     * field lets a later start event create a fresh thread.
     */
    @BusEvent.SubscribeOn(type = "CPU_USAGE_STOP")
    public void stopMonitorUsageCPU(BusEvent busEvent) {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Ignored while a monitor is running, so repeated start events never spawn a second sampling
     * thread.
     */
    @BusEvent.SubscribeOn(type = "CPU_USAGE_START")
    public void startMonitorUsageCPU(BusEvent busEvent) {
        if (thread == null) {
            thread = new CpuMonitorThread();
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    private class CpuStatMap extends HashMap<String, Long[]> {
    }

    private CpuStatMap readStatCpu() {
        CpuStatMap cpuStat = new CpuStatMap();
        String load;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            // Only lines beginning with "cpu " (the aggregate line, not "cpu0" and the like) are
            // kept. Reading stops at the first other line, so the map holds at most the "cpu" key.
            while (((load = reader.readLine()).startsWith("cpu "))) {
                String[] toks = load.split("\\s+");
                Long[] work = new Long[toks.length - 1];
                // Slot i holds the (i+1)-th numeric column, so index 0 is user time, 3 is idle,
                // and so on.
                for (int i = 0; i < toks.length - 2; i++) {
                    work[i] = Long.parseLong(toks[i + 1]);
                }
                cpuStat.put(toks[0], work);
            }
            reader.close();
        } catch (IOException ignore) {
        }
        return cpuStat;
    }

    /*
    * returns map of core name to {busy time, total time}*/
    private CpuStatMap calculateTime(CpuStatMap cpuStatMap) {
        CpuStatMap timeMap = new CpuStatMap();
        for (Map.Entry<String, Long[]> pair : cpuStatMap.entrySet()) {
            final Long[] timeMeasurement = pair.getValue();
            // Following the /proc/stat column order, work is user + nice + system. Total adds
            // idle, iowait, irq, softirq and steal.
            final long work = timeMeasurement[0] + timeMeasurement[1] + timeMeasurement[2];
            final long total = timeMeasurement[3] + work + timeMeasurement[4] + timeMeasurement[5] + timeMeasurement[6] + timeMeasurement[7];

            timeMap.put(pair.getKey(), new Long[]{
                    work,
                    total
            });
        }
        return timeMap;
    }

    /*
    * returns HashMap, where key is core name ("cpu" - full CPU), value is usage in percent*/
    private HashMap<String, Integer> calculateLoadBetweenMeasurements(CpuStatMap preCPUStat, CpuStatMap postCPUStat) {

        final HashMap<String, Integer> cpuLoad = new HashMap<String, Integer>();
        final CpuStatMap preCPUByMeasurements = calculateTime(preCPUStat);
        final CpuStatMap postCPUByMeasurements = calculateTime(postCPUStat);

        for (Map.Entry<String, Long[]> pair : preCPUByMeasurements.entrySet()) {
            final String coreName = pair.getKey();
            final Long[] preTimeMeasurement = pair.getValue();

            if (postCPUByMeasurements.containsKey(coreName)) {
                final Long[] postTimeMeasurement = postCPUByMeasurements.get(coreName);
                final Long delTotal = postTimeMeasurement[1] - preTimeMeasurement[1];
                // The load is the busy delta over the total delta. For example, pre {100, 1000}
                // and post {150, 1200} give 50 * 100 / 200 = 25. A zero total delta yields 0
                // instead of dividing by zero. Keys missing from either sample are skipped.
                cpuLoad.put(coreName, delTotal != 0L ? (int) ((postTimeMeasurement[0] - preTimeMeasurement[0]) * 100F / delTotal) : Integer.valueOf(0));
            }
        }

        return cpuLoad;
    }

    private class CpuMonitorThread extends Thread {
        @Override
        public void run() {
            // Each pass takes about one second plus read time, and then publishes one sample.
            while (!this.isInterrupted()) {
                final CpuStatMap preCPUStat = readStatCpu();
                try {
                    Thread.sleep(1000L);
                } catch (Exception gg) {
                    // An interrupt during the sleep ends the thread at once, without sending a
                    // partial sample.
                    return;
                }
                final CpuStatMap postCPUStat = readStatCpu();
                final HashMap<String, Integer> totalCpuUsage = calculateLoadBetweenMeasurements(preCPUStat, postCPUStat);
                final Bundle data = new Bundle();

                // No result is sent if "cpu" is absent, e.g. when reading /proc/stat failed and left
                // the map empty.
                final Integer cpuLoad = totalCpuUsage.get("cpu");
                if (cpuLoad == null) {
                    continue;
                }
                data.putInt("cpu", cpuLoad);
                Bus.sendResult(new BusEvent("CPU_USAGE", data));
            }
        }
    }
}
