/*
 * Declares static final int identifiers for dimension resources, covering compat button insets,
 * padding and corners, notification sizes, margins and padding, and browser-actions context menu
 * bounds. The class is final and holds only these constants, with no methods or state, so code
 * passes a constant to a resource lookup to get the actual dimension value.
 */
package androidx.browser;

public final class R$dimen {
    public static final int compat_button_inset_horizontal_material = 2131165323;
    public static final int compat_button_inset_vertical_material = 2131165324;
    public static final int compat_button_padding_horizontal_material = 2131165325;
    public static final int compat_button_padding_vertical_material = 2131165326;
    public static final int compat_control_corner_material = 2131165327;
    public static final int compat_notification_large_icon_max_height = 2131165328;
    public static final int compat_notification_large_icon_max_width = 2131165329;
    /**
     * The notification identifiers run consecutively from here through
     * notification_top_pad_large_text.
     */
    public static final int notification_action_icon_size = 2131165684;
    public static final int notification_action_text_size = 2131165685;
    public static final int notification_big_circle_margin = 2131165686;
    public static final int notification_content_margin_start = 2131165687;
    public static final int notification_large_icon_height = 2131165688;
    public static final int notification_large_icon_width = 2131165689;
    public static final int notification_main_column_padding_top = 2131165690;
    public static final int notification_media_narrow_margin = 2131165691;
    public static final int notification_right_icon_size = 2131165692;
    public static final int notification_right_side_padding_top = 2131165693;
    public static final int notification_small_icon_background_padding = 2131165694;
    public static final int notification_small_icon_size_as_large = 2131165695;
    public static final int notification_subtext_size = 2131165696;
    public static final int notification_top_pad = 2131165697;
    public static final int notification_top_pad_large_text = 2131165698;
    /**
     * These two are listed last yet are numerically lower than every other constant here, so
     * nothing should rely on declaration order matching value order.
     */
    public static final int browser_actions_context_menu_max_width = 2131165296;
    public static final int browser_actions_context_menu_min_padding = 2131165297;
}
