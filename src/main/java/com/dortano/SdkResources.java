/*
 * Gathers string resource ids under plain constant names so SDK code can look up localized text
 * through MultiCriteriaSdk.getString. Each constant copies the id held by the field of the same
 * name in R.string. ApiClient reads some of these ids when it builds upload values and the
 * authentication success message. Nothing here is computed; the values are fixed when the nested
 * class is initialized.
 */
package com.dortano;

/**
 * String resource ids used by the SDK.
 */

public final class SdkResources {
    /**
     * Holds only static int ids, one per string resource, each named exactly as the resource field
     * it copies.
     */
    public static final class StringIds{
        public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        public static final int abc_capital_off = R.string.abc_capital_off;
        public static final int abc_capital_on = R.string.abc_capital_on;
        public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
        public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
        public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
        public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
        public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
        public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
        public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
        public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
        public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
        public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
        public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
        public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
        public static final int abc_search_hint = R.string.abc_search_hint;
        public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        public static final int app_name = R.string.app_name;
        public static final int appbar_scrolling_view_behavior = R.string.appbar_scrolling_view_behavior;
        public static final int bottom_sheet_behavior = R.string.bottom_sheet_behavior;
        public static final int character_counter_pattern = R.string.character_counter_pattern;
        public static final int network_or_server_error = R.string.network_or_server_error;
        public static final int password_toggle_content_description = R.string.password_toggle_content_description;
        public static final int path_password_eye = R.string.path_password_eye;
        public static final int path_password_eye_mask_strike_through = R.string.path_password_eye_mask_strike_through;
        public static final int path_password_eye_mask_visible = R.string.path_password_eye_mask_visible;
        public static final int path_password_strike_through = R.string.path_password_strike_through;
        public static final int print_fail = R.string.print_fail;
        public static final int print_success = R.string.print_success;
        public static final int search_menu_title = R.string.search_menu_title;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        /**
         * Sent as the ucr value when an ACR reading sets its ucr low flag, in place of any numeric
         * value.
         */
        public static final int urinary_filter_low = R.string.urinary_filter_low;
        /**
         * ApiClient compares a sample's type description against this text to decide whether an
         * Eaka reading is blood sugar, so that decision follows the wording of the current locale.
         */
        public static final int blood_sugar = R.string.blood_sugar;
        /**
         * Text sent in place of a number above the accepted range, used both for glucose and for
         * the ua reading.
         */
        public static final int blood_sugar_H = R.string.blood_sugar_H;
        /**
         * Text sent in place of a number below the accepted range, used both for glucose and for
         * the ua reading.
         */
        public static final int blood_sugar_L = R.string.blood_sugar_L;
        /**
         * Sent as the malb value when an ACR reading sets its malb low flag, in place of any
         * numeric value.
         */
        public static final int micro_filter_low = R.string.micro_filter_low;
        /**
         * Message passed with status code 10000 to the authentication listener after the returned
         * token is saved.
         */
        public static final int SDK_AUTHENTICATION_SUCCESS = R.string.SDK_AUTHENTICATION_SUCCESS;
    }
}
