/* Stand-in for the DerbySoft DSwitch Storage API's InventoryChangeRS, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

public class InventoryChangeRS {
}
