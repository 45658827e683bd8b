/*
 * Maps Android permission names to the string resources that name their group, for showing in
 * dialogs. transformText walks the requested list and asks getGroupName for each permission's
 * resource name. It resolves that name through ResourceIds and the context, and keeps each
 * resulting text once, in first-seen order.
 */
package com.q1.sdk.permission;

import android.content.Context;

import com.q1.sdk.internal.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限组与可读名称
 */
public final class Permission {
    /**
     * Fixed member lists. Each permission sits in only one list, so the order of checks in
     * getGroupName never changes the answer.
     */
    private static final List<String> CALENDAR = Arrays.asList(
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR");

    private static final List<String> CAMERA = Arrays.asList(
            "android.permission.CAMERA");

    private static final List<String> CONTACTS = Arrays.asList(
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS");

    /**
     * Background location shares the location text with fine and coarse location.
     */
    private static final List<String> LOCATION = Arrays.asList(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION");

    private static final List<String> MICROPHONE = Arrays.asList(
            "android.permission.RECORD_AUDIO");

    private static final List<String> PHONE = Arrays.asList(
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_PHONE_NUMBERS",
            "android.permission.CALL_PHONE",
            "android.permission.ANSWER_PHONE_CALLS",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS");

    private static final List<String> SENSORS = Arrays.asList(
            "android.permission.BODY_SENSORS");

    private static final List<String> SMS = Arrays.asList(
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS");

    private static final List<String> STORAGE = Arrays.asList(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE");

    private Permission() {
    }

    /**
     * 权限转为可读名称，同组的只列一次
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> textList = new ArrayList<>();
        for (String permission : permissions) {
            String name = getGroupName(permission);
            // Permissions outside all lists have no name and are left out, so the result may be
            // shorter than the input, or empty.
            if (name == null) {
                continue;
            }
            // The resource name becomes an id and is read in the context's current language.
            String text = context.getString(ResourceIds.getStringId(name));
            // Deduplicated by the shown text. READ_CONTACTS and GET_ACCOUNTS both give the
            // accounts text and appear once, and [CAMERA, READ_CALENDAR, WRITE_CALENDAR] gives two
            // lines.
            if (!textList.contains(text)) {
                textList.add(text);
            }
        }
        return textList;
    }

    /**
     * Returns a string resource name, not the text; null means the permission is in no listed
     * group.
     */
    private static String getGroupName(String permission) {
        if (CALENDAR.contains(permission)) {
            return "q1_permission_hint_calendar";
        } else if (CAMERA.contains(permission)) {
            return "q1_permission_hint_camera";
        } else if (CONTACTS.contains(permission)) {
            return "q1_permission_hint_accounts";
        } else if (LOCATION.contains(permission)) {
            return "q1_permission_hint_location";
        } else if (MICROPHONE.contains(permission)) {
            return "q1_permission_hint_audio";
        } else if (PHONE.contains(permission)) {
            return "q1_permission_hint_phone";
        } else if (SENSORS.contains(permission)) {
            return "q1_permission_hint_sensors";
        } else if (SMS.contains(permission)) {
            return "q1_permission_hint_sms";
        } else if (STORAGE.contains(permission)) {
            return "q1_permission_hint_storage";
        }
        return null;
    }
}
