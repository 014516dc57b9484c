/*
 * String keys for file-protocol items: data id and value, device id and model, time, size,
 * attachment and data.
 */
package com.lenovo.leos.cloud.lcp.file.impl;

public interface FileProtocol {

    String ITEM_DATA_ID = "data_id";
    String ITEM_DATA_VALUE = "data_value";
    
    String ITEM_DEVICE_ID = "device_id";
    String ITEM_DEVICE_MODEL = "device_model";

    String ITEM_TIME = "time";
    String ITEM_SIZE = "size";
    
    String ITEM_ATTACHMENT = "attachment";
    String ITEM_DATA = "data";
}
