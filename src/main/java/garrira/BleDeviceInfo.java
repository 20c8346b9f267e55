/*
 * A plain holder of five device-description strings. The fields are public, and the getters and
 * setters only read and write them, with no checks.
 */
package garrira;

/**
 * 设备信息
 */

public class BleDeviceInfo {

    /**
     * All five fields are null until set, and they are free-form strings with no format enforced
     * here.
     */
    public String manufacturerId;// 厂商id
    public String productId;// 产品ID
    public String zone;    // 地区
    public String productBatch; // 生产批次
    /**
     * Kept as a String, so no date parsing or validation happens in this class.
     */
    public String productDate;   // 生产日期

    public String getManufacturerId() {
        return manufacturerId;
    }

    public String getProductBatch() {
        return productBatch;
    }

    public String getProductDate() {
        return productDate;
    }

    public String getProductId() {
        return productId;
    }

    public String getZone() {
        return zone;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public void setProductBatch(String productBatch) {
        this.productBatch = productBatch;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
