/* Stand-in of the platform's schedule manager, for building and running the module here. */
package kd.bos.schedule.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Remembers, process-wide, which jobs and schedules were disabled. */
public class ScheduleManager {

    private static final Set<String> DISABLED_JOBS = ConcurrentHashMap.newKeySet();
    private static final Set<String> DISABLED_SCHEDULES = ConcurrentHashMap.newKeySet();

    public void disableJob(String jobId) {
        DISABLED_JOBS.add(jobId);
    }

    public void disableSchedule(String scheduleId) {
        DISABLED_SCHEDULES.add(scheduleId);
    }

    public boolean isJobDisabled(String jobId) {
        return DISABLED_JOBS.contains(jobId);
    }

    public boolean isScheduleDisabled(String scheduleId) {
        return DISABLED_SCHEDULES.contains(scheduleId);
    }
}
