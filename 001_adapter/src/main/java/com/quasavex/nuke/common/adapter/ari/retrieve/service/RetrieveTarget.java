/*
 * Describes an immutable value for a retrieve source that can serve as a map key or set element.
 * Equality and hash code cover supplier code, address and retrieve type, each of which may be
 * null.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;

/**
 * Where changes are retrieved from: a supplier's ARI address (and which API it speaks).
 */
public class RetrieveTarget implements Cloneable {

    private final String supplierCode;

    private final String address;

    private final RetrieveType retrieveType;

    /**
     * Leaves the retrieve type null; such a target is not equal to one with the same supplier and
     * address but with a type set.
     */
    public RetrieveTarget(String supplierCode, String address) {
        this(supplierCode, address, null);
    }

    public RetrieveTarget(String supplierCode, String address, RetrieveType retrieveType) {
        this.supplierCode = supplierCode;
        this.address = address;
        this.retrieveType = retrieveType;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public String getAddress() {
        return address;
    }

    public RetrieveType getRetrieveType() {
        return retrieveType;
    }

    /**
     * Builds a new instance from the same field values instead of calling super.clone, which fits
     * because every field is final and set only by the constructor.
     */
    @Override
    public RetrieveTarget clone() {
        return new RetrieveTarget(supplierCode, address, retrieveType);
    }

    /**
     * Combines the same three fields that equals compares, with null counted as 0, so equal
     * targets always give equal hash codes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((retrieveType == null) ? 0 : retrieveType.hashCode());
        result = prime * result + ((supplierCode == null) ? 0 : supplierCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass is never equal to a plain
        // RetrieveTarget even with the same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RetrieveTarget other = (RetrieveTarget) obj;
        if (address == null) {
            if (other.address != null) {
                return false;
            }
        } else if (!address.equals(other.address)) {
            return false;
        }
        // Identity comparison is enough here because the type is an enum, whose constants are
        // singletons; it also treats two nulls as equal.
        if (retrieveType != other.retrieveType) {
            return false;
        }
        if (supplierCode == null) {
            if (other.supplierCode != null) {
                return false;
            }
        } else if (!supplierCode.equals(other.supplierCode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "RetrieveTarget [supplierCode=" + supplierCode + ", address=" + address + ", retrieveType=" + retrieveType + "]";
    }
}
