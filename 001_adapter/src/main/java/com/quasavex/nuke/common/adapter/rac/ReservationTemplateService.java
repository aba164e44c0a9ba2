/*
 * Adapts the reservation service to three pluggable processors. Booking and modifying share a
 * two-phase pattern: the processor's initialize call returns a confirmation, whose properties are
 * merged into the reservation through PropertiesUtils.copyProperties with the configured prefixes,
 * and then commit is called on the same processor with the updated reservation. Cancelling skips
 * both phases and delegates in one call. Each processor must be injected through its setter before
 * the matching method runs, since no method checks for a missing processor.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.rac.process.CancellationProcessor;
import com.quasavex.nuke.common.adapter.rac.process.ConfirmationProcessor;
import com.quasavex.nuke.common.adapter.rac.process.ModificationProcessor;
import com.quasavex.nuke.common.adapter.rac.util.PropertiesUtils;

/**
 * <p>预定/修改/取消结构化服务设计, 推荐使用此方式实现对接的服务接口,
 * 但可根据需要自定义实现方式.
 * <p>注意: 需将整个服务链路之间的任何环节使用的 Properties 属性集中内部属性丢弃，
 * 避免无意中传递对接系统的内部信息, 内部属性的前缀可通过
 * {@link #setPropertiesPrefixs(String[])} 设置
 */
public class ReservationTemplateService implements ReservationService {

    private ConfirmationProcessor confirmationProcessor;
    private ModificationProcessor modificationProcessor;
    private CancellationProcessor cancellationProcessor;

    /**
     * This default is passed on every book and modify call. setPropertiesPrefixs replaces the
     * whole array rather than adding to it.
     */
    private String[] propertiesPrefixs = {"internal."};

    public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType actionType) {

        ReservationConfirmation confirmation = confirmationProcessor.initialize(reservation, contract);

        // The merged result replaces the reservation's own properties, so the commit call below
        // sees the properties produced during initialize.
        reservation.setProperties(PropertiesUtils.copyProperties(reservation.getProperties(),
            confirmation.getProperties(), propertiesPrefixs));

        // The id assigned during initialize is written onto the reservation before commit, so the
        // commit phase works with that id rather than any id the caller supplied.
        reservation.setReservationId(confirmation.getReservationId());

        return confirmationProcessor.commit(reservation, contract);
    }


    public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
        ReservationConfirmation confirmation = modificationProcessor.initialize(reservation,
            contract);

        // Unlike booking, the reservation id is not copied back from the confirmation here; the
        // caller's id is kept as is.
        reservation.setProperties(PropertiesUtils.copyProperties(reservation.getProperties(),
            confirmation.getProperties(), propertiesPrefixs));

        return modificationProcessor.commit(reservation, contract);
    }

    public CancelConfirmation cancelReservation(String reservationId, Contract contract) {
        // There is no initialize step and no property merge for cancellation.
        return cancellationProcessor.cancel(reservationId, contract);
    }

    public void setConfirmationProcessor(ConfirmationProcessor confirmationProcessor) {
        this.confirmationProcessor = confirmationProcessor;
    }


    public void setModificationProcessor(ModificationProcessor modificationProcessor) {
        this.modificationProcessor = modificationProcessor;
    }


    public void setCancellationProcessor(CancellationProcessor cancellationProcessor) {
        this.cancellationProcessor = cancellationProcessor;
    }

    public void setPropertiesPrefixs(String[] propertiesPrefixs) {
        this.propertiesPrefixs = propertiesPrefixs;
    }

}
