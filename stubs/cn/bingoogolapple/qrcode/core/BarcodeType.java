// Stand-in for BGA QRCode's cn.bingoogolapple.qrcode.core.BarcodeType (not on Maven Central).
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ONLY_QR_CODE
}
