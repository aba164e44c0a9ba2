/*
 * Fetches ARI changes for a supplier from a remote retrieve endpoint, in one of two wire models.
 * retrieveChanges times the call and picks the older model only for OldAvailability targets. That
 * path converts each criteria to the older model, calls the older proxy and converts the changes
 * back. Every other type sends the criteria as they are, with a converted contract. A new proxy is
 * built for each call from the target's address and the injected clients, and the contract carries
 * the configured channel code with the target's supplier code.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.common.adapter.ari.RetrieveAvailabilityChangeServiceProxy;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.nuke.common.ws.client.ObjectClient;
import com.quasavex.nuke.common.ws.client.WebServiceClient;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.ari.ServiceClient;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.ARIWebserviceClient;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.support.ARIUtils;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@TraceWatch
public class RetrieveService implements IRetrieveService {

    private ObjectClient objectClient;

    private ServiceClient serviceClient;

    /**
     * Sent in every contract; it stays null until setChannelCode is called.
     */
    private String channelCode;

    /**
     * Default clients. The setters replace them, and since proxies are built per call, a
     * replacement takes effect on the next retrieval.
     */
    public RetrieveService() {
        this.objectClient = new WebServiceClient();
        this.serviceClient = new ARIWebserviceClient();
    }

    @Override
    public List<ARIChange> retrieveChanges(final RetrieveTarget retrieveTarget,
            final Collection<RetrieveChangeCriteria> criterias) {
        // The timing entry is named after the upper-cased supplier code followed by APT.
        return PerfTracer.get().duration("req",
                retrieveTarget.getSupplierCode().toUpperCase() + "APT", new Callable<List<ARIChange>>() {

                    @Override
                    public List<ARIChange> call() throws Exception {
                        if (RetrieveType.OldAvailability == retrieveTarget.getRetrieveType()) {
                            return doRetrieveOldChanges(retrieveTarget, criterias);
                        }

                        return doRetrieveNewChanges(retrieveTarget, criterias);
                    }
                });
    }

    protected List<ARIChange> doRetrieveNewChanges(RetrieveTarget retrieveTarget,
            Collection<RetrieveChangeCriteria> criterias) {
        return createNewRetrieveAvailaiblityProxy(retrieveTarget.getAddress(), retrieveTarget.getSupplierCode())
                .getChanges(Lists.newArrayList(criterias),
                        ARIUtils.toNewContract(buildContract(retrieveTarget.getSupplierCode())));
    }

    protected List<ARIChange> doRetrieveOldChanges(RetrieveTarget retrieveTarget,
            Collection<RetrieveChangeCriteria> criterias) {
        List<com.quasavex.dswitch.ari.model.RetrieveChangeCriteria> oldCriterias = Lists.newArrayList();
        for (RetrieveChangeCriteria criteria : criterias) {
            oldCriterias.add(ARIUtils.toOldCriteria(criteria));
        }

        List<com.quasavex.dswitch.ari.model.ARIChange> oldChanges = createOldRetrieveProxy(retrieveTarget.getAddress(),
                retrieveTarget.getSupplierCode()).getChanges(oldCriterias,
                buildContract(retrieveTarget.getSupplierCode()));
        // A null or empty reply yields a new empty list rather than null.
        if (CollectionUtils.isEmpty(oldChanges)) {
            return Lists.newArrayList();
        }

        List<ARIChange> changes = Lists.newArrayList();
        for (com.quasavex.dswitch.ari.model.ARIChange change : oldChanges) {
            changes.add(ARIUtils.toNewARIChange(change));
        }
        return changes;
    }

    protected RetrieveAvailabilityChangeServiceProxy createOldRetrieveProxy(String url, String supplierCode) {
        RetrieveAvailabilityChangeServiceProxy proxy = new RetrieveAvailabilityChangeServiceProxy();
        proxy.setObjectClient(this.objectClient);
        // The wrapper is named retrieve. followed by the upper-cased supplier code.
        proxy.setUrlWrapper(new URLWrapper(url, "retrieve." + StringUtils.upperCase(supplierCode)));
        return proxy;
    }

    protected com.quasavex.nuke.ari.client.RetrieveAvailabilityChangeServiceProxy createNewRetrieveAvailaiblityProxy(
            String url, String supplierCode) {
        com.quasavex.nuke.ari.client.RetrieveAvailabilityChangeServiceProxy proxy = new com.quasavex.nuke.ari.client.RetrieveAvailabilityChangeServiceProxy();
        proxy.setServiceClient(serviceClient);
        proxy.setUrl(url);
        return proxy;
    }

    /**
     * Both paths use the same contract; the newer path converts it through ARIUtils before
     * sending.
     */
    protected Contract buildContract(String supplierCode) {
        return new Contract(this.channelCode, supplierCode);
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setObjectClient(ObjectClient objectClient) {
        this.objectClient = objectClient;
    }

    public void setServiceClient(ServiceClient serviceClient) {
        this.serviceClient = serviceClient;
    }

}
