package util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Simple timing toolkit that measures elapsed wall-clock time, optionally excluding time spent in garbage collection.
 * 
 * Sample usage: 
 * 
 * <pre>
 * static void doSomething() {
 *   ThreadTimer.Tick start = ThreadTimer.tick();
 *   // do something time-consuming here
 *   start.elapsedTime(true, ThreadTimer.tick());
 * }
 * </pre>
 */
public final class ThreadTimer {

    /**
     * Sampled once per class load; sums over every collector the JVM reports, so multi-collector
     * setups add their times together.
     */
    private static final List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();

    public static Tick tick() {
        return new Tick();
    }

    /**
     * Current timer state. An instance of this class can be passed in for comparison as the end state and to then obtain the difference in time between the two measurements.
     */
    public static class Tick {

        private long sysTime;
        private long gcTime;

        private Tick() {

            // retry until no garbage collection happened while sampling, so both values are consistent
            long gcCountBegin, gcCountEnd;
            do {
                gcCountBegin = numGCs();
                sysTime = milliTime();
                gcTime = milliGcTime();
                gcCountEnd = numGCs();
            } while (gcCountBegin != gcCountEnd);

        }

        /**
         * Returns the time elapsed between this object and the object end, in milliseconds.
         * 
         * @param withoutGc if <code>true</code>, time spent in garbage collection will be excluded from result.
         */
        public long elapsedTime(boolean withoutGc, Tick end) {

            // Example: start 1000/200 ms, end 1500/260 ms gives 500, or 440 with GC excluded.
            return end.sysTime - sysTime - (withoutGc ? end.gcTime - gcTime : 0);

        }

        private long milliTime() {

            // nanoTime is monotonic, so differences stay valid across system clock changes;
            // integer division truncates sub-millisecond parts.
            return System.nanoTime() / 1000000;

        }

        private long milliGcTime() {

            long result = 0;

            for (GarbageCollectorMXBean garbageCollectorMXBean : garbageCollectorMXBeans) {

                // getCollectionTime may return -1 when unsupported; clamping keeps such collectors
                // from lowering the sum.
                result += Math.max(0, garbageCollectorMXBean.getCollectionTime());

            }

            return result;

        }

        private long numGCs() {

            long result = 0;

            for (GarbageCollectorMXBean garbageCollectorMXBean : garbageCollectorMXBeans) {

                // Used only for equality before and after sampling.
                result += garbageCollectorMXBean.getCollectionCount();

            }

            return result;

        }

    }

}
