/*
 * Maps string resource names to the integer ids that Android resource lookups take, so code
 * elsewhere can pass, for example, R$string.btn_okay to Context.getString(int) or to any view or
 * dialog method that accepts a string resource id. The class holds only public static final int
 * constants, with no methods and no instances. Each value is a compile-time constant, so javac
 * copies the number into every calling class instead of reading this field at run time. Entries
 * are listed by name, and the ids rise in the same order down the listing, which ties each name to
 * one fixed slot in the packaged resource table.
 */
package com.evvinex.caredroid.auth;

/**
 * Final and holding only static constants, the class is not subclassed and nothing here needs an
 * instance, so callers reach the fields through the class name. An id only has meaning against the
 * resource table it was built with: passing it to Resources.getString against another table finds
 * a different string or throws Resources.NotFoundException.
 */
public final class R$string {

	/**
	 * The abc_ entries rise in steps of one, from 2131886082 here to 2131886108 for
	 * abc_toolbar_collapse_description, so these 27 names form one contiguous block: 2131886108
	 * minus 2131886082 is 26, plus one for the first entry.
	 */
	public static final int abc_action_bar_home_description = 2131886082;

	public static final int abc_action_bar_up_description = 2131886083;

	public static final int abc_action_menu_overflow_description = 2131886084;

	public static final int abc_action_mode_done = 2131886085;

	public static final int abc_activity_chooser_view_see_all = 2131886086;

	public static final int abc_activitychooserview_choose_application = 2131886087;

	public static final int abc_capital_off = 2131886088;

	public static final int abc_capital_on = 2131886089;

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

	public static final int abc_search_hint = 2131886100;

	public static final int abc_searchview_description_clear = 2131886101;

	public static final int abc_searchview_description_query = 2131886102;

	public static final int abc_searchview_description_search = 2131886103;

	public static final int abc_searchview_description_submit = 2131886104;

	public static final int abc_searchview_description_voice = 2131886105;

	public static final int abc_shareactionprovider_share_with = 2131886106;

	public static final int abc_shareactionprovider_share_with_application = 2131886107;

	public static final int abc_toolbar_collapse_description = 2131886108;

	/**
	 * Ids are not contiguous across the class: abc_toolbar_collapse_description is 2131886108 and
	 * app_name is 2131886141, a step of 33, and the next field is two higher at 2131886143. No
	 * code may derive one id by adding an offset to another; always name the constant.
	 */
	public static final int app_name = 2131886141;

	/**
	 * Like every field here, this is a resource id and not the text itself; getting the words
	 * takes a Resources or Context lookup. Comparing two of these ints compares resource slots,
	 * not string contents, so two ids can differ even if their texts match.
	 */
	public static final int appbar_scrolling_view_behavior = 2131886143;

	public static final int bottom_sheet_behavior = 2131886164;

	/**
	 * btn_cancel, btn_okay and btn_submit hold 2131886168, 2131886169 and 2131886170, so names
	 * that follow one another here can also take neighbouring values.
	 */
	public static final int btn_cancel = 2131886168;

	public static final int btn_okay = 2131886169;

	public static final int btn_submit = 2131886170;

	/**
	 * btn_submit is 2131886170 and character_counter_content_description is 2131886420, a step of
	 * 250, so the distance between two ids says nothing about how close their names are.
	 */
	public static final int character_counter_content_description = 2131886420;

	public static final int character_counter_overflowed_content_description = 2131886421;

	public static final int character_counter_pattern = 2131886422;

	public static final int chip_text = 2131886423;

	public static final int clear = 2131886429;

	public static final int clear_text_end_icon_content_description = 2131886430;

	/**
	 * Field names equal the resource names, so code that looks a string up by name with
	 * Resources.getIdentifier gets the same id as code reading the constant, provided the spelling
	 * matches exactly.
	 */
	public static final int com_mixpanel_android_close = 2131886439;

	public static final int com_mixpanel_android_done = 2131886440;

	public static final int com_mixpanel_android_notification_image = 2131886441;

	/**
	 * The 15 common_google_play_services_ entries run from 2131886446 to 2131886460 with no gap,
	 * and common_open_on_phone follows at 2131886461.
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

	/**
	 * Because values are inlined into callers at compile time, a change to a number here reaches a
	 * caller only once that caller is recompiled; a caller built earlier keeps the old number and
	 * may load some other string.
	 */
	public static final int component_app_toolbar_edit_title = 2131886465;

	public static final int component_app_toolbar_menu_cam = 2131886466;

	public static final int component_app_toolbar_menu_done = 2131886467;

	public static final int component_app_toolbar_menu_exit = 2131886468;

	public static final int component_app_toolbar_menu_save = 2131886469;

	/**
	 * digits_numbers_letters at 2131886568 and digits_phone at 2131886569 are plain ids like any
	 * other here; what their texts contain is set by the resource files, not by this class.
	 */
	public static final int digits_numbers_letters = 2131886568;

	public static final int digits_phone = 2131886569;

	/**
	 * The five duration_ ids run one apart, from 2131886577 to 2131886581.
	 */
	public static final int duration_backward = 2131886577;

	public static final int duration_forward = 2131886578;

	public static final int duration_instant = 2131886579;

	public static final int duration_today = 2131886580;

	public static final int duration_yesterday = 2131886581;

	/**
	 * The error_ entries do not form one run: error_birthdate_invalid is 2131886584 and
	 * error_check_internet is 2131886585, but error_email_address_not_valid is 2131886588, so
	 * sharing a prefix does not mean the ids step by one either.
	 */
	public static final int error_birthdate_invalid = 2131886584;

	public static final int error_check_internet = 2131886585;

	public static final int error_email_address_not_valid = 2131886588;

	public static final int error_field_email_invalid = 2131886589;

	public static final int error_field_must_not_be_empty = 2131886590;

	public static final int error_field_password_contains_spaces = 2131886591;

	public static final int error_field_password_too_short = 2131886592;

	public static final int error_field_required = 2131886593;

	public static final int error_icon_content_description = 2131886594;

	public static final int error_no_internet = 2131886596;

	public static final int error_only_numeric_digits_allowed = 2131886597;

	public static final int error_only_standard_letters_are_allowed = 2131886598;

	public static final int error_password_not_valid = 2131886599;

	public static final int error_phone_not_valid = 2131886600;

	public static final int error_something_went_wrong = 2131886602;

	public static final int error_something_went_wrong_sign_in_again = 2131886603;

	public static final int error_this_field_cannot_contain_special_character = 2131886604;

	public static final int error_unknown_file_type = 2131886605;

	public static final int exposed_dropdown_menu_content_description = 2131886623;

	public static final int fab_transformation_scrim_behavior = 2131886624;

	public static final int fab_transformation_sheet_behavior = 2131886625;

	public static final int fcm_fallback_notification_channel_label = 2131886630;

	public static final int hide_bottom_view_on_scroll_behavior = 2131886667;

	public static final int icon_content_description = 2131886669;

	public static final int item_view_role_description = 2131886713;

	/**
	 * The four joda_time_android_ ids run one apart, 2131886714 to 2131886717.
	 */
	public static final int joda_time_android_date_time = 2131886714;

	public static final int joda_time_android_preposition_for_date = 2131886715;

	public static final int joda_time_android_preposition_for_time = 2131886716;

	public static final int joda_time_android_relative_time = 2131886717;

	/**
	 * The module_auth_ block is the longest contiguous run here: from 2131886902 on this line to
	 * module_auth_welcome_headline at 2131886987, each next name adds one, so 2131886987 minus
	 * 2131886902 is 85, plus one gives 86 ids, matching the 86 fields in the block.
	 */
	public static final int module_auth_appbar_title_evvinex_confirm_account = 2131886902;

	public static final int module_auth_appbar_title_migrate_welcome = 2131886903;

	public static final int module_auth_appbar_title_register_success = 2131886904;

	public static final int module_auth_appbar_title_walmart_auth_success = 2131886905;

	public static final int module_auth_appbar_title_walmart_create_account = 2131886906;

	public static final int module_auth_appbar_title_walmart_login = 2131886907;

	public static final int module_auth_appbar_title_welcome = 2131886908;

	public static final int module_auth_caption_tos = 2131886909;

	public static final int module_auth_evvinex_btn_auth_with_walmart = 2131886910;

	public static final int module_auth_evvinex_btn_sign_in_to_cz = 2131886911;

	public static final int module_auth_evvinex_ime_action_sign_in_hint = 2131886912;

	public static final int module_auth_evvinex_login_subtitle = 2131886913;

	public static final int module_auth_evvinex_login_title = 2131886914;

	public static final int module_auth_evvinex_no_data_to_import = 2131886915;

	public static final int module_auth_evvinex_provide_password_btn_continue = 2131886916;

	public static final int module_auth_evvinex_provide_password_title = 2131886917;

	public static final int module_auth_cz_token_validation_error = 2131886918;

	public static final int module_auth_error_cant_check_for_matching_evvinex_account = 2131886919;

	public static final int module_auth_error_evvinex_token_invalid = 2131886920;

	public static final int module_auth_error_failed_existing_evvinex_account_check = 2131886921;

	public static final int module_auth_error_failed_register = 2131886922;

	public static final int module_auth_error_registration_evvinex_creds_invalid = 2131886923;

	public static final int module_auth_error_registration_walmart_creds_invalid = 2131886924;

	/**
	 * The capital U in module_auth_errors_single_use_token_Unknown is part of the name, and Java
	 * field names are case-sensitive, so callers must spell it exactly this way. It sits before
	 * the _expired entry because uppercase letters sort ahead of lowercase ones, and its id
	 * 2131886925 is one below the 2131886926 of module_auth_errors_single_use_token_expired.
	 */
	public static final int module_auth_errors_single_use_token_Unknown = 2131886925;

	public static final int module_auth_errors_single_use_token_expired = 2131886926;

	public static final int module_auth_errors_single_use_token_invalid_token = 2131886927;

	public static final int module_auth_field_email_hint = 2131886928;

	public static final int module_auth_field_password_hint = 2131886929;

	public static final int module_auth_forgot_password_confirmation_message = 2131886930;

	public static final int module_auth_forgot_password_confirmation_title = 2131886931;

	public static final int module_auth_forgot_password_error_cant_send = 2131886932;

	public static final int module_auth_forgot_password_error_not_found = 2131886933;

	public static final int module_auth_forgot_password_message = 2131886934;

	public static final int module_auth_forgot_password_title = 2131886935;

	public static final int module_auth_forgot_password_validating_token = 2131886936;

	public static final int module_auth_link_copyright_policy = 2131886937;

	public static final int module_auth_link_create_walmart_account = 2131886938;

	public static final int module_auth_link_forgot_password = 2131886939;

	public static final int module_auth_link_privacy_policy = 2131886940;

	public static final int module_auth_link_terms_of_use = 2131886941;

	public static final int module_auth_login_success = 2131886942;

	public static final int module_auth_migrate_btn_clueless = 2131886943;

	public static final int module_auth_migrate_btn_no_create_account = 2131886944;

	public static final int module_auth_migrate_btn_no_start_fresh = 2131886945;

	public static final int module_auth_migrate_btn_no_use_different_account = 2131886946;

	public static final int module_auth_migrate_btn_use_this_account = 2131886947;

	public static final int module_auth_migrate_btn_yes_import_my_data = 2131886948;

	public static final int module_auth_migrate_btn_yes_sign_in = 2131886949;

	public static final int module_auth_migrate_content_header_matching_evvinex_account = 2131886950;

	public static final int module_auth_migrate_content_subheader_matching_evvinex_account = 2131886951;

	public static final int module_auth_migrate_context_header_do_you_have_walmart = 2131886952;

	public static final int module_auth_migrate_context_matching_walmart_account_body = 2131886953;

	public static final int module_auth_migrate_context_matching_walmart_account_subtitle = 2131886954;

	public static final int module_auth_migrate_context_matching_walmart_account_title = 2131886955;

	public static final int module_auth_migrate_subtitle_unknown_walmart_account = 2131886956;

	public static final int module_auth_migrate_subtitle_welcome = 2131886957;

	public static final int module_auth_migrate_subtitle_welcome_matching_evvinex_account = 2131886958;

	public static final int module_auth_migrate_title_do_you_have_walmart = 2131886959;

	public static final int module_auth_migrate_title_welcome = 2131886960;

	public static final int module_auth_progress_authenticating = 2131886961;

	public static final int module_auth_progress_checking_for_evvinex_account = 2131886962;

	public static final int module_auth_progress_checking_for_existing_evvinex_account_match = 2131886963;

	public static final int module_auth_progress_checking_for_existing_walmart_account_match = 2131886964;

	public static final int module_auth_progress_registering = 2131886965;

	public static final int module_auth_progress_send_forgot_password_link = 2131886966;

	public static final int module_auth_progress_sending_email_link = 2131886967;

	public static final int module_auth_registration_btn_continue = 2131886968;

	public static final int module_auth_registration_subtitle = 2131886969;

	public static final int module_auth_registration_title = 2131886970;

	public static final int module_auth_registration_use_this_email = 2131886971;

	public static final int module_auth_resolution_btn_cancel = 2131886972;

	public static final int module_auth_resolution_btn_retry = 2131886973;

	public static final int module_auth_resolution_message_token_refresh_failed = 2131886974;

	public static final int module_auth_resolution_title_oops = 2131886975;

	public static final int module_auth_terms_and_service = 2131886976;

	public static final int module_auth_user_registration_retry_btn_negative = 2131886977;

	public static final int module_auth_user_registration_retry_btn_positive = 2131886978;

	public static final int module_auth_user_registration_retry_message = 2131886979;

	public static final int module_auth_user_registration_retry_title = 2131886980;

	public static final int module_auth_webview_cookie_missing_dialog_btn_negative = 2131886981;

	public static final int module_auth_webview_cookie_missing_dialog_btn_positive = 2131886982;

	public static final int module_auth_webview_cookie_missing_dialog_message = 2131886983;

	public static final int module_auth_webview_cookie_missing_dialog_title = 2131886984;

	public static final int module_auth_welcome_btn_continue = 2131886985;

	public static final int module_auth_welcome_caption_tos = 2131886986;

	public static final int module_auth_welcome_headline = 2131886987;

	/**
	 * module_unknown_auth_failure is 2131887901, which is 914 above module_auth_welcome_headline
	 * at 2131886987, even though the two names sit side by side in this listing.
	 */
	public static final int module_unknown_auth_failure = 2131887901;

	/**
	 * The four module_webview_error_ ids run one apart, from 2131887937 to 2131887940.
	 */
	public static final int module_webview_error_host_lookup = 2131887937;

	public static final int module_webview_error_ssl = 2131887938;

	public static final int module_webview_error_timeout = 2131887939;

	public static final int module_webview_error_unknown = 2131887940;

	/**
	 * The mtrl_ entries run one apart from 2131887946 here to 2131887981 for
	 * mtrl_slider_range_content_description: 35 steps, plus one for the first entry, gives 36 ids,
	 * matching the 36 mtrl_ fields.
	 */
	public static final int mtrl_badge_numberless_content_description = 2131887946;

	public static final int mtrl_chip_close_icon_content_description = 2131887947;

	public static final int mtrl_exceed_max_badge_number_content_description = 2131887948;

	public static final int mtrl_exceed_max_badge_number_suffix = 2131887949;

	public static final int mtrl_picker_a11y_next_month = 2131887950;

	public static final int mtrl_picker_a11y_prev_month = 2131887951;

	public static final int mtrl_picker_announce_current_selection = 2131887952;

	public static final int mtrl_picker_cancel = 2131887953;

	public static final int mtrl_picker_confirm = 2131887954;

	public static final int mtrl_picker_date_header_selected = 2131887955;

	public static final int mtrl_picker_date_header_title = 2131887956;

	public static final int mtrl_picker_date_header_unselected = 2131887957;

	public static final int mtrl_picker_day_of_week_column_header = 2131887958;

	public static final int mtrl_picker_invalid_format = 2131887959;

	public static final int mtrl_picker_invalid_format_example = 2131887960;

	public static final int mtrl_picker_invalid_format_use = 2131887961;

	public static final int mtrl_picker_invalid_range = 2131887962;

	public static final int mtrl_picker_navigate_to_year_description = 2131887963;

	public static final int mtrl_picker_out_of_range = 2131887964;

	public static final int mtrl_picker_range_header_only_end_selected = 2131887965;

	public static final int mtrl_picker_range_header_only_start_selected = 2131887966;

	public static final int mtrl_picker_range_header_selected = 2131887967;

	public static final int mtrl_picker_range_header_title = 2131887968;

	public static final int mtrl_picker_range_header_unselected = 2131887969;

	public static final int mtrl_picker_save = 2131887970;

	public static final int mtrl_picker_text_input_date_hint = 2131887971;

	public static final int mtrl_picker_text_input_date_range_end_hint = 2131887972;

	public static final int mtrl_picker_text_input_date_range_start_hint = 2131887973;

	public static final int mtrl_picker_text_input_day_abbr = 2131887974;

	public static final int mtrl_picker_text_input_month_abbr = 2131887975;

	public static final int mtrl_picker_text_input_year_abbr = 2131887976;

	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131887977;

	public static final int mtrl_picker_toggle_to_day_selection = 2131887978;

	public static final int mtrl_picker_toggle_to_text_input_mode = 2131887979;

	public static final int mtrl_picker_toggle_to_year_selection = 2131887980;

	public static final int mtrl_slider_range_content_description = 2131887981;

	/**
	 * password_toggle_content_description is 2131888020, and the four path_ entries that follow
	 * take 2131888021 to 2131888024, one apart.
	 */
	public static final int password_toggle_content_description = 2131888020;

	public static final int path_password_eye = 2131888021;

	public static final int path_password_eye_mask_strike_through = 2131888022;

	public static final int path_password_eye_mask_visible = 2131888023;

	public static final int path_password_strike_through = 2131888024;

	public static final int search_menu_title = 2131888131;

	/**
	 * The three server_ ids run 2131888136 to 2131888138, and settings_about_build_version follows
	 * at 2131888139.
	 */
	public static final int server_timeout = 2131888136;

	public static final int server_unavailable_error = 2131888137;

	public static final int server_unknown_server_error = 2131888138;

	/**
	 * The settings_ ids are spread out: 2131888139, then 2131888141 to 2131888143, then
	 * 2131888146, 2131888152, 2131888170 and 2131888189. Here too an id cannot be found by
	 * counting from a neighbour.
	 */
	public static final int settings_about_build_version = 2131888139;

	public static final int settings_about_pharm_non_disc = 2131888141;

	public static final int settings_about_pharm_tos = 2131888142;

	public static final int settings_about_security_policy = 2131888143;

	public static final int settings_account_settings = 2131888146;

	public static final int settings_change_account_settings = 2131888152;

	public static final int settings_notices = 2131888170;

	public static final int settings_support_subject = 2131888189;

	public static final int status_bar_notification_info_overflow = 2131888194;

	/**
	 * walmart_auth_success holds 2131888246, the highest id in the class. It is a separate
	 * constant from module_auth_appbar_title_walmart_auth_success at 2131886905, so the two look
	 * up different resource slots, and a caller must choose the one whose text it needs.
	 */
	public static final int walmart_auth_success = 2131888246;
}
