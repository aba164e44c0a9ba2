/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

/** Carried as a type only: nothing in nuke-common builds or reads its content. */
public class InventoryUpdate {
}
