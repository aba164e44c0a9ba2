/*
 * Remote calls that fetch ARI changes from a service at a caller-given address under a contract. A
 * call can cover a list of criteria and return a list of changes. It can also cover one criterion
 * and return either an availability update or a daily update.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

import java.util.List;

public interface IRetrieveProxy
{

	List<ARIChange> getChanges(String address, List<RetrieveChangeCriteria> criterias, Contract contract);

	AvailabilityUpdate getAvailabilityChange(String address, RetrieveChangeCriteria criteria, Contract contract);

	DailyUpdate getDailyChange(String address, RetrieveChangeCriteria criteria, Contract contract);

}
