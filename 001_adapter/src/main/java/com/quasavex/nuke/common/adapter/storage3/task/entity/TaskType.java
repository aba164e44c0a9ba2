/*
 * Task categories: Rate, Inventory, Restriction, and All.
 */
package com.quasavex.nuke.common.adapter.storage3.task.entity;

public enum TaskType {
	Rate, Inventory, Restriction, All
}
