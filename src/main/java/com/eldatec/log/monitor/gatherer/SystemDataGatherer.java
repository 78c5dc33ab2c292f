/*
 * Gathers JVM and operating-system statistics through the platform management beans for the
 * periodic status log. The constructor fetches the memory, thread, runtime and operating-system
 * beans once and keeps them in fields. Garbage-collector beans are looked up again on every call.
 * gatherLogData builds one map from the CPU load, per-collector counts, heap and non-heap usage
 * and thread counts; each call reads fresh values.
 */
package com.eldatec.log.monitor.gatherer;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class SystemDataGatherer implements IPeriodicalLogGatherer {

    private MemoryMXBean memoryMxBean;
    private ThreadMXBean threadMxBean;
    private RuntimeMXBean runtimeMxBean;
    private OperatingSystemMXBean operatingSystemMxBean;

    public SystemDataGatherer() {
        memoryMxBean = ManagementFactory.getMemoryMXBean();
        threadMxBean = ManagementFactory.getThreadMXBean();
        runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        operatingSystemMxBean = ManagementFactory.getOperatingSystemMXBean();
    }

    /**
     * Snapshot of heap usage in bytes; per the management API, "max" is -1 when no limit is
     * defined.
     */
    public Map<String,Long> getHeapMemoryUsage(){
        MemoryUsage memoryUsage = memoryMxBean.getHeapMemoryUsage();
        Map<String,Long> result = new HashMap<String,Long>();
        result.put("init", memoryUsage.getInit());
        result.put("committed", memoryUsage .getCommitted());
        result.put("max", memoryUsage .getMax());
        result.put("used", memoryUsage .getUsed());
        return result;
    }

    /**
     * One map per collector bean, each with a normalized name, a cumulative collection count and a
     * cumulative collection time in milliseconds.
     */
    public List<Map<String,Object>> getGC() {
        List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
        List<Map<String,Object>> gcList = new ArrayList<Map<String,Object>>();
        for(GarbageCollectorMXBean gcBean:gcBeans) {
            Map<String,Object> gc = new HashMap<String,Object>();
            gc.put("name", beautifyGcName(gcBean.getName()));
            gc.put("count", gcBean.getCollectionCount());
            gc.put("time",gcBean.getCollectionTime());
            gcList.add(gc);
        }
        return gcList;
    }

    /**
     * Spaces become underscores, then the whole name is lowercased, e.g. "G1 Young Generation"
     * becomes "g1_young_generation".
     */
    private String beautifyGcName(String gcName) {
        String beautifulName = StringUtils.replace(gcName, " ", "_").toLowerCase();
        return beautifulName;
    }

    /**
     * Same four keys as the heap snapshot, but for memory outside the heap.
     */
    public Map<String,Long> getNonHeapMemoryUsage(){
        MemoryUsage memoryUsage = memoryMxBean.getNonHeapMemoryUsage();
        Map<String,Long> result = new HashMap<String,Long>();
        result.put("init", memoryUsage.getInit());
        result.put("committed", memoryUsage .getCommitted());
        result.put("max", memoryUsage .getMax());
        result.put("used", memoryUsage .getUsed());
        return result;
    }

    public int getThreadCount(){
        return threadMxBean.getThreadCount();
    }

    public int getPeakThreadCount(){
        return threadMxBean.getPeakThreadCount();
    }

    /**
     * Live thread count, peak since start or last reset, and how many live threads are daemons.
     */
    public Map<String,Integer> getThreadInfo(){
        Map<String,Integer> result = new HashMap<String,Integer>();
        result.put("threadCount", threadMxBean.getThreadCount());
        result.put("peakThreadCount", threadMxBean.getPeakThreadCount());
        result.put("threadDaemonCount", threadMxBean.getDaemonThreadCount());
        return result;
    }

    /**
     * Takes the text before the first "@" in the runtime name; if that text does not parse as a
     * long, -1 is returned.
     */
    public long getProcessId(){
        long result = -1;
        String name = runtimeMxBean.getName();
        String pid = name.substring(0, name.indexOf("@"));
        try {
            result = Long.parseLong(pid);
        } catch(NumberFormatException e) {
            result = -1;
        }
        return result;
    }

    /**
     * System load average over the last minute, not a percentage; the management API gives a
     * negative value where the platform cannot supply it.
     */
    public double getCpuLoad() {
        return operatingSystemMxBean.getSystemLoadAverage();
    }

    @Override
    public Map<String, Object> gatherLogData() {
        Map<String, Object> logData = new HashMap<>();
        logData.put("cpuUsage", getCpuLoad());
        logData.put("garbageCollector", getGC());
        logData.put("heapMemoryUsage", getHeapMemoryUsage());
        logData.put("nonHeapMemoryUsage", getNonHeapMemoryUsage());
        logData.put("thread",getThreadInfo());
        return logData;
    }

    @Override
    public int getOrder() {
        // Ordered value 0, lower than the session gatherer's 1.
        return 0;
    }
}
