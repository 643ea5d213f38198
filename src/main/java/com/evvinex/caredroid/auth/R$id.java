/*
 * Holds the integer IDs that code in this package passes to Android view calls such as
 * findViewById, or uses as keys for data stored on a view. The class has no state, no methods and
 * no call order to respect; it is only a table of names mapped to numbers. The values rise
 * strictly from the first field to the last, with gaps between some neighbours. Each field is a
 * static final int with a constant initializer, so Java copies the value into any class that reads
 * it, and a changed number only takes effect in code that is compiled again.
 */
package com.evvinex.caredroid.auth;

/**
 * Declared final and holding only static constants, so nothing here needs an instance; readers
 * refer to fields through the class name, as in R$id.module_auth_field_email.
 */
public final class R$id {
    /**
     * The four upper-case names come before the lower-case ones because capital letters precede
     * small letters in character order. That is why BOTTOM_END, at 2131361793, holds the smallest
     * value in the table, while bottom sits far later at 2131361959.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    public static final int TOP_END = 2131361804;
    public static final int TOP_START = 2131361805;
    public static final int accessibility_action_clickable_span = 2131361807;
    /**
     * These thirty-two slots, numbered 0 to 31, are ordered by the string form of their names, not
     * by their numeric suffix, so the id for slot n cannot be found by adding n to slot 0. Trace
     * it: _0 is 2131361808 and _1 is 2131361809, but _10 takes 2131361810 next, and _2 lands at
     * 2131361820. Look each slot up by its own field instead.
     */
    public static final int accessibility_custom_action_0 = 2131361808;
    public static final int accessibility_custom_action_1 = 2131361809;
    public static final int accessibility_custom_action_10 = 2131361810;
    public static final int accessibility_custom_action_11 = 2131361811;
    public static final int accessibility_custom_action_12 = 2131361812;
    public static final int accessibility_custom_action_13 = 2131361813;
    public static final int accessibility_custom_action_14 = 2131361814;
    public static final int accessibility_custom_action_15 = 2131361815;
    public static final int accessibility_custom_action_16 = 2131361816;
    public static final int accessibility_custom_action_17 = 2131361817;
    public static final int accessibility_custom_action_18 = 2131361818;
    public static final int accessibility_custom_action_19 = 2131361819;
    public static final int accessibility_custom_action_2 = 2131361820;
    public static final int accessibility_custom_action_20 = 2131361821;
    public static final int accessibility_custom_action_21 = 2131361822;
    public static final int accessibility_custom_action_22 = 2131361823;
    public static final int accessibility_custom_action_23 = 2131361824;
    public static final int accessibility_custom_action_24 = 2131361825;
    public static final int accessibility_custom_action_25 = 2131361826;
    public static final int accessibility_custom_action_26 = 2131361827;
    public static final int accessibility_custom_action_27 = 2131361828;
    public static final int accessibility_custom_action_28 = 2131361829;
    public static final int accessibility_custom_action_29 = 2131361830;
    public static final int accessibility_custom_action_3 = 2131361831;
    public static final int accessibility_custom_action_30 = 2131361832;
    public static final int accessibility_custom_action_31 = 2131361833;
    public static final int accessibility_custom_action_4 = 2131361834;
    public static final int accessibility_custom_action_5 = 2131361835;
    public static final int accessibility_custom_action_6 = 2131361836;
    public static final int accessibility_custom_action_7 = 2131361837;
    public static final int accessibility_custom_action_8 = 2131361838;
    public static final int accessibility_custom_action_9 = 2131361839;
    /**
     * action0 comes before action_bar because the digit 0 sorts ahead of the underscore in
     * character order. That is why action0 gets 2131361840 and action_bar the next value,
     * 2131361841.
     */
    public static final int action0 = 2131361840;
    public static final int action_bar = 2131361841;
    public static final int action_bar_activity_content = 2131361842;
    public static final int action_bar_container = 2131361843;
    public static final int action_bar_root = 2131361844;
    public static final int action_bar_spinner = 2131361845;
    public static final int action_bar_subtitle = 2131361846;
    public static final int action_bar_title = 2131361847;
    public static final int action_container = 2131361848;
    public static final int action_context_bar = 2131361849;
    public static final int action_divider = 2131361850;
    public static final int action_image = 2131361851;
    public static final int action_menu_divider = 2131361852;
    public static final int action_menu_presenter = 2131361853;
    public static final int action_mode_bar = 2131361854;
    public static final int action_mode_bar_stub = 2131361855;
    public static final int action_mode_close_button = 2131361856;
    /**
     * The values jump here from 2131361856 to 2131361859, so 2131361857 and 2131361858 belong to
     * no field in this class. Neighbouring ids are not always one apart, and a nearby field's
     * value cannot be derived by adding or subtracting one.
     */
    public static final int action_text = 2131361859;
    public static final int actions = 2131361860;
    public static final int activity_chooser_view_content = 2131361861;
    public static final int add = 2131361869;
    public static final int adjust_height = 2131361912;
    public static final int adjust_width = 2131361913;
    public static final int alertTitle = 2131361914;
    /**
     * The four amalia ids run from 2131361920 to 2131361923 without a gap. Each is still a
     * separate key: a lookup with one number never matches a view that carries another, even when
     * they are adjacent.
     */
    public static final int amalia_list = 2131361920;
    public static final int amalia_recycled_list = 2131361921;
    public static final int amalia_root = 2131361922;
    public static final int amalia_stub = 2131361923;
    /**
     * An id only names a view; it does not locate one. Whether findViewById with
     * app_toolbar_layout_title finds anything depends on the tree the search starts from, and the
     * call returns null when no view in that tree carries the number. Callers must handle that
     * null before using the result.
     */
    public static final int app_toolbar_layout_left_btn = 2131361935;
    public static final int app_toolbar_layout_left_btn_root = 2131361936;
    public static final int app_toolbar_layout_menu_layout = 2131361937;
    public static final int app_toolbar_layout_root = 2131361938;
    public static final int app_toolbar_layout_search_anchor = 2131361939;
    public static final int app_toolbar_layout_standard_content = 2131361940;
    public static final int app_toolbar_layout_subtitle = 2131361941;
    public static final int app_toolbar_layout_title = 2131361942;
    public static final int async = 2131361944;
    public static final int auto = 2131361945;
    public static final int bidirectional = 2131361957;
    public static final int blocking = 2131361958;
    public static final int bottom = 2131361959;
    public static final int buttonPanel = 2131361976;
    public static final int cancel_action = 2131361980;
    public static final int cancel_button = 2131361981;
    public static final int center = 2131362030;
    public static final int checkbox = 2131362036;
    public static final int checked = 2131362037;
    public static final int chip = 2131362038;
    public static final int chip1 = 2131362039;
    public static final int chip2 = 2131362040;
    public static final int chip3 = 2131362041;
    public static final int chip_group = 2131362042;
    public static final int chronometer = 2131362043;
    public static final int circular = 2131362044;
    public static final int clear_text = 2131362046;
    /**
     * The nine com_mixpanel_android entries form one unbroken run, from 2131362052 to 2131362060.
     * Keep their names exactly as they are so every reference to them resolves to the same
     * numbers.
     */
    public static final int com_mixpanel_android_button_exit_wrapper = 2131362052;
    public static final int com_mixpanel_android_image_close = 2131362053;
    public static final int com_mixpanel_android_notification_bottom_wrapper = 2131362054;
    public static final int com_mixpanel_android_notification_button = 2131362055;
    public static final int com_mixpanel_android_notification_gradient = 2131362056;
    public static final int com_mixpanel_android_notification_image = 2131362057;
    public static final int com_mixpanel_android_notification_second_button = 2131362058;
    public static final int com_mixpanel_android_notification_subtext = 2131362059;
    public static final int com_mixpanel_android_notification_title = 2131362060;
    /**
     * The component_app_toolbar family spans 2131362069 to 2131362074. The bare prefix comes
     * before its longer suffixed names because a shorter string that is a prefix of another sorts
     * first.
     */
    public static final int component_app_toolbar = 2131362069;
    public static final int component_app_toolbar_auth_spark_btn = 2131362070;
    public static final int component_app_toolbar_auth_spark_btn_not_used = 2131362071;
    public static final int component_app_toolbar_menu_action = 2131362072;
    public static final int component_app_toolbar_menu_cam = 2131362073;
    public static final int component_app_toolbar_menu_save = 2131362074;
    /**
     * Within the seekbar group, thumb_end (2131362079) precedes thumb_start (2131362080) only
     * because e sorts before s. The numeric order says nothing about where the thumbs sit on
     * screen, so don't use the values to infer left or right.
     */
    public static final int component_seekbar = 2131362078;
    public static final int component_seekbar_thumb_end = 2131362079;
    public static final int component_seekbar_thumb_start = 2131362080;
    public static final int component_seekbar_thumb_text = 2131362081;
    public static final int confirm_button = 2131362087;
    public static final int container = 2131362091;
    public static final int content = 2131362092;
    public static final int contentPanel = 2131362093;
    public static final int coordinator = 2131362106;
    public static final int custom = 2131362114;
    public static final int customPanel = 2131362115;
    public static final int cut = 2131362116;
    public static final int dark = 2131362120;
    public static final int date_picker_actions = 2131362122;
    public static final int decor_content_parent = 2131362138;
    public static final int default_activity_button = 2131362139;
    public static final int design_bottom_sheet = 2131362142;
    public static final int design_menu_item_action_area = 2131362143;
    public static final int design_menu_item_action_area_stub = 2131362144;
    public static final int design_menu_item_text = 2131362145;
    public static final int design_navigation_view = 2131362146;
    public static final int dialog_button = 2131362152;
    public static final int dropdown_menu = 2131362177;
    public static final int edit_query = 2131362182;
    public static final int end = 2131362187;
    public static final int end_padder = 2131362188;
    public static final int expand_activities_button = 2131362192;
    public static final int expanded_menu = 2131362196;
    public static final int fade = 2131362199;
    public static final int fill = 2131362202;
    public static final int filled = 2131362205;
    public static final int fixed = 2131362207;
    public static final int floating = 2131362210;
    public static final int forever = 2131362211;
    public static final int ghost_view = 2131362257;
    public static final int ghost_view_holder = 2131362258;
    public static final int gone = 2131362263;
    public static final int group_divider = 2131362266;
    public static final int home = 2131362271;
    public static final int icon = 2131362277;
    public static final int icon_group = 2131362278;
    public static final int icon_only = 2131362279;
    public static final int image = 2131362283;
    public static final int incoming = 2131362291;
    public static final int info = 2131362292;
    public static final int italic = 2131362308;
    public static final int item_touch_helper_previous_elevation = 2131362329;
    public static final int labeled = 2131362334;
    public static final int largeLabel = 2131362335;
    public static final int left = 2131362337;
    public static final int light = 2131362338;
    /**
     * line1 and line3 take the consecutive values 2131362339 and 2131362340, and no line2 appears.
     * The numbers follow the entries that are present, not the digits in their names.
     */
    public static final int line1 = 2131362339;
    public static final int line3 = 2131362340;
    public static final int linear = 2131362341;
    public static final int listMode = 2131362343;
    public static final int list_item = 2131362344;
    /**
     * Between list_item (2131362344) and masked (2131362597) the values jump by 253. This is the
     * widest gap so far, so the distance between two ids says nothing about how related they are.
     */
    public static final int masked = 2131362597;
    public static final int media_actions = 2131362598;
    public static final int message = 2131362631;
    public static final int mini = 2131362633;
    /**
     * The twenty-two module_auth entries take the unbroken range 2131362672 to 2131362693. The
     * names are not fully alphabetical here: the provide_password continue button holds
     * 2131362673, ahead of embedded_content at 2131362674. So name order is not a reliable guide
     * to value order within this block; only the field itself gives the right number.
     */
    public static final int module_auth_button_sign_in_with_cz = 2131362672;
    public static final int module_auth_evvinex_provide_password_btn_continue = 2131362673;
    public static final int module_auth_embedded_content = 2131362674;
    public static final int module_auth_field_email = 2131362675;
    public static final int module_auth_field_password = 2131362676;
    public static final int module_auth_link_create_walmart_account = 2131362677;
    public static final int module_auth_link_forgot_password = 2131362678;
    public static final int module_auth_migrate_context_body = 2131362679;
    public static final int module_auth_migrate_context_btn_primary_action = 2131362680;
    public static final int module_auth_migrate_context_btn_secondary_action = 2131362681;
    public static final int module_auth_migrate_context_header = 2131362682;
    public static final int module_auth_migrate_subtitle = 2131362683;
    public static final int module_auth_migrate_title = 2131362684;
    public static final int module_auth_parent_appbar_root = 2131362685;
    public static final int module_auth_parent_root = 2131362686;
    /**
     * A progress indicator id, like any other, must be looked up in the layout currently shown.
     * Looking it up before that layout is inflated yields null, not an exception.
     */
    public static final int module_auth_progress_indicator = 2131362687;
    public static final int module_auth_registration_btn_continue = 2131362688;
    public static final int module_auth_registration_message = 2131362689;
    public static final int module_auth_walmart_login = 2131362690;
    public static final int module_auth_welcome_btn_continue = 2131362691;
    public static final int module_auth_welcome_btn_policies_and_terms = 2131362692;
    public static final int module_auth_welcome_wellness_logo = 2131362693;
    /**
     * After the module_auth block ends at 2131362693, the values resume at 2131363588. Code that
     * iterates over a numeric range of ids would pass through hundreds of numbers that match no
     * field here.
     */
    public static final int month_grid = 2131363588;
    public static final int month_navigation_bar = 2131363589;
    public static final int month_navigation_fragment_toggle = 2131363590;
    public static final int month_navigation_next = 2131363591;
    public static final int month_navigation_previous = 2131363592;
    public static final int month_title = 2131363594;
    /**
     * The mtrl_calendar and mtrl_picker names share prefixes, so their values cluster between
     * 2131363597 and 2131363617. A typo that swaps, say, range_start and range_end still compiles
     * and silently targets the other view.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131363597;
    public static final int mtrl_calendar_days_of_week = 2131363598;
    public static final int mtrl_calendar_frame = 2131363599;
    public static final int mtrl_calendar_main_pane = 2131363600;
    public static final int mtrl_calendar_months = 2131363601;
    public static final int mtrl_calendar_selection_frame = 2131363602;
    public static final int mtrl_calendar_text_input_frame = 2131363603;
    public static final int mtrl_calendar_year_selector_frame = 2131363604;
    public static final int mtrl_card_checked_layer_id = 2131363605;
    public static final int mtrl_child_content_container = 2131363606;
    public static final int mtrl_internal_children_alpha_tag = 2131363607;
    public static final int mtrl_motion_snapshot_view = 2131363608;
    public static final int mtrl_picker_fullscreen = 2131363609;
    public static final int mtrl_picker_header = 2131363610;
    public static final int mtrl_picker_header_selection_text = 2131363611;
    public static final int mtrl_picker_header_title_and_selection = 2131363612;
    public static final int mtrl_picker_header_toggle = 2131363613;
    public static final int mtrl_picker_text_input_date = 2131363614;
    public static final int mtrl_picker_text_input_range_end = 2131363615;
    public static final int mtrl_picker_text_input_range_start = 2131363616;
    public static final int mtrl_picker_title_text = 2131363617;
    public static final int multiply = 2131363618;
    public static final int navigation_header_container = 2131363620;
    public static final int none = 2131363625;
    public static final int normal = 2131363626;
    public static final int notification_background = 2131363630;
    public static final int notification_main_column = 2131363631;
    public static final int notification_main_column_container = 2131363632;
    public static final int off = 2131363637;
    public static final int on = 2131363638;
    public static final int outgoing = 2131363645;
    public static final int outline = 2131363646;
    public static final int parallax = 2131363692;
    public static final int parentPanel = 2131363694;
    public static final int parent_matrix = 2131363696;
    /**
     * password_toggle (2131363697) and the text_input start and end icon ids below are plain ints
     * like every other entry. Nothing in this class ties a name to a view type, so a cast after a
     * lookup is only as safe as the layout it searches.
     */
    public static final int password_toggle = 2131363697;
    public static final int pin = 2131363703;
    public static final int progress_circular = 2131363743;
    public static final int progress_horizontal = 2131363744;
    public static final int radio = 2131363751;
    public static final int right = 2131363778;
    public static final int right_icon = 2131363779;
    public static final int right_side = 2131363780;
    public static final int rounded = 2131363781;
    public static final int row_index_key = 2131363782;
    public static final int save_non_transition_alpha = 2131363785;
    public static final int save_overlay_view = 2131363786;
    public static final int scale = 2131363788;
    public static final int screen = 2131363789;
    public static final int scrollIndicatorDown = 2131363791;
    public static final int scrollIndicatorUp = 2131363792;
    public static final int scrollView = 2131363793;
    public static final int scrollable = 2131363794;
    public static final int search_badge = 2131363796;
    public static final int search_bar = 2131363797;
    public static final int search_button = 2131363798;
    public static final int search_close_btn = 2131363799;
    public static final int search_edit_frame = 2131363800;
    public static final int search_go_btn = 2131363801;
    public static final int search_mag_icon = 2131363802;
    public static final int search_plate = 2131363803;
    public static final int search_src_text = 2131363804;
    public static final int search_voice_btn = 2131363805;
    public static final int select_dialog_listview = 2131363807;
    public static final int selected = 2131363808;
    public static final int shortcut = 2131363829;
    public static final int slide = 2131363846;
    public static final int smallLabel = 2131363847;
    public static final int snackbar_action = 2131363848;
    public static final int snackbar_text = 2131363849;
    /**
     * The numbering skips 2131363850 to 2131363853 between snackbar_text and spacer, another case
     * where adjacent fields are not adjacent numbers.
     */
    public static final int spacer = 2131363854;
    public static final int split_action_bar = 2131363856;
    public static final int src_atop = 2131363860;
    public static final int src_in = 2131363861;
    public static final int src_over = 2131363862;
    public static final int standard = 2131363863;
    public static final int start = 2131363864;
    public static final int status_bar_latest_event_content = 2131363869;
    public static final int stretch = 2131363871;
    public static final int submenuarrow = 2131363872;
    public static final int submit_area = 2131363873;
    public static final int tabMode = 2131363874;
    /**
     * View.setTag(int, Object) accepts only resource ids as keys and rejects other ints. The tag_
     * entries, 2131363875 to 2131363882, are numbers of that kind, so any of them can key data
     * stored on a view without clashing with another key from this table.
     */
    public static final int tag_accessibility_actions = 2131363875;
    public static final int tag_accessibility_clickable_spans = 2131363876;
    public static final int tag_accessibility_heading = 2131363877;
    public static final int tag_accessibility_pane_title = 2131363878;
    public static final int tag_screen_reader_focusable = 2131363879;
    public static final int tag_transition_group = 2131363880;
    public static final int tag_unhandled_key_event_manager = 2131363881;
    public static final int tag_unhandled_key_listeners = 2131363882;
    public static final int test_checkbox_android_button_tint = 2131363884;
    public static final int test_checkbox_app_button_tint = 2131363885;
    public static final int test_radiobutton_android_button_tint = 2131363886;
    public static final int test_radiobutton_app_button_tint = 2131363887;
    /**
     * text (2131363888) precedes text2 (2131363889) because a shorter prefix sorts first. The
     * mixed-case textSpacerNoButtons then follows at 2131363891.
     */
    public static final int text = 2131363888;
    public static final int text2 = 2131363889;
    public static final int textSpacerNoButtons = 2131363891;
    public static final int textSpacerNoTitle = 2131363892;
    public static final int text_input_end_icon = 2131363895;
    public static final int text_input_start_icon = 2131363896;
    public static final int textinput_counter = 2131363897;
    public static final int textinput_error = 2131363898;
    public static final int textinput_helper_text = 2131363899;
    public static final int textinput_placeholder = 2131363900;
    public static final int textinput_prefix_text = 2131363901;
    public static final int textinput_suffix_text = 2131363902;
    public static final int time = 2131363904;
    /**
     * title, titleDividerNoCustom and title_template take 2131363911 to 2131363913. Upper-case D
     * sorts before the underscore, which is why the camel-case name sits between the other two.
     */
    public static final int title = 2131363911;
    public static final int titleDividerNoCustom = 2131363912;
    public static final int title_template = 2131363913;
    public static final int top = 2131363923;
    public static final int topPanel = 2131363924;
    public static final int touch_outside = 2131363925;
    public static final int transition_current_scene = 2131363929;
    public static final int transition_layout_save = 2131363930;
    public static final int transition_position = 2131363931;
    public static final int transition_scene_layoutid_cache = 2131363932;
    public static final int transition_transform = 2131363933;
    public static final int unchecked = 2131363936;
    public static final int uniform = 2131363937;
    public static final int unlabeled = 2131363938;
    public static final int up = 2131363939;
    public static final int view_offset_helper = 2131363963;
    /**
     * The three view_tree ids are consecutive, 2131364018 to 2131364020, and come after a jump
     * from 2131363963. They are ints like the tag_ keys above and can be passed wherever a
     * resource id is expected.
     */
    public static final int view_tree_lifecycle_owner = 2131364018;
    public static final int view_tree_saved_state_registry_owner = 2131364019;
    public static final int view_tree_view_model_store_owner = 2131364020;
    public static final int visible = 2131364021;
    public static final int wide = 2131364040;
    public static final int withinBounds = 2131364042;
    public static final int wrap_content = 2131364044;
    /**
     * This last entry holds the largest value in the table, 2131364045. Since values rise top to
     * bottom, it is the upper bound of every id defined in this class.
     */
    public static final int zero_corner_chip = 2131364045;
}
