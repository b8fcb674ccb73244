// Stand-in for the GPM SDK's cloud-control strategy: only named by GPMNativeHelper's native signature.
package com.tencent.gcloud.gpm.cloudcontrol;

public class APMCCStrategy {
}
