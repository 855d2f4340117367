package com.taldadex.hamro.services.fcm.dto;

import lombok.Data;

/**
 * The fields of one push that NotificationUtils turns into a system notification.
 */
@Data
public class NotificationDto {

    private String title;

    private String message;

    private String image;

    private String action;

    private String tag;

    private String actionDestination;

}
