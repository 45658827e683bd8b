/*
 * Static registry that maps each SDK type to a Unity object and handler method. registerUnity
 * fills it and send reads it, delivering "id#payload" through UnityPlayer.UnitySendMessage.
 */
package com.q1.lyqx;

import com.unity3d.player.UnityPlayer;

public class UnityMessageSender {
    private static class UnityInfo {
        public String unityObjName;
        public String unityHandlerName;

        public UnityInfo(String unityObjName, String unityHandlerName) {
            this.unityObjName = unityObjName;
            this.unityHandlerName = unityHandlerName;
        }
    }

    /**
     * Sized by SDK_TYPE_MAX, so valid indexes run from 0 to 3; registering a type again replaces
     * its entry.
     */
    private static UnityInfo[] unityInfos = new UnityInfo[UnityMessage.SDK_TYPE_MAX];

    public static boolean registerUnity(int sdkType, String unityObjName, String unityHandlerName) {
        if (sdkType < UnityMessage.SDK_TYPE_MIN || sdkType >= UnityMessage.SDK_TYPE_MAX) {
            return false;
        }

        unityInfos[sdkType] = new UnityInfo(unityObjName, unityHandlerName);

        return true;
    }

    public static boolean send(int sdkType, String unityMessageId, String unityMessageString) {
        if (sdkType < UnityMessage.SDK_TYPE_MIN || sdkType >= UnityMessage.SDK_TYPE_MAX) {
            return false;
        }

        // Assumes registerUnity already ran for this type. For example, send(2, "Q1_PayInfo", "1")
        // calls UnitySendMessage with the registered Q1 object, its handler and "Q1_PayInfo#1".
        UnityInfo info = unityInfos[sdkType];
        UnityPlayer.UnitySendMessage(info.unityObjName, info.unityHandlerName, unityMessageId + "#" + unityMessageString);

        return true;
    }
}
