package org.solsavia.components.sms;

/**
 * This class for managed send sms task message batch
 * 
 * This corresponds a sent message batch all contents
 * 
 */
class SmsDataBatch {
    /**
     * Batch id that send-result broadcasts are matched against; the lookup helpers skip an empty
     * id, so a batch with no id is never tracked.
     */
    private String dataBatch;
    /** the total of all message batch size */
    private int smsSize;
    /** send message to arrive for a large number */
    private int currentSize = 0;
    /** successful sending number */
    private int successCount = 0;

    /**
     * Only ever set to true; nothing in this class resets it.
     */
    private boolean hasNotify = false;

    public String getDataBatch() {
        return dataBatch;
    }

    public void setDataBatch(String dataBatch) {
        this.dataBatch = dataBatch;
    }

    public int getSmsSize() {
        return smsSize;
    }

    public void setSmsSize(int smsSize) {
        this.smsSize = smsSize;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    /**
     * Called once per send result for this batch, whether it succeeded or not; success is counted
     * separately.
     */
    public void increaseCurrentSize() {
        currentSize++;
    }

    public void increaseSuccessCount() {
        successCount++;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public boolean isHasNotify() {
        return hasNotify;
    }

    public void setHasNotify(boolean hasNotify) {
        this.hasNotify = hasNotify;
    }
}
