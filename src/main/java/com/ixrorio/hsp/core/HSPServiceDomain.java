package com.ixrorio.hsp.core;

import com.ixrorio.hsp.util.AndroidManifestUtil;

public class HSPServiceDomain {

    public static class HSPServiceDomainPermission {

        /**
         * Whether failures are also reported to BI; false when the setting is absent.
         */
        public static boolean sendNeloBi() {
            return Boolean.parseBoolean(AndroidManifestUtil.getMetaData("hsp.sendNeloBi"));
        }
    }
}
