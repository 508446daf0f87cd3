package com.ixrorio.hsp.auth.lnc;

import com.ixrorio.hsp.util.AndroidManifestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The IdP and login settings of this build, from the manifest.
 */
public class LncInfoManager {

    /**
     * "uc": the UC game id, the client id and the secret. "toast": the channel id.
     */
    public static LncIdpInfo getIdpInfo(String idpName) {
        if ("toast".equals(idpName)) {
            return new LncIdpInfo(AndroidManifestUtil.getMetaData("hsp.toast.channelId"), null, null);
        }
        return new LncIdpInfo(AndroidManifestUtil.getMetaData("hsp." + idpName + ".gameId"),
                AndroidManifestUtil.getMetaData("hsp." + idpName + ".clientId"),
                AndroidManifestUtil.getMetaData("hsp." + idpName + ".secret"));
    }

    public static Map<String, Object> getLoginUrlMap() {
        Map<String, Object> urls = new HashMap<String, Object>();
        urls.put("toastLoginUrl", AndroidManifestUtil.getMetaData("hsp.url.toastLogin"));
        return urls;
    }

    public static String getToastCloudPushAppKey() {
        return AndroidManifestUtil.getMetaData("hsp.push.appKey");
    }
}
