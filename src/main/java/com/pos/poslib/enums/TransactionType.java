package com.pos.poslib.enums;

/**
 * Transaction types sent in a device discovery request.
 */
public enum TransactionType {
    UDP_DISCOVERY(1);

    public final int value;

    TransactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
