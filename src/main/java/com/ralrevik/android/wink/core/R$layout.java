/*
 * Maps layout names to int resource IDs, one public static final int field per layout, in a single
 * final class with no methods and no state. Other code reads these fields to pick a layout, so
 * each field's value is its whole meaning here. The values run from 2131558400 for the first field
 * to 2131558895 for the last. In the runs traced below they rise with the ASCII order of the field
 * names, not with the order the fields are written in. Each field is a constant variable, so Java
 * copies its value into any class that reads it, and a changed value reaches those classes only
 * after they are recompiled.
 */
package com.ralrevik.android.wink.core;

/**
 * Holds only static constants, so no instance is needed; with no constructor declared, Java
 * supplies a public no-argument one, and an instance would carry no state. Each field is a
 * compile-time constant expression, so code may use these names as switch case labels. Two labels
 * in one switch must differ, so any two fields used together there need distinct values.
 */
public final class R$layout {
    /**
     * Layout files
     */
    public static final int __bu_clear_wifi = 2131558400;
    /**
     * __bu_interstitial is 2131558401, one above __bu_clear_wifi. The __bu_ names take the lowest
     * values because '_' (0x5F) sorts below every lowercase letter (0x61 and up) in ASCII, which
     * puts them ahead of abc_ and the rest. Within the group the order follows the rest of the
     * name: clear_wifi, interstitial, legacy_mode, network_list_item, wifi, wifi_select,
     * wifi_select_header, wps.
     */
    public static final int __bu_interstitial = 2131558401;
    public static final int __bu_legacy_mode = 2131558402;
    public static final int __bu_network_list_item = 2131558403;
    /**
     * __bu_wifi (2131558404) sorts before __bu_wifi_select (2131558405) because a name that is a
     * prefix of another sorts first. The same rule puts __bu_wifi_select ahead of
     * __bu_wifi_select_header at 2131558406.
     */
    public static final int __bu_wifi = 2131558404;
    public static final int __bu_wifi_select = 2131558405;
    public static final int __bu_wifi_select_header = 2131558406;
    public static final int __bu_wps = 2131558407;
    /**
     * The abc_ run starts at 2131558408, directly after __bu_wps at 2131558407, and ends with
     * abc_tooltip at 2131558435. It comes before the ac_ names because abc_ and ac_ first differ
     * at the second character, where 'b' is below 'c'.
     */
    public static final int abc_action_bar_title_item = 2131558408;
    public static final int abc_action_bar_up_container = 2131558409;
    public static final int abc_action_menu_item_layout = 2131558410;
    public static final int abc_action_menu_layout = 2131558411;
    public static final int abc_action_mode_bar = 2131558412;
    public static final int abc_action_mode_close_item_material = 2131558413;
    public static final int abc_activity_chooser_view = 2131558414;
    public static final int abc_activity_chooser_view_list_item = 2131558415;
    public static final int abc_alert_dialog_button_bar_material = 2131558416;
    public static final int abc_alert_dialog_material = 2131558417;
    public static final int abc_alert_dialog_title_material = 2131558418;
    public static final int abc_cascading_menu_item_layout = 2131558419;
    public static final int abc_dialog_title_material = 2131558420;
    public static final int abc_expanded_menu_layout = 2131558421;
    public static final int abc_list_menu_item_checkbox = 2131558422;
    public static final int abc_list_menu_item_icon = 2131558423;
    public static final int abc_list_menu_item_layout = 2131558424;
    public static final int abc_list_menu_item_radio = 2131558425;
    public static final int abc_popup_menu_header_item_layout = 2131558426;
    public static final int abc_popup_menu_item_layout = 2131558427;
    public static final int abc_screen_content_include = 2131558428;
    public static final int abc_screen_simple = 2131558429;
    public static final int abc_screen_simple_overlay_action_mode = 2131558430;
    public static final int abc_screen_toolbar = 2131558431;
    public static final int abc_search_dropdown_item_icons_2line = 2131558432;
    public static final int abc_search_view = 2131558433;
    public static final int abc_select_dialog_material = 2131558434;
    public static final int abc_tooltip = 2131558435;
    /**
     * ac_wifi_info is written first among the ac_ fields yet holds 2131558445, not 2131558436. Its
     * value follows from sorting: wifi falls after stats (2131558444) and before y_axis_layout
     * (2131558446). The written order of the fields therefore says nothing about their values, so
     * compare the numbers themselves when two IDs matter.
     */
    public static final int ac_wifi_info = 2131558445;
    /**
     * ac_axis, at 2131558436, is the lowest of the ac_ group and sits one above abc_tooltip at
     * 2131558435, so this group starts exactly where the abc_ group ends.
     */
    public static final int ac_axis = 2131558436;
    public static final int ac_budget_dialog = 2131558437;
    public static final int ac_controls = 2131558438;
    public static final int ac_daily_bar_graph_view = 2131558439;
    public static final int ac_graphs = 2131558440;
    public static final int ac_listview_item_detail = 2131558441;
    public static final int ac_monthly_bar_graph_view = 2131558442;
    public static final int ac_pager_layout = 2131558443;
    public static final int ac_stats = 2131558444;
    public static final int ac_y_axis_layout = 2131558446;
    public static final int ac_y_axis_lower_layout = 2131558447;
    /**
     * action_sheet_view takes 2131558448, one above ac_y_axis_lower_layout at 2131558447. Every
     * ac_ name comes first because at the third character '_' (0x5F) is below 't' (0x74).
     */
    public static final int action_sheet_view = 2131558448;
    public static final int activity_account_security = 2131558449;
    public static final int activity_listview_layout = 2131558450;
    public static final int activity_paywall_logged_in = 2131558451;
    public static final int activity_paywall_not_logged_in = 2131558452;
    public static final int activity_two_factor_auth_disable = 2131558453;
    public static final int activity_two_factor_auth_phone_number = 2131558454;
    public static final int activity_two_factor_auth_success = 2131558455;
    public static final int activity_two_factor_auth_verify_code = 2131558456;
    /**
     * The add_ run, 2131558457 to 2131558466, follows activity_two_factor_auth_verify_code at
     * 2131558456. The names act and add first differ at the third letter, where 'c' is below 'd'.
     */
    public static final int add_alarm_view = 2131558457;
    public static final int add_hub_layout = 2131558458;
    public static final int add_lookout_layout = 2131558459;
    public static final int add_prod_lorvonix = 2131558460;
    public static final int add_prod_lorvonix_brand_item = 2131558461;
    public static final int add_prod_lorvonix_grid_item = 2131558462;
    public static final int add_prod_lorvonix_list_item = 2131558463;
    public static final int add_to_wink_error_fragment = 2131558464;
    public static final int add_to_wink_layout = 2131558465;
    public static final int add_wink_bright_layout = 2131558466;
    public static final int airplane_mode_slide = 2131558467;
    /**
     * banner_view is declared before banner_help but holds the larger value, 2131558469 against
     * 2131558468, because help sorts before view. Code that assumed source order would get these
     * two the wrong way round.
     */
    public static final int banner_view = 2131558469;
    public static final int banner_help = 2131558468;
    public static final int barcode_scanning = 2131558470;
    public static final int base_icon_settings = 2131558471;
    public static final int base_pager_layout = 2131558472;
    public static final int base_settings = 2131558473;
    public static final int binary_listview_item_detail = 2131558474;
    public static final int blind_control_listview_item_detail = 2131558475;
    public static final int blind_orientation_setup_selection = 2131558476;
    public static final int blinds_layout = 2131558477;
    public static final int blinkup_start_slide = 2131558478;
    public static final int bundle_battery_tab_slide_view = 2131558479;
    public static final int bundle_device_basic_slide_view = 2131558480;
    public static final int bundle_device_naming = 2131558481;
    public static final int bundle_device_test_slide_view = 2131558482;
    public static final int bundle_listview_item = 2131558483;
    public static final int calibration_test_slide = 2131558484;
    public static final int camera_enable_alerts = 2131558485;
    public static final int camera_view = 2131558486;
    public static final int canary_layout = 2131558487;
    public static final int canary_listview_item = 2131558488;
    public static final int choose_icon_list_item_view = 2131558489;
    public static final int choose_sensor_type_slide_view = 2131558490;
    public static final int coming_soon_slide_view = 2131558491;
    public static final int config_slide_view = 2131558492;
    public static final int configurable_action_bar = 2131558493;
    public static final int connection_info_banner = 2131558494;
    public static final int contact_us = 2131558495;
    public static final int content_frame = 2131558496;
    public static final int control_bar = 2131558497;
    public static final int create_location = 2131558498;
    public static final int cta_no_compatible_devices = 2131558499;
    public static final int custom_dialog = 2131558500;
    public static final int day_scene_view = 2131558501;
    public static final int design_bottom_navigation_item = 2131558502;
    public static final int design_bottom_sheet_dialog = 2131558503;
    public static final int design_layout_snackbar = 2131558504;
    public static final int design_layout_snackbar_include = 2131558505;
    public static final int design_layout_tab_icon = 2131558506;
    public static final int design_layout_tab_text = 2131558507;
    public static final int design_menu_item_action_area = 2131558508;
    public static final int design_navigation_item = 2131558509;
    public static final int design_navigation_item_header = 2131558510;
    public static final int design_navigation_item_separator = 2131558511;
    public static final int design_navigation_item_subheader = 2131558512;
    public static final int design_navigation_menu = 2131558513;
    public static final int design_navigation_menu_item = 2131558514;
    public static final int design_text_input_end_icon = 2131558515;
    public static final int design_text_input_start_icon = 2131558516;
    public static final int device_header_layout = 2131558517;
    public static final int device_layout_header_view = 2131558518;
    public static final int dialog_condition_picker = 2131558519;
    /**
     * dialog_two_factor_auth (2131558521) is declared ahead of dialog_goal_picker (2131558520).
     * The values follow the sorted names condition_picker, goal_picker, two_factor_auth and
     * withdraw_picker, ending in 519, 520, 521 and 522. Within this group only that pair is
     * written out of numeric order.
     */
    public static final int dialog_two_factor_auth = 2131558521;
    public static final int dialog_goal_picker = 2131558520;
    public static final int dialog_withdraw_picker = 2131558522;
    public static final int dip_switch = 2131558523;
    public static final int double_button_slide_view = 2131558524;
    public static final int dp_example = 2131558525;
    public static final int draggable_grid = 2131558526;
    public static final int draggable_grid_icon_view = 2131558527;
    public static final int draggable_light_view = 2131558528;
    public static final int dragsortlistview_layout = 2131558529;
    public static final int edit_text_with_button_layout = 2131558530;
    public static final int edittext_slide_view = 2131558531;
    /**
     * edu_slide2 (2131558533) falls between edu_slide (2131558532) and edu_slide_overlay
     * (2131558534). The shorter name sorts first, and the digit '2' (0x32) is below '_' (0x5F), so
     * the numbered name precedes the underscored one.
     */
    public static final int edu_slide = 2131558532;
    public static final int edu_slide2 = 2131558533;
    public static final int edu_slide_overlay = 2131558534;
    /**
     * em_egg_view (2131558535) and em_layout (2131558536) come before email_form_layout
     * (2131558537) because at the third character '_' is below 'a'.
     */
    public static final int em_egg_view = 2131558535;
    public static final int em_layout = 2131558536;
    public static final int email_form_layout = 2131558537;
    public static final int energy_graphs_layout = 2131558538;
    public static final int energy_status = 2131558539;
    /**
     * engine_activity_feed_listview_item holds 2131558540, below engine_room at 2131558541.
     * engine_room in turn precedes engine_room_activity_feed_list_layout at 2131558542, since a
     * name sorts before any longer name that it prefixes.
     */
    public static final int engine_activity_feed_listview_item = 2131558540;
    public static final int engine_room = 2131558541;
    public static final int engine_room_activity_feed_list_layout = 2131558542;
    public static final int engine_room_device_layout = 2131558543;
    public static final int engine_room_robot_list_layout = 2131558544;
    public static final int engine_room_shortcut_grid_layout = 2131558545;
    public static final int er_list_header_view = 2131558546;
    public static final int fan_control = 2131558547;
    public static final int fan_layout = 2131558548;
    public static final int fan_listview_item = 2131558549;
    public static final int favorites_list_fragment = 2131558550;
    public static final int feedback_form_layout = 2131558551;
    public static final int feedback_layout = 2131558552;
    public static final int flex_living_main_view = 2131558553;
    /**
     * The fragment_ run covers 2131558554 to 2131558566 and ends just before fridge_ice_view at
     * 2131558567, where fra against fri sets the boundary. fragment_intro_slides and
     * fragment_intro_slides2 sit next to each other at 557 and 558 because of the prefix rule.
     */
    public static final int fragment_add_persona = 2131558554;
    public static final int fragment_device_selection = 2131558555;
    public static final int fragment_hub_trouble_shooting = 2131558556;
    public static final int fragment_intro_slides = 2131558557;
    public static final int fragment_intro_slides2 = 2131558558;
    public static final int fragment_lookout = 2131558559;
    public static final int fragment_multi_user_mangement = 2131558560;
    public static final int fragment_my_stash = 2131558561;
    public static final int fragment_paywall_screen_slide_one = 2131558562;
    public static final int fragment_paywall_screen_slide_two = 2131558563;
    public static final int fragment_porkfolio = 2131558564;
    public static final int fragment_premium_service_home = 2131558565;
    public static final int fragment_setup_flow = 2131558566;
    public static final int fridge_ice_view = 2131558567;
    public static final int fridge_listview_layout = 2131558568;
    public static final int fridge_three_door_view = 2131558569;
    public static final int fridge_update_fragment = 2131558570;
    public static final int garage_door_view = 2131558571;
    public static final int general_onboard_view_layout = 2131558572;
    public static final int generic_mode_temp_listview_item_detail = 2131558573;
    public static final int grid_icon_view = 2131558574;
    public static final int grid_layout = 2131558575;
    public static final int grid_navigation_action_bar = 2131558576;
    public static final int help_fragment = 2131558577;
    public static final int help_with_contact = 2131558578;
    /**
     * hub2_update_wifi (2131558579) precedes every hub_ name because '2' (0x32) is below '_'
     * (0x5F). hub_device_view follows at 2131558580, and the hub_ names run on to hub_update_wifi
     * at 2131558588.
     */
    public static final int hub2_update_wifi = 2131558579;
    public static final int hub_device_view = 2131558580;
    public static final int hub_feedback_layout = 2131558581;
    public static final int hub_layout = 2131558582;
    public static final int hub_offline_help = 2131558583;
    public static final int hub_offline_symptiom = 2131558584;
    public static final int hub_reset_fragment = 2131558585;
    public static final int hub_status_fragment = 2131558586;
    public static final int hub_update_banner = 2131558587;
    public static final int hub_update_wifi = 2131558588;
    public static final int icon_on_off_switch_view = 2131558589;
    public static final int info_fragment = 2131558590;
    public static final int kidde_switch_slide_view = 2131558591;
    public static final int label_and_toggle = 2131558592;
    public static final int laser_slide = 2131558593;
    public static final int light_event_list_view_item_color_and_saturation = 2131558594;
    public static final int light_event_list_view_item_color_wheel_circle = 2131558595;
    public static final int light_up_house = 2131558596;
    public static final int light_view = 2131558597;
    /**
     * lights_layout (2131558598) comes after light_view (2131558597) and the other light_ names.
     * At the sixth character 's' (0x73) is above '_' (0x5F).
     */
    public static final int lights_layout = 2131558598;
    /**
     * list_item (2131558599) and list_item_password_text (2131558600) precede
     * list_view_item_color_wheel_and_saturation (2131558601). The fifth characters, 'i' and 'v',
     * decide the order, not the word groupings a reader might expect.
     */
    public static final int list_item = 2131558599;
    public static final int list_item_password_text = 2131558600;
    public static final int list_view_item_color_wheel_and_saturation = 2131558601;
    public static final int list_view_item_color_wheel_circle = 2131558602;
    public static final int list_view_item_logo = 2131558603;
    /**
     * The listview_ names start here at 2131558604 and run to listview_section_header at
     * 2131558644. listview_favorite_item leads them because after listview_ its 'f' is below the
     * 'i' of item.
     */
    public static final int listview_favorite_item = 2131558604;
    public static final int listview_item_action_button = 2131558605;
    public static final int listview_item_checkbox = 2131558606;
    public static final int listview_item_condition_picker = 2131558607;
    public static final int listview_item_datetimepicker = 2131558608;
    public static final int listview_item_detail_radiobutton = 2131558609;
    public static final int listview_item_edit_text = 2131558610;
    public static final int listview_item_edit_text_multiline = 2131558611;
    public static final int listview_item_event = 2131558612;
    public static final int listview_item_fake_edit_text = 2131558613;
    public static final int listview_item_hub_update = 2131558614;
    public static final int listview_item_icon = 2131558615;
    public static final int listview_item_icon_selectable = 2131558616;
    public static final int listview_item_icon_text_detail_horiz = 2131558617;
    public static final int listview_item_icon_text_detail_horiz_padded_left = 2131558618;
    public static final int listview_item_icon_text_detail_large = 2131558619;
    public static final int listview_item_icon_text_detail_lined = 2131558620;
    public static final int listview_item_icon_text_detail_vert = 2131558621;
    /**
     * listview_item_icon_text_detail_vert4 (2131558622) lies between the plain vert name
     * (2131558621) and vert_same_size (2131558623). Again the shorter name comes first and '4'
     * sorts below '_'.
     */
    public static final int listview_item_icon_text_detail_vert4 = 2131558622;
    public static final int listview_item_icon_text_detail_vert_same_size = 2131558623;
    public static final int listview_item_icon_text_detail_with_header_icon = 2131558624;
    public static final int listview_item_icon_text_icon = 2131558625;
    public static final int listview_item_icon_text_image = 2131558626;
    public static final int listview_item_icon_text_multiple_detail = 2131558627;
    public static final int listview_item_icon_text_switch = 2131558628;
    public static final int listview_item_image = 2131558629;
    public static final int listview_item_multi_icon_text = 2131558630;
    public static final int listview_item_negative_button = 2131558631;
    public static final int listview_item_numberpicker = 2131558632;
    public static final int listview_item_outline_button = 2131558633;
    public static final int listview_item_provisioning_error = 2131558634;
    public static final int listview_item_radiobutton = 2131558635;
    public static final int listview_item_slider_view = 2131558636;
    public static final int listview_item_spinner = 2131558637;
    public static final int listview_item_switch = 2131558638;
    public static final int listview_item_timepicker = 2131558639;
    public static final int listview_item_timer_picker = 2131558640;
    public static final int listview_item_toggle_switch = 2131558641;
    /**
     * listview_layout (2131558642) follows every listview_item_ name, ending with
     * listview_item_toggle_switch at 2131558641. At the tenth character 'l' is above 'i'.
     */
    public static final int listview_layout = 2131558642;
    public static final int listview_release_version = 2131558643;
    public static final int listview_section_header = 2131558644;
    public static final int lock_august_listview = 2131558645;
    public static final int lock_listview = 2131558646;
    public static final int lock_listview_layout = 2131558647;
    public static final int lock_main_listview = 2131558648;
    public static final int lock_user_code_edit_text = 2131558649;
    public static final int lock_user_code_layout = 2131558650;
    public static final int lookout_action_layout = 2131558651;
    public static final int lookout_activity_row = 2131558652;
    public static final int lookout_alert_layout = 2131558653;
    public static final int lookout_installation_layout = 2131558654;
    public static final int lookout_main_layout = 2131558655;
    public static final int lookout_resume_layout = 2131558656;
    public static final int lookout_timeout_layout = 2131558657;
    public static final int lutron_reconnect_fragment = 2131558658;
    /**
     * The md_ run spans 2131558659 to 2131558680 and precedes media_player_main_view at
     * 2131558681, where md against me sets the boundary. The prefix rule holds inside it as well:
     * md_dialog_progress (664) comes before md_dialog_progress_indeterminate (665), which comes
     * before md_dialog_progress_indeterminate_horizontal (666).
     */
    public static final int md_dialog_basic = 2131558659;
    public static final int md_dialog_colorchooser = 2131558660;
    public static final int md_dialog_custom = 2131558661;
    public static final int md_dialog_input = 2131558662;
    public static final int md_dialog_list = 2131558663;
    public static final int md_dialog_progress = 2131558664;
    public static final int md_dialog_progress_indeterminate = 2131558665;
    public static final int md_dialog_progress_indeterminate_horizontal = 2131558666;
    public static final int md_listitem = 2131558667;
    public static final int md_listitem_multichoice = 2131558668;
    public static final int md_listitem_singlechoice = 2131558669;
    public static final int md_preference_custom = 2131558670;
    public static final int md_simplelist_item = 2131558671;
    public static final int md_stub_actionbuttons = 2131558672;
    public static final int md_stub_colorchooser_custom = 2131558673;
    public static final int md_stub_colorchooser_grid = 2131558674;
    public static final int md_stub_inputpref = 2131558675;
    public static final int md_stub_progress = 2131558676;
    public static final int md_stub_progress_indeterminate = 2131558677;
    public static final int md_stub_progress_indeterminate_horizontal = 2131558678;
    public static final int md_stub_titleframe = 2131558679;
    public static final int md_stub_titleframe_lesspadding = 2131558680;
    public static final int media_player_main_view = 2131558681;
    public static final int menu_frame_left = 2131558682;
    public static final int menu_frame_right = 2131558683;
    public static final int minute_picker = 2131558684;
    public static final int month_control_view = 2131558685;
    /**
     * The mtrl_ run goes from 2131558686 to 2131558713. It sits between month_control_view at
     * 2131558685 and multihub_slide_view at 2131558714, because mo, mt and mu sort in that order.
     */
    public static final int mtrl_alert_dialog = 2131558686;
    public static final int mtrl_alert_dialog_actions = 2131558687;
    public static final int mtrl_alert_dialog_title = 2131558688;
    public static final int mtrl_alert_select_dialog_item = 2131558689;
    public static final int mtrl_alert_select_dialog_multichoice = 2131558690;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131558691;
    public static final int mtrl_calendar_day = 2131558692;
    public static final int mtrl_calendar_day_of_week = 2131558693;
    public static final int mtrl_calendar_days_of_week = 2131558694;
    public static final int mtrl_calendar_horizontal = 2131558695;
    public static final int mtrl_calendar_month = 2131558696;
    public static final int mtrl_calendar_month_labeled = 2131558697;
    public static final int mtrl_calendar_month_navigation = 2131558698;
    public static final int mtrl_calendar_months = 2131558699;
    public static final int mtrl_calendar_vertical = 2131558700;
    public static final int mtrl_calendar_year = 2131558701;
    public static final int mtrl_layout_snackbar = 2131558702;
    public static final int mtrl_layout_snackbar_include = 2131558703;
    public static final int mtrl_picker_actions = 2131558704;
    public static final int mtrl_picker_dialog = 2131558705;
    public static final int mtrl_picker_fullscreen = 2131558706;
    public static final int mtrl_picker_header_dialog = 2131558707;
    public static final int mtrl_picker_header_fullscreen = 2131558708;
    public static final int mtrl_picker_header_selection_text = 2131558709;
    public static final int mtrl_picker_header_title_text = 2131558710;
    public static final int mtrl_picker_header_toggle = 2131558711;
    /**
     * mtrl_picker_text_input_date (2131558712) and mtrl_picker_text_input_date_range (2131558713)
     * are adjacent, the shorter name first.
     */
    public static final int mtrl_picker_text_input_date = 2131558712;
    public static final int mtrl_picker_text_input_date_range = 2131558713;
    public static final int multihub_slide_view = 2131558714;
    public static final int naming_layout = 2131558715;
    public static final int nimbus = 2131558716;
    public static final int nimbus_dial = 2131558717;
    public static final int nimbus_dial_grid = 2131558718;
    public static final int nimbus_grid_item = 2131558719;
    public static final int nimbus_pager_layout = 2131558720;
    public static final int nimbus_traffic_layout = 2131558721;
    public static final int norm_setup_selection = 2131558722;
    public static final int norm_setup_systems = 2131558723;
    public static final int note_settings = 2131558724;
    /**
     * The notification_ names fill 2131558725 to 2131558739. notification_template_big_media
     * through notification_template_big_media_narrow_custom take 729 to 732 in a row, as each name
     * prefixes or sorts just before the next.
     */
    public static final int notification_action = 2131558725;
    public static final int notification_action_tombstone = 2131558726;
    public static final int notification_media_action = 2131558727;
    public static final int notification_media_cancel_action = 2131558728;
    public static final int notification_template_big_media = 2131558729;
    public static final int notification_template_big_media_custom = 2131558730;
    public static final int notification_template_big_media_narrow = 2131558731;
    public static final int notification_template_big_media_narrow_custom = 2131558732;
    public static final int notification_template_custom_big = 2131558733;
    public static final int notification_template_icon_group = 2131558734;
    public static final int notification_template_lines_media = 2131558735;
    public static final int notification_template_media = 2131558736;
    public static final int notification_template_media_custom = 2131558737;
    public static final int notification_template_part_chronometer = 2131558738;
    public static final int notification_template_part_time = 2131558739;
    public static final int number_picker_with_selector_wheel = 2131558740;
    /**
     * onboard_videoview_layout (2131558741) comes before onboarding_base_view (2131558742) because
     * at the eighth character '_' is below 'i'.
     */
    public static final int onboard_videoview_layout = 2131558741;
    public static final int onboarding_base_view = 2131558742;
    public static final int onboarding_slideshow = 2131558743;
    public static final int outlink_consumption_fragment = 2131558744;
    public static final int overlay_alert_view = 2131558745;
    public static final int password_slide_view = 2131558746;
    /**
     * payment_settings (2131558747), persona_grid_item (748), pf_nose_selector_list_item (749) and
     * porch_lights_listview_item (750) take consecutive values. Their order follows the second
     * letters a, e, f and o.
     */
    public static final int payment_settings = 2131558747;
    public static final int persona_grid_item = 2131558748;
    public static final int pf_nose_selector_list_item = 2131558749;
    public static final int porch_lights_listview_item = 2131558750;
    public static final int powered_on_slide_view = 2131558751;
    public static final int ppg_grid_item = 2131558752;
    public static final int ppg_layout = 2131558753;
    public static final int ppg_outlet_switch = 2131558754;
    public static final int ppg_outlet_view = 2131558755;
    public static final int progress_and_text = 2131558756;
    public static final int propane_layout = 2131558757;
    public static final int propane_tare_layout = 2131558758;
    public static final int provisioning_pager_layout = 2131558759;
    public static final int provisioning_step_view = 2131558760;
    public static final int recycler_row_icon_text_detail = 2131558761;
    public static final int referral = 2131558762;
    public static final int relay_pager_fragment = 2131558763;
    public static final int relay_view = 2131558764;
    public static final int remote_view = 2131558765;
    public static final int request_rate_limit_fragment = 2131558766;
    public static final int reset_product_fragment = 2131558767;
    public static final int robot_setting_listview_layout = 2131558768;
    public static final int robot_type_selection = 2131558769;
    public static final int row_premium_control = 2131558770;
    /**
     * schedule_day_view, schedule_layout and schedule_week_view take 2131558771, 772 and 773 in
     * that order. The letters d, l and w after the shared schedule_ prefix decide it.
     */
    public static final int schedule_day_view = 2131558771;
    public static final int schedule_layout = 2131558772;
    public static final int schedule_week_view = 2131558773;
    public static final int sdp_example = 2131558774;
    public static final int sectioned_list_w_banner_view = 2131558775;
    public static final int select_category_header = 2131558776;
    public static final int select_dialog_item_material = 2131558777;
    public static final int select_dialog_multichoice_material = 2131558778;
    public static final int select_dialog_singlechoice_material = 2131558779;
    public static final int selection_list_slide_view = 2131558780;
    public static final int sensor_fragment = 2131558781;
    public static final int sensor_header_view = 2131558782;
    public static final int sensor_item_view = 2131558783;
    public static final int sensor_list_view_item = 2131558784;
    public static final int separator = 2131558785;
    public static final int service_information = 2131558786;
    public static final int service_installation_step = 2131558787;
    public static final int service_provider_layout = 2131558788;
    public static final int set_timer_title = 2131558789;
    public static final int setup_flow_config_section = 2131558790;
    public static final int setup_flow_confirmation_slide = 2131558791;
    public static final int setup_flow_favorites_sonos_homesitter = 2131558792;
    public static final int setup_flow_sectioned_config_slide = 2131558793;
    public static final int setup_flow_volume_sonos_homesitter = 2131558794;
    public static final int shortcut_keyguard = 2131558795;
    public static final int shortcut_widget = 2131558796;
    public static final int shortcut_widget_configure = 2131558797;
    public static final int signup_email_first = 2131558798;
    public static final int simple_onboarding = 2131558799;
    /**
     * The siren_ names run from 2131558800 to 2131558804. siren_slide_view (802) precedes
     * siren_sound_row (803) because 'l' is below 'o', and siren_view comes last at 804.
     */
    public static final int siren_device_test_slide_view = 2131558800;
    public static final int siren_listview_item_detail = 2131558801;
    public static final int siren_slide_view = 2131558802;
    public static final int siren_sound_row = 2131558803;
    public static final int siren_view = 2131558804;
    /**
     * slider (2131558805) precedes slider_wrapper (806) by the prefix rule. sliding_banner_view
     * (807) comes next because at the fifth character 'e' is below 'i'.
     */
    public static final int slider = 2131558805;
    public static final int slider_wrapper = 2131558806;
    public static final int sliding_banner_view = 2131558807;
    public static final int sliding_menu_main = 2131558808;
    public static final int smoke_alarm_test_dialog = 2131558809;
    public static final int smoke_alarm_view = 2131558810;
    public static final int sonos_found_slide_layout = 2131558811;
    public static final int sonos_homesitter_instruction_layout = 2131558812;
    public static final int sonos_homesitter_settings_layout = 2131558813;
    public static final int sp_example = 2131558814;
    public static final int speaker_listview_item_detail = 2131558815;
    public static final int spotter_uniq_listview = 2131558816;
    public static final int sprinkler_header_list_view_item = 2131558817;
    public static final int sprinkler_view = 2131558818;
    public static final int ssp_example = 2131558819;
    public static final int standard_button_slide_view = 2131558820;
    public static final int state_listview_item_partial = 2131558821;
    public static final int strip_item = 2131558822;
    public static final int subscription_warning_dialog_layout = 2131558823;
    public static final int subscription_warning_layout = 2131558824;
    public static final int success_slide_view = 2131558825;
    public static final int support_simple_spinner_dropdown_item = 2131558826;
    public static final int survey_layout = 2131558827;
    public static final int switch_view = 2131558828;
    public static final int tab_bar_view = 2131558829;
    public static final int tapt_button_slide_view = 2131558830;
    public static final int tcp_create_account = 2131558831;
    /**
     * The temp_control_ names (2131558832 to 2131558836) precede the test_ names, which start at
     * 2131558837, because at the third character 'm' is below 's'.
     */
    public static final int temp_control_default = 2131558832;
    public static final int temp_control_horizontal = 2131558833;
    public static final int temp_control_large = 2131558834;
    public static final int temp_control_settings = 2131558835;
    public static final int temp_control_vertical = 2131558836;
    /**
     * The test_ run ends with test_toolbar_surface at 2131558846. test_toolbar (843) comes before
     * test_toolbar_custom_background (844) and the other toolbar variants by the prefix rule.
     */
    public static final int test_action_chip = 2131558837;
    public static final int test_chip_zero_corner_radius = 2131558838;
    public static final int test_design_checkbox = 2131558839;
    public static final int test_design_radiobutton = 2131558840;
    public static final int test_reflow_chipgroup = 2131558841;
    public static final int test_siren_sound_fragment = 2131558842;
    public static final int test_toolbar = 2131558843;
    public static final int test_toolbar_custom_background = 2131558844;
    public static final int test_toolbar_elevation = 2131558845;
    public static final int test_toolbar_surface = 2131558846;
    /**
     * The text_view_with_line_height_from_ names take 847 to 849. Then come
     * text_view_with_theme_line_height (850) and text_view_without_line_height (851), because
     * right after with, '_' sorts below 'o'.
     */
    public static final int text_view_with_line_height_from_appearance = 2131558847;
    public static final int text_view_with_line_height_from_layout = 2131558848;
    public static final int text_view_with_line_height_from_style = 2131558849;
    public static final int text_view_with_theme_line_height = 2131558850;
    public static final int text_view_without_line_height = 2131558851;
    public static final int thermostat_listview_item_detail = 2131558852;
    public static final int thermostat_view = 2131558853;
    public static final int thermostat_view_nest = 2131558854;
    public static final int third_party_login_layout = 2131558855;
    public static final int title_subtitle_navigation_view = 2131558856;
    /**
     * toolbar (2131558857) and toolbar_layout (2131558858) are adjacent, the shorter name first.
     */
    public static final int toolbar = 2131558857;
    public static final int toolbar_layout = 2131558858;
    public static final int transfer_hub_layout = 2131558859;
    public static final int ui_start_stop_button = 2131558860;
    public static final int ui_toggle_slider = 2131558861;
    public static final int ui_volume_seek_bar = 2131558862;
    public static final int unreachable_view = 2131558863;
    public static final int valve_view = 2131558865;
    public static final int video_slide_view = 2131558866;
    public static final int view_pager = 2131558867;
    public static final int water_heater_view_tank = 2131558868;
    /**
     * webview (2131558869), webview_layout (870) and webview_slide_view (871) follow the prefix
     * rule. water_heater_view_tank, just before them at 868, sorts ahead because 'a' is below 'e'.
     */
    public static final int webview = 2131558869;
    public static final int webview_layout = 2131558870;
    public static final int webview_slide_view = 2131558871;
    /**
     * whitecard (2131558873) precedes the widget_ names because 'h' is below 'i'. The widget_
     * names (2131558874 to 2131558878) sit below wifi_other_prov (2131558879) because at the third
     * character 'd' is below 'f'. wifi_settings_slide follows at 2131558880, since 'o' is below
     * 's'.
     */
    public static final int whitecard = 2131558873;
    public static final int widget_configure_user_logged_out = 2131558874;
    public static final int widget_multi_shortcuts_empty = 2131558875;
    public static final int widget_shortcuts_configure = 2131558876;
    public static final int widget_shortcuts_container = 2131558877;
    public static final int widget_shortcuts_layout = 2131558878;
    public static final int wifi_other_prov = 2131558879;
    public static final int wifi_settings_slide = 2131558880;
    public static final int wink_bright_lights_provisioning = 2131558881;
    public static final int wink_bright_listview_item = 2131558882;
    public static final int wink_core_action_dialog_edit_text = 2131558883;
    public static final int wink_core_action_dialog_number_picker = 2131558884;
    public static final int wink_core_activity_main = 2131558885;
    public static final int wink_core_blink_error = 2131558886;
    public static final int wink_core_dialog_progress_indeterminate = 2131558887;
    public static final int wink_core_terms_of_service = 2131558888;
    public static final int wink_core_update_settings = 2131558889;
    public static final int wink_plus_benefits_layout = 2131558890;
    public static final int wink_plus_cancel_layout = 2131558891;
    public static final int wink_plus_signup_payment = 2131558892;
    public static final int wink_plus_success_layout = 2131558893;
    public static final int wink_plus_terms_layout = 2131558894;
    /**
     * The last field carries the largest value, 2131558895, which is 495 above the first. Both fit
     * in an int, whose maximum 2147483647 lies 15924752 above it. In hex the first value is
     * 0x7F0D0000 and this one is 0x7F0D01EF, so between them only the low bits differ.
     */
    public static final int zigbee_remote_view = 2131558895;
}
