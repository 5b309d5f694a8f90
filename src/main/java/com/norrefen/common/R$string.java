/*
 * Maps names to fixed positive int values and does nothing else. The class holds only public
 * static final int fields, with no methods, no mutable state and no call order to respect. The
 * values take the form of Android generated string resource identifiers, handles that code passes
 * to lookups such as Resources.getString to get text. Values rise strictly in the listed order,
 * which is alphabetical by name, so no two fields share a number. Every field is a compile-time
 * constant, so javac copies its value into each class that reads it.
 */
package com.norrefen.common;

/**
 * The class is final and declares no constructor, so Java supplies the default one; an instance
 * would carry no state, and all use goes through the static fields. Callers keep the copied
 * literals, so a caller compiled against one set of values does not see a later rebuild of this
 * class with different values until it is recompiled too. Because the values are distinct
 * constants, any of them can serve as a case label, and a switch over several of them compiles
 * without duplicate-label errors.
 */
public final class R$string {
	/**
	 * The first 27 fields hold the consecutive run 2131820573 through 2131820599: 2131820599 minus
	 * 2131820573 is 26, and adding one for the starting value gives 27. Such runs are only a
	 * property of these particular numbers, not a rule the class enforces. Code should therefore
	 * name the field it wants rather than add an offset to a neighbour.
	 */
	public static final int abc_action_bar_home_description = 2131820573;
	public static final int abc_action_bar_up_description = 2131820574;
	public static final int abc_action_menu_overflow_description = 2131820575;
	public static final int abc_action_mode_done = 2131820576;
	public static final int abc_activity_chooser_view_see_all = 2131820577;
	public static final int abc_activitychooserview_choose_application = 2131820578;
	public static final int abc_capital_off = 2131820579;
	public static final int abc_capital_on = 2131820580;
	public static final int abc_menu_alt_shortcut_label = 2131820581;
	public static final int abc_menu_ctrl_shortcut_label = 2131820582;
	public static final int abc_menu_delete_shortcut_label = 2131820583;
	public static final int abc_menu_enter_shortcut_label = 2131820584;
	public static final int abc_menu_function_shortcut_label = 2131820585;
	public static final int abc_menu_meta_shortcut_label = 2131820586;
	public static final int abc_menu_shift_shortcut_label = 2131820587;
	public static final int abc_menu_space_shortcut_label = 2131820588;
	public static final int abc_menu_sym_shortcut_label = 2131820589;
	public static final int abc_prepend_shortcut_label = 2131820590;
	public static final int abc_search_hint = 2131820591;
	public static final int abc_searchview_description_clear = 2131820592;
	public static final int abc_searchview_description_query = 2131820593;
	public static final int abc_searchview_description_search = 2131820594;
	public static final int abc_searchview_description_submit = 2131820595;
	public static final int abc_searchview_description_voice = 2131820596;
	public static final int abc_shareactionprovider_share_with = 2131820597;
	public static final int abc_shareactionprovider_share_with_application = 2131820598;
	public static final int abc_toolbar_collapse_description = 2131820599;
	/**
	 * Holds 2131820618, 19 above the previous field's 2131820599, which shows that adjacent fields
	 * need not hold adjacent values. Computing the next identifier with +1 from 2131820599 would
	 * give 2131820600, a number no field here holds.
	 */
	public static final int active_since = 2131820618;
	/**
	 * From here to the last activity_ field the values span 2131820619 to 2131820708. That span
	 * has 90 numbers but only 89 fields. The one number in it that no field uses is 2131820664,
	 * between activity_smoke_detector_test_activated and activity_state_away. Stepping through
	 * this block by incrementing from the first value would therefore reach a number that matches
	 * nothing here.
	 */
	public static final int activity = 2131820619;
	public static final int activity_activate_chime = 2131820620;
	public static final int activity_actor_client = 2131820621;
	public static final int activity_all_is_well = 2131820622;
	public static final int activity_battery = 2131820623;
	public static final int activity_button_pressed = 2131820624;
	public static final int activity_color = 2131820625;
	public static final int activity_device_conjunction = 2131820626;
	public static final int activity_device_min_and_max_temp = 2131820627;
	public static final int activity_device_set_to = 2131820628;
	public static final int activity_device_single_temp = 2131820629;
	public static final int activity_device_turned_off = 2131820630;
	public static final int activity_device_turned_on = 2131820631;
	public static final int activity_display_units_set_to = 2131820632;
	public static final int activity_fan_set_to = 2131820633;
	public static final int activity_home_location = 2131820634;
	public static final int activity_key_added = 2131820635;
	public static final int activity_key_removed = 2131820636;
	public static final int activity_light_brightness = 2131820637;
	public static final int activity_mode_changed = 2131820638;
	public static final int activity_mode_fan_mode = 2131820639;
	public static final int activity_ppg_outlet_off = 2131820640;
	public static final int activity_ppg_outlet_on = 2131820641;
	public static final int activity_radio_code_set = 2131820642;
	public static final int activity_refrigerator_door_closed = 2131820643;
	public static final int activity_refrigerator_door_opened = 2131820644;
	public static final int activity_sensor_brightness_off = 2131820645;
	public static final int activity_sensor_brightness_on = 2131820646;
	public static final int activity_sensor_humidity = 2131820647;
	public static final int activity_sensor_liquid_detected = 2131820648;
	public static final int activity_sensor_liquid_not_detected = 2131820649;
	public static final int activity_sensor_loudness_started = 2131820650;
	public static final int activity_sensor_loudness_stopped = 2131820651;
	public static final int activity_sensor_motion_started = 2131820652;
	public static final int activity_sensor_motion_stopped = 2131820653;
	public static final int activity_sensor_started_blinking = 2131820654;
	public static final int activity_sensor_stopped_blinking = 2131820655;
	public static final int activity_sensor_tamper = 2131820656;
	public static final int activity_sensor_temperature = 2131820657;
	public static final int activity_sensor_vibration_started = 2131820658;
	public static final int activity_sensor_vibration_stopped = 2131820659;
	public static final int activity_set = 2131820660;
	public static final int activity_smoke_detector_co_detected = 2131820661;
	public static final int activity_smoke_detector_smoke_detected = 2131820662;
	public static final int activity_smoke_detector_test_activated = 2131820663;
	public static final int activity_state_away = 2131820665;
	/**
	 * Paired names that differ only in a final word get values by spelling, not by meaning.
	 * beeper_disabled is 2131820666, just below beeper_enabled at 2131820667, while locked at
	 * 2131820683 and unlocked at 2131820701 lie 18 apart. Code that switches between the two
	 * members of a pair must pick each field explicitly and cannot add a fixed offset.
	 */
	public static final int activity_state_beeper_disabled = 2131820666;
	public static final int activity_state_beeper_enabled = 2131820667;
	public static final int activity_state_buzzer_volume_format = 2131820668;
	public static final int activity_state_capturing_audio_started = 2131820669;
	public static final int activity_state_capturing_audio_stopped = 2131820670;
	public static final int activity_state_capturing_video_started = 2131820671;
	public static final int activity_state_capturing_video_stopped = 2131820672;
	public static final int activity_state_disabled = 2131820673;
	public static final int activity_state_discovery_mode_started = 2131820674;
	public static final int activity_state_discovery_mode_stopped = 2131820675;
	public static final int activity_state_enabled = 2131820676;
	/**
	 * Within each off/on pair, "off" sorts before "on", so off takes the lower number:
	 * fan_timer_off is 2131820677 and fan_timer_on is 2131820678. The gap is only one here, but
	 * x_off at 2131822967 and x_on at 2131822969 differ by two. The difference between a pair's
	 * values is therefore not constant.
	 */
	public static final int activity_state_fan_timer_off = 2131820677;
	public static final int activity_state_fan_timer_on = 2131820678;
	public static final int activity_state_freezer_ice_maker_off = 2131820679;
	public static final int activity_state_freezer_ice_maker_on = 2131820680;
	public static final int activity_state_home = 2131820681;
	public static final int activity_state_jammed = 2131820682;
	public static final int activity_state_locked = 2131820683;
	public static final int activity_state_muted = 2131820684;
	public static final int activity_state_occupied = 2131820685;
	public static final int activity_state_pairing_mode_entered = 2131820686;
	public static final int activity_state_pairing_mode_started = 2131820687;
	public static final int activity_state_pairing_mode_stopped = 2131820688;
	public static final int activity_state_playing_state_changed = 2131820689;
	public static final int activity_state_position_closed = 2131820690;
	public static final int activity_state_position_opened = 2131820691;
	public static final int activity_state_position_opened_percent = 2131820692;
	public static final int activity_state_refrigerator_ice_maker_off = 2131820693;
	public static final int activity_state_refrigerator_ice_maker_on = 2131820694;
	public static final int activity_state_sabbath_mode_off = 2131820695;
	public static final int activity_state_sabbath_mode_on = 2131820696;
	public static final int activity_state_schedule_disabled = 2131820697;
	public static final int activity_state_schedule_enabled = 2131820698;
	public static final int activity_state_sleep_mode_off = 2131820699;
	public static final int activity_state_sleep_mode_on = 2131820700;
	public static final int activity_state_unlocked = 2131820701;
	public static final int activity_state_unmuted = 2131820702;
	public static final int activity_state_unoccupied = 2131820703;
	public static final int activity_state_volume_changed = 2131820704;
	public static final int activity_subtitle_format = 2131820705;
	public static final int activity_used = 2131820706;
	public static final int activity_was_changed = 2131820707;
	public static final int activity_welcome_to_wink = 2131820708;
	/**
	 * Holds 2131820735, a jump of 27 above the last activity_ field at 2131820708. From here the
	 * names carry no shared prefix, and the values keep rising in alphabetical order.
	 */
	public static final int added_to_account = 2131820735;
	public static final int ago_format = 2131820742;
	public static final int all_lights = 2131820752;
	public static final int ambient_humidity = 2131820766;
	public static final int ambient_temperature = 2131820767;
	public static final int app_name = 2131820772;
	public static final int aros = 2131820776;
	public static final int august = 2131820803;
	public static final int auto = 2131820804;
	public static final int aux = 2131820812;
	public static final int aux_active_alert = 2131820813;
	public static final int avg_format = 2131820821;
	public static final int away = 2131820823;
	public static final int benefits = 2131820837;
	public static final int billing_plan = 2131820838;
	/**
	 * blind at 2131820846 and blinds at 2131820847 differ by one, but singular and plural pairs
	 * keep no fixed spacing. camera at 2131820888 and cameras at 2131820890 differ by two, and
	 * light at 2131821600 and lights at 2131821608 differ by eight. A plural field therefore
	 * cannot be derived from its singular by arithmetic.
	 */
	public static final int blind = 2131820846;
	public static final int blinds = 2131820847;
	public static final int buttons = 2131820876;
	public static final int cabinet = 2131820878;
	public static final int call_button_pressed = 2131820883;
	public static final int came_home = 2131820886;
	public static final int camera = 2131820888;
	public static final int cameras = 2131820890;
	public static final int canaries = 2131820895;
	public static final int canary = 2131820896;
	public static final int cancel_membership = 2131820901;
	public static final int cancel_membership_message = 2131820902;
	public static final int cancelled = 2131820903;
	public static final int cancelling_membership = 2131820904;
	/**
	 * celsius at 2131820914 and fahrenheit at 2131821285 lie 371 apart, because alphabetical
	 * position alone sets each value. Code that changes display units has to name both fields and
	 * choose between them, for example with a conditional, instead of computing one from the
	 * other.
	 */
	public static final int celsius = 2131820914;
	public static final int chamberlain = 2131820915;
	public static final int charge_failed = 2131820925;
	public static final int chime = 2131820933;
	public static final int chime_volume = 2131820935;
	public static final int choose_billing_cycle = 2131820940;
	public static final int closed = 2131820961;
	/**
	 * The 18 fields prefixed common_ form the unbroken run 2131820974 to 2131820991. 2131820991
	 * minus 2131820974 is 17, and adding one for the starting value gives 18, so every number in
	 * the run belongs to exactly one field.
	 */
	public static final int common_google_play_services_enable_button = 2131820974;
	public static final int common_google_play_services_enable_text = 2131820975;
	public static final int common_google_play_services_enable_title = 2131820976;
	public static final int common_google_play_services_install_button = 2131820977;
	public static final int common_google_play_services_install_text = 2131820978;
	public static final int common_google_play_services_install_title = 2131820979;
	public static final int common_google_play_services_notification_channel_name = 2131820980;
	public static final int common_google_play_services_notification_ticker = 2131820981;
	public static final int common_google_play_services_unknown_issue = 2131820982;
	public static final int common_google_play_services_unsupported_text = 2131820983;
	public static final int common_google_play_services_update_button = 2131820984;
	public static final int common_google_play_services_update_text = 2131820985;
	public static final int common_google_play_services_update_title = 2131820986;
	public static final int common_google_play_services_updating_text = 2131820987;
	public static final int common_google_play_services_wear_update_text = 2131820988;
	public static final int common_open_on_phone = 2131820989;
	public static final int common_signin_button_text = 2131820990;
	public static final int common_signin_button_text_long = 2131820991;
	public static final int cool = 2131821041;
	public static final int day_time_format = 2131821065;
	public static final int device = 2131821094;
	public static final int device_alarm_activated_alert = 2131821098;
	public static final int device_call_incoming = 2131821099;
	public static final int device_detect_motion = 2131821110;
	public static final int device_switch = 2131821125;
	public static final int device_tamper_alert = 2131821126;
	/**
	 * devices at 2131821127 comes after every device_ field, for example device_tamper_alert at
	 * 2131821126. The underscore, character code 95, sorts before the lowercase letters, codes 97
	 * to 122, so a name extended with "_" always ranks below the same name extended with a letter.
	 */
	public static final int devices = 2131821127;
	public static final int dismissed_alerts = 2131821146;
	public static final int dome = 2131821153;
	public static final int done = 2131821154;
	public static final int door = 2131821156;
	public static final int doorbell = 2131821160;
	public static final int doorbells = 2131821167;
	public static final int drawer = 2131821171;
	public static final int dry = 2131821172;
	public static final int eco = 2131821174;
	public static final int ecosmart = 2131821175;
	/**
	 * The four edit_billing_plan_ fields hold 2131821177 through 2131821180, ordered annually,
	 * monthly, to_annually, to_monthly. This is spelling order, so the "to_" forms follow both
	 * bare forms rather than sitting next to their counterparts.
	 */
	public static final int edit_billing_plan_annually = 2131821177;
	public static final int edit_billing_plan_monthly = 2131821178;
	public static final int edit_billing_plan_to_annually = 2131821179;
	public static final int edit_billing_plan_to_monthly = 2131821180;
	public static final int egg_minder = 2131821188;
	public static final int egg_minders = 2131821189;
	public static final int em_eggs_nearing_expiration = 2131821192;
	public static final int em_low_on_eggs = 2131821194;
	public static final int email = 2131821208;
	public static final int energy = 2131821227;
	public static final int energy_export = 2131821229;
	public static final int energy_export_sentence = 2131821230;
	public static final int energy_import = 2131821233;
	public static final int energy_import_sentence = 2131821234;
	public static final int energy_monitor = 2131821235;
	public static final int energy_monitors = 2131821236;
	public static final int energy_ratio = 2131821239;
	public static final int energy_ratio_sentence = 2131821240;
	public static final int enter_payment_information = 2131821249;
	public static final int eti = 2131821272;
	public static final int every_format = 2131821277;
	public static final int everyday = 2131821278;
	public static final int fahrenheit = 2131821285;
	public static final int failed_to_operate = 2131821287;
	public static final int fan = 2131821297;
	/**
	 * Values follow spelling, so the three fan speeds rank high at 2131821302, low at 2131821309
	 * and med at 2131821310. A list that must present them in any other order has to arrange the
	 * fields itself; sorting by value gives high, low, med.
	 */
	public static final int fan_high = 2131821302;
	public static final int fan_low = 2131821309;
	public static final int fan_med = 2131821310;
	public static final int fans = 2131821315;
	public static final int flex_energy_hub = 2131821357;
	public static final int freezer = 2131821364;
	/**
	 * The seven *_short day fields are scattered through the class: friday 2131821372, monday
	 * 2131821763, saturday 2131822281, sunday 2131822568, thursday 2131822651, tuesday 2131822696,
	 * wednesday 2131822806. Sorting them by value yields alphabetical order, not calendar order,
	 * so a week view must list the fields explicitly in the order it needs.
	 */
	public static final int friday_short = 2131821372;
	public static final int garage_door = 2131821390;
	public static final int garage_doors = 2131821400;
	public static final int ge = 2131821404;
	public static final int general = 2131821407;
	public static final int go_control = 2131821415;
	public static final int group = 2131821429;
	public static final int groups = 2131821433;
	public static final int had_energy_ratio = 2131821434;
	public static final int had_power_deficit = 2131821435;
	public static final int had_power_surplus = 2131821436;
	public static final int hampton_bay = 2131821437;
	public static final int heat = 2131821441;
	public static final int help_wink_plus_message = 2131821455;
	public static final int help_wink_plus_message_unlocked = 2131821456;
	public static final int home = 2131821461;
	public static final int honeywell = 2131821468;
	public static final int hub = 2131821472;
	public static final int hubs = 2131821505;
	public static final int humidity = 2131821515;
	public static final int icon = 2131821523;
	public static final int icons = 2131821525;
	public static final int key = 2131821570;
	public static final int keys = 2131821572;
	public static final int kidde = 2131821573;
	public static final int kwikset = 2131821578;
	public static final int last_changed_format = 2131821581;
	public static final int led_indicator = 2131821595;
	public static final int left_home = 2131821597;
	public static final int leviton = 2131821598;
	public static final int light = 2131821600;
	public static final int light_detected = 2131821603;
	public static final int lights = 2131821608;
	public static final int link_hub = 2131821625;
	public static final int linkedservice_auth_error = 2131821640;
	public static final int linkedservice_auth_label = 2131821641;
	public static final int linkedservice_request_error = 2131821642;
	public static final int lock = 2131821658;
	public static final int lock_reminder_delete_alert = 2131821668;
	public static final int locks = 2131821673;
	public static final int look_out = 2131821683;
	public static final int lutron = 2131821712;
	public static final int media_player = 2131821736;
	public static final int media_players = 2131821737;
	/**
	 * mode_1 through mode_4 hold the consecutive values 2131821749 to 2131821752. mode_auto at
	 * 2131821753 and mode_breeze at 2131821754 continue the run, then mode_heat_cool jumps to
	 * 2131821758. Computing mode_1 plus n minus 1 therefore reaches mode_n only for n from 1 to 4,
	 * and beyond that lands on other fields or on unused numbers.
	 */
	public static final int mode_1 = 2131821749;
	public static final int mode_2 = 2131821750;
	public static final int mode_3 = 2131821751;
	public static final int mode_4 = 2131821752;
	public static final int mode_auto = 2131821753;
	public static final int mode_breeze = 2131821754;
	public static final int mode_heat_cool = 2131821758;
	public static final int moisture_detected = 2131821762;
	public static final int monday_short = 2131821763;
	public static final int month_subscription = 2131821767;
	public static final int monthly_cycle_completed = 2131821769;
	public static final int monthly_cycle_skipped = 2131821770;
	public static final int monthly_cycle_started = 2131821771;
	public static final int motion = 2131821780;
	public static final int motion_detected = 2131821782;
	public static final int motion_sensitivity = 2131821785;
	public static final int my_location = 2131821826;
	public static final int nest = 2131821838;
	public static final int never = 2131821851;
	public static final int never_expires = 2131821852;
	public static final int next_payment = 2131821867;
	public static final int night = 2131821869;
	public static final int nimbus = 2131821872;
	public static final int no_activity = 2131821943;
	public static final int no_light_detected = 2131821954;
	public static final int no_motion_detected = 2131821962;
	public static final int no_music = 2131821963;
	public static final int no_sound_detected = 2131821966;
	public static final int no_vibration_detected = 2131821969;
	public static final int normal = 2131821977;
	public static final int notifications = 2131821989;
	public static final int occupancy = 2131821995;
	public static final int occupied = 2131821996;
	public static final int off = 2131821997;
	public static final int offline = 2131821998;
	/**
	 * Holds 2131822000. Like every value here, it stays below Integer.MAX_VALUE, 2147483647.
	 * Doubling even the smallest value, 2131820573, gives 4263641146, which does not fit in an int
	 * and wraps to a negative number. Sums or averages of these identifiers therefore overflow.
	 */
	public static final int offline_list_status_format = 2131822000;
	public static final int open = 2131822010;
	public static final int opened = 2131822013;
	public static final int osram = 2131822018;
	public static final int outlet = 2131822020;
	public static final int outlets = 2131822021;
	public static final int patio_door = 2131822044;
	public static final int payment_finish = 2131822046;
	public static final int payment_settings = 2131822047;
	public static final int pella = 2131822068;
	public static final int pella_bridge = 2131822069;
	public static final int pella_bridges = 2131822070;
	public static final int performance = 2131822074;
	/**
	 * armed at 2131822075 lies below disarmed at 2131822076, while vacation_mode_disabled at
	 * 2131822771 lies below vacation_mode_enabled at 2131822772. Whether the "active" or
	 * "inactive" word gets the lower number depends only on spelling, so value order carries no
	 * meaning about state.
	 */
	public static final int pest_control_armed = 2131822075;
	public static final int pest_control_disarmed = 2131822076;
	public static final int pest_control_label = 2131822077;
	public static final int pest_control_triggered = 2131822078;
	public static final int philips = 2131822094;
	public static final int pivot_power_genius = 2131822101;
	public static final int porkfolio = 2131822116;
	public static final int power_ratio = 2131822120;
	/**
	 * privacy, privacy_off and privacy_on hold 2131822135, 2131822136 and 2131822137. A bare name
	 * always ranks before its suffixed forms, because a string that is a prefix of another sorts
	 * first.
	 */
	public static final int privacy = 2131822135;
	public static final int privacy_off = 2131822136;
	public static final int privacy_on = 2131822137;
	public static final int quiet = 2131822163;
	public static final int quirky = 2131822164;
	public static final int quirky_ge = 2131822166;
	public static final int rachio = 2131822168;
	public static final int refrigerator = 2131822203;
	public static final int refrigerators = 2131822208;
	public static final int refuel = 2131822209;
	public static final int relative_future = 2131822211;
	public static final int relative_future_short = 2131822212;
	public static final int relay = 2131822213;
	public static final int relays = 2131822217;
	public static final int remote = 2131822221;
	public static final int remotes = 2131822225;
	public static final int renew_membership = 2131822230;
	public static final int rheem = 2131822266;
	public static final int robot = 2131822269;
	public static final int robots = 2131822274;
	public static final int saturday_short = 2131822281;
	public static final int schlage = 2131822294;
	public static final int search_menu_title = 2131822296;
	public static final int sensor = 2131822327;
	public static final int sensor_dry = 2131822329;
	public static final int sensor_locked_label = 2131822332;
	public static final int sensor_requires_spotter_to_be_plugged_in = 2131822333;
	public static final int sensor_title_format = 2131822336;
	public static final int sensor_unlocked_label = 2131822338;
	public static final int sensors = 2131822339;
	public static final int service_provider = 2131822356;
	public static final int shared_with_x = 2131822441;
	public static final int shortcut = 2131822443;
	public static final int shortcuts = 2131822449;
	public static final int shutoff_valve = 2131822453;
	public static final int shutoff_valves = 2131822454;
	/**
	 * The siren fields run from siren at 2131822457 through siren_volume at 2131822474, then
	 * sirens at 2131822475. By the underscore rule, sirens follows every siren_ name. The values
	 * inside the group are not contiguous; for example siren_only at 2131822466 is followed by
	 * siren_sound at 2131822471.
	 */
	public static final int siren = 2131822457;
	public static final int siren_and_strobe = 2131822459;
	public static final int siren_off = 2131822464;
	public static final int siren_on = 2131822465;
	public static final int siren_only = 2131822466;
	public static final int siren_sound = 2131822471;
	public static final int siren_volume = 2131822474;
	public static final int sirens = 2131822475;
	public static final int smart_switch = 2131822501;
	public static final int smoke_alarm = 2131822505;
	public static final int smoke_alarms = 2131822506;
	public static final int somfy = 2131822514;
	public static final int somfy_bridge = 2131822515;
	public static final int somfy_bridges = 2131822516;
	public static final int sonos = 2131822517;
	public static final int sound = 2131822520;
	public static final int sound_detected = 2131822521;
	public static final int sound_effect = 2131822522;
	public static final int speed = 2131822528;
	public static final int spotter = 2131822530;
	public static final int spotters = 2131822534;
	public static final int sprinkler = 2131822535;
	public static final int sprinklers = 2131822537;
	public static final int status = 2131822549;
	public static final int status_bar_notification_info_overflow = 2131822550;
	public static final int still_open = 2131822555;
	public static final int strobe_only = 2131822563;
	public static final int sunday_short = 2131822568;
	public static final int switches = 2131822579;
	public static final int tapt = 2131822592;
	public static final int tcp = 2131822599;
	public static final int temp = 2131822612;
	public static final int temperature = 2131822616;
	/**
	 * above at 2131822618 and below at 2131822619 are adjacent. Adjacency does not link them in
	 * any other way: each is a separate handle, and code comparing thresholds must test against
	 * the field names, not assume one is the other plus one.
	 */
	public static final int temperature_alerts_above = 2131822618;
	public static final int temperature_alerts_below = 2131822619;
	public static final int terms_agree_membership = 2131822623;
	public static final int terms_and_conditions = 2131822624;
	public static final int thermostat = 2131822639;
	public static final int thermostats = 2131822646;
	public static final int three_across = 2131822650;
	public static final int thursday_short = 2131822651;
	public static final int today = 2131822666;
	public static final int tuesday_short = 2131822696;
	public static final int two_across = 2131822710;
	public static final int undesired_state_format = 2131822725;
	public static final int unknown = 2131822728;
	public static final int unknown_device = 2131822730;
	public static final int unoccupied = 2131822739;
	public static final int unshared_from_x = 2131822742;
	public static final int user = 2131822766;
	public static final int users = 2131822770;
	public static final int vacation_mode_disabled = 2131822771;
	public static final int vacation_mode_enabled = 2131822772;
	public static final int verb_ago_format = 2131822778;
	public static final int verilock_translator = 2131822783;
	public static final int verilock_translators = 2131822784;
	public static final int vibration = 2131822786;
	public static final int vibration_detected = 2131822787;
	public static final int volume = 2131822794;
	public static final int water = 2131822803;
	public static final int water_heater = 2131822804;
	public static final int water_heaters = 2131822805;
	public static final int wednesday_short = 2131822806;
	public static final int weekdays = 2131822808;
	public static final int weekends = 2131822809;
	public static final int wet = 2131822811;
	public static final int window = 2131822849;
	public static final int wink = 2131822853;
	public static final int wink_plus_benefits = 2131822951;
	public static final int wink_plus_do_this = 2131822952;
	public static final int wink_plus_membership = 2131822953;
	public static final int wink_plus_success_message = 2131822954;
	public static final int wink_plus_terms_title = 2131822955;
	public static final int wink_starter_kits = 2131822960;
	public static final int x_off = 2131822967;
	public static final int x_on = 2131822969;
	public static final int year_subscription = 2131822970;
	public static final int yesterday = 2131822972;
	public static final int zone = 2131822978;
	/**
	 * Holds 2131822979, the largest value in the class. Every value lies between 2131820573 and
	 * 2131822979, so all are positive and none is 0. A 0 stored where one of these is expected
	 * therefore matches no field, and an equality check against any constant here returns false
	 * for it.
	 */
	public static final int zones = 2131822979;
}
