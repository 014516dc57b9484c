package com.lenovo.leos.cloud.lcp.file.entity;

import java.io.Serializable;

/**
 * Marker of the descriptive data that travels with an uploaded entity (the app server keeps it
 * beside the stored object).
 */
public interface MetaInfo extends Serializable {
}
