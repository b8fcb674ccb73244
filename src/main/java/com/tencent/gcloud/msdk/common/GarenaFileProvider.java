/*
 * Subclasses FileProvider without adding or overriding any behavior.
 */
package com.tencent.gcloud.msdk.common;

import android.support.v4.content.FileProvider;

public class GarenaFileProvider extends FileProvider {
}
