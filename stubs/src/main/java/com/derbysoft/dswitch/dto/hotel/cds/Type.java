/* Stand-in for the DerbySoft DSwitch Storage API's change request Type, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

public enum Type {
    Delta
}
