/*
 * Each tick, loads the active hotel change tasks, stamps them all with the current time as their
 * executed time, then passes the whole list to the hotel change executor in one call. Unlike the
 * fetch and refresh schedulers, it uses no task pool, and the class carries no TraceWatch
 * annotation. A null or empty list records a zero count and returns before anything is stamped.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.scheduler;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.executor.HotelChangeTaskExecutor;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.HotelChangeTaskService;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Required;

public class HotelChangeTaskScheduler extends AbstractScheduler {

    private HotelChangeTaskService<IHotelChangeTask> hotelChangeTaskService;
    private HotelChangeTaskExecutor hotelChangeTaskExecutor;
    private DateGenerator dateGenerator = new DateGenerator();

    @Override
    public void execute() {
        List<IHotelChangeTask> tasks = hotelChangeTaskService.getActiveHotelChangeTasks();
        if (CollectionUtils.isEmpty(tasks)) {
            PerfTracer.get().count("total.task", 0);
            log.info("No active hotel change tasks to execute");
            return;
        }

        PerfTracer.get().count("total.task", tasks.size());
        log.info("Active task [" + tasks.size() + "]");
        // The executed time is written before execution, so it stays recorded even when the
        // executor throws; that throw is then caught and logged by the base class wrapper.
        hotelChangeTaskService.updateExecutedTime(tasks, dateGenerator.getDateTime());
        // The whole list goes to the executor in one call, with no per-task wrapping or priority.
        hotelChangeTaskExecutor.execute(tasks);
    }

    @Required
    public void setHotelChangeTaskService(HotelChangeTaskService<IHotelChangeTask> hotelChangeTaskService) {
        this.hotelChangeTaskService = hotelChangeTaskService;
    }

    @Required
    public void setHotelChangeTaskExecutor(HotelChangeTaskExecutor hotelChangeTaskExecutor) {
        this.hotelChangeTaskExecutor = hotelChangeTaskExecutor;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }
}
