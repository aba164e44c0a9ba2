/* Stand-in for the nuke ARI retrieve server, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

/** The services that answer the ARI retrieve API. */
public class ARIRetrieveServiceCenter {

    private ContextAwareRetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService;
    private ContextAwareRetrieveDailyUpdateService retrieveDailyUpdateService;

    public ContextAwareRetrieveAvailabilityUpdateService getRetrieveAvailabilityUpdateService() {
        return retrieveAvailabilityUpdateService;
    }

    public void setRetrieveAvailabilityUpdateService(ContextAwareRetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }

    public ContextAwareRetrieveDailyUpdateService getRetrieveDailyUpdateService() {
        return retrieveDailyUpdateService;
    }

    public void setRetrieveDailyUpdateService(ContextAwareRetrieveDailyUpdateService retrieveDailyUpdateService) {
        this.retrieveDailyUpdateService = retrieveDailyUpdateService;
    }
}
