/*
 * Guards a numbered operation so each sequence number can be claimed at most once: tryAcquire
 * claims the current number, and advanceAndClear releases the claim and moves on, so older numbers
 * can no longer be claimed.
 */
package com.fensaren.module_checkout.payment;

public final class SequenceGate {
    public long sequence;
    public boolean pending;

    // Claims the given sequence once; fails if the sequence moved on or is already claimed.
    public final synchronized boolean tryAcquire(long expectedSequence) {
        if (expectedSequence != this.sequence || this.pending) {
            return false;
        }
        this.pending = true;
        return true;
    }

    public final long getSequence() {
        return this.sequence;
    }

    /**
     * Moves to a new number that is already claimed, so tryAcquire fails until advanceAndClear
     * runs.
     */
    public final synchronized void markPending() {
        this.sequence++;
        this.pending = true;
    }

    /**
     * Example: sequence 4 and pending returns 5 with pending false, so tryAcquire(4) then fails
     * and tryAcquire(5) succeeds.
     */
    public final synchronized long advanceAndClear() {
        this.pending = false;
        long next = this.sequence + 1;
        this.sequence = next;
        return next;
    }
}
