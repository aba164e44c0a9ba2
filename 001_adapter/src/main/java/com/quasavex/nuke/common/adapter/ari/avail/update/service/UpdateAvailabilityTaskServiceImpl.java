/*
 * Spring service that keeps availability update tasks through the injected DAO, running each
 * operation in a transaction that is read-only for the two loads. Saving creates one task for each
 * pair of change log and channel. The run loader then picks from the stored tasks those without an
 * error and whose channel/hotel pair is neither already running nor already picked in the same
 * call.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.service;

import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.update.domain.UpdateAvailabilityTask;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("updateAvailabilityTaskService")
public class UpdateAvailabilityTaskServiceImpl implements UpdateAvailabilityTaskService {

    /**
     * Injected through the setter; every service method calls it, so it must be set before first
     * use.
     */
    private UpdateAvailabilityTaskDao updateAvailabilityTaskDao;

    @Transactional
    @Override
    public void deleteUpdateAvailabilityTask(UpdateAvailabilityTask updateAvailabilityTask) {
        updateAvailabilityTaskDao.delete(updateAvailabilityTask);
    }

    @Transactional(readOnly = true)
    @Override
    public List<UpdateAvailabilityTask> loadUpdateAvailabilityTasks() {
        return updateAvailabilityTaskDao.queryAll();
    }

    @Transactional(readOnly = true)
    @Override
    public List<UpdateAvailabilityTask> loadUpdateAvailabilityTasks2Run(SetMultimap<String, String> runningHotelCodes) {
        // Copies the caller's multimap so that recording the pairs picked below leaves the
        // argument unchanged.
        runningHotelCodes = HashMultimap.create(runningHotelCodes);
        ListMultimap<String, UpdateAvailabilityTask> updateAvailabilityTasks = ArrayListMultimap.create();
        for (UpdateAvailabilityTask updateAvailabilityTask : updateAvailabilityTaskDao.queryAll()) {
            // Tasks that carry an error message are never picked to run.
            if (updateAvailabilityTask.getErrorMessage() != null) {
                continue;
            }
            String channelCode = updateAvailabilityTask.getChannelCode();
            String hotelCode = updateAvailabilityTask.getHotelCode();

            // if already a task with same channelCode/hotel code pair, skip this one.
            Set<String> hotelCodes = runningHotelCodes.get(channelCode);
            if (hotelCodes != null && hotelCodes.contains(hotelCode)) {
                continue;
            }

            updateAvailabilityTasks.put(channelCode, updateAvailabilityTask);
            // Records the pair so a later task for the same channel and hotel is skipped: with
            // tasks A(ch1,h1), B(ch1,h1), C(ch1,h2) and nothing running, only A and C are
            // returned.
            runningHotelCodes.put(channelCode, hotelCode);
        }

        runningHotelCodes = null;
        // The result is grouped by channel code, keeping query order within each channel; the
        // order of the channels themselves is not defined.
        return Lists.newArrayList(updateAvailabilityTasks.values());
    }

    @Transactional
    @Override
    public void saveUpdateAvailabilityTask(List<AvailabilityChangeLog> availabilityChangeLogs,
            String specifiedUpdateType, Set<String> channelCodes) {
        // Saves one task per change log per channel, all in one transaction: two logs and three
        // channels give six tasks, and an empty list or channel set saves nothing.
        for (AvailabilityChangeLog availabilityChangeLog : availabilityChangeLogs) {
            for (String channelCode : channelCodes) {
                UpdateAvailabilityTask updateAvailabilityTask = new UpdateAvailabilityTask();
                updateAvailabilityTask.setHotelCode(availabilityChangeLog.getHotelCode());
                updateAvailabilityTask.setUpdateType(specifiedUpdateType);
                updateAvailabilityTask.setAvailabilityChangeLog(availabilityChangeLog);
                updateAvailabilityTask.setChannelCode(channelCode);
                updateAvailabilityTaskDao.save(updateAvailabilityTask);
            }
        }
    }

    @Transactional
    @Override
    public void updateUpdateAvailabilityTask(UpdateAvailabilityTask updateAvailabilityTask) {
        updateAvailabilityTaskDao.update(updateAvailabilityTask);
    }

    public void setUpdateAvailabilityTaskDao(UpdateAvailabilityTaskDao updateAvailabilityTaskDao) {
        this.updateAvailabilityTaskDao = updateAvailabilityTaskDao;
    }

}
