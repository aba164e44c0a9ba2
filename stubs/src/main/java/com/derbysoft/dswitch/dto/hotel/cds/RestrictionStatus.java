/* Stand-in for the DerbySoft DSwitch Storage API's RestrictionStatus, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

public enum RestrictionStatus {
    Open, Close
}
