package com.dortedex.acc.device.producttype;

/**
 * The kind of device, from its Brand.ProdType parameter.
 */
public enum ProductType {
    UNSUPPORTED,
    CAMERA,
    VIDEO_ENCODER,
    DOOR_STATION,
    INTERCOM,
    UNKNOWN
}
