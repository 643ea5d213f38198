/*
 * Holds integer identifiers of string resources for this package: action bar, menu and search
 * labels, service-availability prompts, notification texts and relative-time formats. Each is
 * passed to Android's Resources or Context to fetch the localized text.
 */
package com.evvinex.caredroid.ktx;

public final class R$string {
    /**
     * Accessibility descriptions and labels for the action bar, action mode and activity chooser.
     */
    public static final int abc_action_bar_home_description = 2131886082;
    public static final int abc_action_bar_up_description = 2131886083;
    public static final int abc_action_menu_overflow_description = 2131886084;
    public static final int abc_action_mode_done = 2131886085;
    public static final int abc_activity_chooser_view_see_all = 2131886086;
    public static final int abc_activitychooserview_choose_application = 2131886087;
    public static final int abc_capital_off = 2131886088;
    public static final int abc_capital_on = 2131886089;
    /**
     * Per-modifier labels used when showing a menu item's keyboard shortcut, along with a prefix
     * label.
     */
    public static final int abc_menu_alt_shortcut_label = 2131886090;
    public static final int abc_menu_ctrl_shortcut_label = 2131886091;
    public static final int abc_menu_delete_shortcut_label = 2131886092;
    public static final int abc_menu_enter_shortcut_label = 2131886093;
    public static final int abc_menu_function_shortcut_label = 2131886094;
    public static final int abc_menu_meta_shortcut_label = 2131886095;
    public static final int abc_menu_shift_shortcut_label = 2131886096;
    public static final int abc_menu_space_shortcut_label = 2131886097;
    public static final int abc_menu_sym_shortcut_label = 2131886098;
    public static final int abc_prepend_shortcut_label = 2131886099;
    /**
     * Hint and content descriptions for the search view's clear, query, search, submit and voice
     * controls.
     */
    public static final int abc_search_hint = 2131886100;
    public static final int abc_searchview_description_clear = 2131886101;
    public static final int abc_searchview_description_query = 2131886102;
    public static final int abc_searchview_description_search = 2131886103;
    public static final int abc_searchview_description_submit = 2131886104;
    public static final int abc_searchview_description_voice = 2131886105;
    /**
     * Labels for sharing with another application.
     */
    public static final int abc_shareactionprovider_share_with = 2131886106;
    public static final int abc_shareactionprovider_share_with_application = 2131886107;
    public static final int abc_toolbar_collapse_description = 2131886108;
    /**
     * Texts for the com_mixpanel_android notification interface: close, done and an image
     * description.
     */
    public static final int com_mixpanel_android_close = 2131886439;
    public static final int com_mixpanel_android_done = 2131886440;
    public static final int com_mixpanel_android_notification_image = 2131886441;
    /**
     * Titles, body texts and button labels shown when Google Play services must be enabled,
     * installed or updated, plus its notification channel name and ticker.
     */
    public static final int common_google_play_services_enable_button = 2131886446;
    public static final int common_google_play_services_enable_text = 2131886447;
    public static final int common_google_play_services_enable_title = 2131886448;
    public static final int common_google_play_services_install_button = 2131886449;
    public static final int common_google_play_services_install_text = 2131886450;
    public static final int common_google_play_services_install_title = 2131886451;
    public static final int common_google_play_services_notification_channel_name = 2131886452;
    public static final int common_google_play_services_notification_ticker = 2131886453;
    public static final int common_google_play_services_unknown_issue = 2131886454;
    public static final int common_google_play_services_unsupported_text = 2131886455;
    public static final int common_google_play_services_update_button = 2131886456;
    public static final int common_google_play_services_update_text = 2131886457;
    public static final int common_google_play_services_update_title = 2131886458;
    public static final int common_google_play_services_updating_text = 2131886459;
    public static final int common_google_play_services_wear_update_text = 2131886460;
    public static final int common_open_on_phone = 2131886461;
    public static final int common_signin_button_text = 2131886462;
    public static final int common_signin_button_text_long = 2131886463;
    public static final int duration_backward = 2131886577;
    public static final int duration_forward = 2131886578;
    /**
     * Like the duration plurals, these three get their values in the static initializer. They are
     * therefore read from the field at run time and cannot be used where Java demands a constant
     * expression, such as a case label.
     */
    public static final int duration_instant;
    public static final int duration_today;
    public static final int duration_yesterday;
    /**
     * Label for the fallback notification channel.
     */
    public static final int fcm_fallback_notification_channel_label = 2131886630;
    /**
     * Format and preposition strings for combining dates, times and relative times.
     */
    public static final int joda_time_android_date_time = 2131886714;
    public static final int joda_time_android_preposition_for_date = 2131886715;
    public static final int joda_time_android_preposition_for_time = 2131886716;
    public static final int joda_time_android_relative_time = 2131886717;
    public static final int search_menu_title = 2131888131;
    /**
     * Text shown when a status bar notification count overflows.
     */
    public static final int status_bar_notification_info_overflow = 2131888194;

    static {
        duration_instant = 2131886579;
        duration_today = 2131886580;
        duration_yesterday = 2131886581;
    }
}
