/*
 * Maps each drawable name to one int and does nothing else: no method runs and no field changes,
 * so reading a field is the whole interface. All values share the upper sixteen bits 0x7F08, so
 * the package byte is 0x7F and the type byte is 0x08 everywhere, and only the low sixteen bits
 * tell the fields apart. The fields are sorted by name, and their values rise strictly from the
 * first field to the last, so no two fields hold the same number. Some stretches are contiguous
 * and others jump, so a field's value can only be read, not worked out from a neighbour's.
 */
package com.norrefen.common;

/**
 * Compile-time int constants naming drawable resources for the com.norrefen.common package. Each value
 * is an Android resource ID in the 0xPPTTEEEE layout: a package byte, a type byte and a 16-bit
 * entry index. The fields are static final with constant initializers, so javac copies the numbers
 * into every class that reads them. A changed value only reaches a caller after that caller is
 * recompiled against this class. Resource IDs are assigned per build, so pass these numbers to
 * Resources APIs at runtime rather than storing them or sending them between builds.
 */
public final class R$drawable {
    /**
     * Worked split of 2131230728: 0x7F times 2^24 is 2130706432, 0x08 times 2^16 is 524288, and
     * the remainder is 8. So value >>> 24 gives 127, (value >>> 16) & 0xFF gives 8, and value &
     * 0xFFFF gives 8. Every entry index below equals the value minus 2131230720, the shared
     * 0x7F080000 base.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
    /**
     * The top byte is 0x7F, which is below 0x80, so every value stays positive as a signed int.
     * With base 2131230720 and the largest entry index far below 65536, none comes near
     * Integer.MAX_VALUE (2147483647), so ordinary signed comparisons order these values the same
     * way their hex forms do.
     */
    public static final int abc_action_bar_item_background_material = 2131230729;
    /**
     * These fields are constant variables, so they are legal case labels in a switch. Their values
     * are all distinct, so a switch that lists any set of them compiles without a duplicate-label
     * error.
     */
    public static final int abc_btn_borderless_material = 2131230730;
    public static final int abc_btn_check_material = 2131230731;
    /**
     * The _anim field sits one past its plain sibling (2131230731, then 2131230732). They are two
     * separate resources, and choosing between them means choosing a field, not applying an
     * offset.
     */
    public static final int abc_btn_check_material_anim = 2131230732;
    /**
     * The trailing digits in _000 and _015 are part of the names and index nothing: the two values
     * differ by one (2131230733 and 2131230734), while the suffixes differ by fifteen.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
    public static final int abc_btn_colored_material = 2131230735;
    public static final int abc_btn_default_mtrl_shape = 2131230736;
    public static final int abc_btn_radio_material = 2131230737;
    public static final int abc_btn_radio_material_anim = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
    /**
     * The same holds for _00001 and _00012: their values, 2131230741 and 2131230742, are adjacent
     * even though the suffix digits are eleven apart.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;
    public static final int abc_cab_background_internal_bg = 2131230743;
    public static final int abc_cab_background_top_material = 2131230744;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230745;
    public static final int abc_control_background_material = 2131230746;
    public static final int abc_dialog_material_background = 2131230747;
    public static final int abc_edit_text_material = 2131230748;
    public static final int abc_ic_ab_back_material = 2131230749;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;
    public static final int abc_ic_clear_material = 2131230751;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;
    public static final int abc_ic_go_search_api_material = 2131230753;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;
    public static final int abc_ic_menu_overflow_material = 2131230756;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;
    public static final int abc_ic_search_api_material = 2131230760;
    /**
     * The 16, 36 and 48 in these star names are not encoded in the values. The full stars are
     * 2131230761 to 2131230763 and the half stars 2131230764 to 2131230766, so choosing a size
     * means naming the field.
     */
    public static final int abc_ic_star_black_16dp = 2131230761;
    public static final int abc_ic_star_black_36dp = 2131230762;
    public static final int abc_ic_star_black_48dp = 2131230763;
    public static final int abc_ic_star_half_black_16dp = 2131230764;
    public static final int abc_ic_star_half_black_36dp = 2131230765;
    public static final int abc_ic_star_half_black_48dp = 2131230766;
    public static final int abc_ic_voice_search_api_material = 2131230767;
    /**
     * Dark and light pairs in this stretch run dark first, then light, by name; for example
     * 2131230768 is followed by 2131230769.
     */
    public static final int abc_item_background_holo_dark = 2131230768;
    public static final int abc_item_background_holo_light = 2131230769;
    public static final int abc_list_divider_material = 2131230770;
    public static final int abc_list_divider_mtrl_alpha = 2131230771;
    public static final int abc_list_focused_holo = 2131230772;
    public static final int abc_list_longpressed_holo = 2131230773;
    public static final int abc_list_pressed_holo_dark = 2131230774;
    public static final int abc_list_pressed_holo_light = 2131230775;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230776;
    public static final int abc_list_selector_background_transition_holo_light = 2131230777;
    public static final int abc_list_selector_disabled_holo_dark = 2131230778;
    public static final int abc_list_selector_disabled_holo_light = 2131230779;
    public static final int abc_list_selector_holo_dark = 2131230780;
    public static final int abc_list_selector_holo_light = 2131230781;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230782;
    public static final int abc_popup_background_mtrl_mult = 2131230783;
    /**
     * The three ratingbar fields sit one apart at 2131230784 to 2131230786, in the name order
     * indicator, plain, small.
     */
    public static final int abc_ratingbar_indicator_material = 2131230784;
    public static final int abc_ratingbar_material = 2131230785;
    public static final int abc_ratingbar_small_material = 2131230786;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230788;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230789;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230790;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230791;
    public static final int abc_seekbar_thumb_material = 2131230792;
    public static final int abc_seekbar_tick_mark_material = 2131230793;
    public static final int abc_seekbar_track_material = 2131230794;
    public static final int abc_spinner_mtrl_am_alpha = 2131230795;
    public static final int abc_spinner_textfield_background_material = 2131230796;
    public static final int abc_switch_thumb_material = 2131230797;
    public static final int abc_switch_track_mtrl_alpha = 2131230798;
    public static final int abc_tab_indicator_material = 2131230799;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230800;
    public static final int abc_text_cursor_material = 2131230801;
    /**
     * Left, middle and right handles each come as _dark and then _light, six values from
     * 2131230802 to 2131230807. Throughout that run, a dark field plus one gives its light
     * partner.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230804;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230806;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230807;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230808;
    public static final int abc_textfield_default_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230811;
    public static final int abc_textfield_search_material = 2131230812;
    /**
     * This field closes a run in which each value is one more than the one before, covering entry
     * indices 8 through 93 (2131230813 minus 2131230720). The next field jumps to index 158, so
     * the step between groups differs from the step inside them.
     */
    public static final int abc_vector_test = 2131230813;
    /**
     * The eight btn_ fields form their own unbroken run, indices 158 to 165, that is 2131230878
     * through 2131230885.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230878;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230879;
    public static final int btn_checkbox_unchecked_mtrl = 2131230880;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230881;
    public static final int btn_radio_off_mtrl = 2131230882;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230883;
    public static final int btn_radio_on_mtrl = 2131230884;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230885;
    /**
     * These six fields come in off/on pairs, and each _on value is its _off value plus one:
     * 2131230891 and 2131230892, 2131230894 and 2131230895, 2131230897 and 2131230898. From one
     * pair to the next the step is three. The +1 comes from the present numbering, not from any
     * rule the class enforces, so switching state means naming the other field.
     */
    public static final int canary_away_off = 2131230891;
    public static final int canary_away_on = 2131230892;
    public static final int canary_home_off = 2131230894;
    public static final int canary_home_on = 2131230895;
    public static final int canary_sleep_off = 2131230897;
    public static final int canary_sleep_on = 2131230898;
    /**
     * The nineteen fields starting here are each one apart, from 2131230911 to 2131230929 (entry
     * indices 191 to 209), and their name order matches their numeric order exactly.
     */
    public static final int common_full_open_on_phone = 2131230911;
    public static final int common_google_signin_btn_icon_dark = 2131230912;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230913;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230914;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230915;
    public static final int common_google_signin_btn_icon_disabled = 2131230916;
    public static final int common_google_signin_btn_icon_light = 2131230917;
    public static final int common_google_signin_btn_icon_light_focused = 2131230918;
    public static final int common_google_signin_btn_icon_light_normal = 2131230919;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230920;
    public static final int common_google_signin_btn_text_dark = 2131230921;
    public static final int common_google_signin_btn_text_dark_focused = 2131230922;
    public static final int common_google_signin_btn_text_dark_normal = 2131230923;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230924;
    public static final int common_google_signin_btn_text_disabled = 2131230925;
    public static final int common_google_signin_btn_text_light = 2131230926;
    public static final int common_google_signin_btn_text_light_focused = 2131230927;
    public static final int common_google_signin_btn_text_light_normal = 2131230928;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230929;
    /**
     * Two adjacent values, 2131230986 and 2131230987 (indices 266 and 267), follow a jump of 57
     * from the previous field.
     */
    public static final int googleg_disabled_color_18 = 2131230986;
    public static final int googleg_standard_color_18 = 2131230987;
    /**
     * The plain name and its _mono form are adjacent at 2131231002 and 2131231003.
     */
    public static final int hamptonbay = 2131231002;
    public static final int hamptonbay_mono = 2131231003;
    /**
     * The ic_ fields start at index 333 (2131231053) and are not contiguous: the next value,
     * 2131231055, is two higher, so a field's position in the list is not an offset from the base.
     */
    public static final int ic_battery_low = 2131231053;
    public static final int ic_blinds_closed = 2131231055;
    public static final int ic_blinds_open = 2131231056;
    /**
     * Bottom and top sort in that order and sit two apart, at 2131231077 and 2131231079.
     */
    public static final int ic_button_relay_bottom_smart_button = 2131231077;
    public static final int ic_button_relay_top_smart_button = 2131231079;
    public static final int ic_check_mark = 2131231089;
    public static final int ic_cool = 2131231096;
    public static final int ic_danger = 2131231097;
    /**
     * Worked example of one icon family: _display, _fill, _selection and _stroke hold 2131231102
     * to 2131231105, indices 382 to 385. The suffixes follow alphabetical order, so within a
     * family _display comes first and _stroke last among these four.
     */
    public static final int ic_device_ac_display = 2131231102;
    public static final int ic_device_ac_fill = 2131231103;
    public static final int ic_device_ac_selection = 2131231104;
    public static final int ic_device_ac_stroke = 2131231105;
    /**
     * These three _selection fields share a run, 2131231108 to 2131231110, with no _display, _fill
     * or _stroke field next to them.
     */
    public static final int ic_device_arlo_pro_selection = 2131231108;
    public static final int ic_device_arlo_q_selection = 2131231109;
    public static final int ic_device_arlo_wireless_selection = 2131231110;
    /**
     * The four-suffix pattern repeats here at 2131231111 to 2131231114, so _stroke is _display
     * plus three, as in the family above.
     */
    public static final int ic_device_blinds_display = 2131231111;
    public static final int ic_device_blinds_fill = 2131231112;
    public static final int ic_device_blinds_selection = 2131231113;
    public static final int ic_device_blinds_stroke = 2131231114;
    /**
     * Closed and open forms interleave by name: closed_display is 2131231115, closed_stroke
     * 2131231116, open_display 2131231117 and open_stroke 2131231118. Moving from a closed field
     * to the matching open one therefore adds two here.
     */
    public static final int ic_device_cabinet_closed_display = 2131231115;
    public static final int ic_device_cabinet_closed_stroke = 2131231116;
    public static final int ic_device_cabinet_open_display = 2131231117;
    public static final int ic_device_cabinet_open_stroke = 2131231118;
    /**
     * The plain camera name sorts ahead of its suffixed forms, and the extra _sleep_fill falls
     * between _fill (2131231121) and _stroke (2131231123). Fill plus one therefore lands on
     * _sleep_fill here, not on _stroke as in the four-suffix families above.
     */
    public static final int ic_device_camera = 2131231119;
    public static final int ic_device_camera_display = 2131231120;
    public static final int ic_device_camera_fill = 2131231121;
    public static final int ic_device_camera_sleep_fill = 2131231122;
    public static final int ic_device_camera_stroke = 2131231123;
    /**
     * The plain name is 2131231124, then come its _display (2131231125) and _fill (2131231126),
     * then three _flex forms at 2131231127 to 2131231129. Only after those does _stroke come, at
     * 2131231130, because 'f' sorts before 's'.
     */
    public static final int ic_device_canary = 2131231124;
    public static final int ic_device_canary_display = 2131231125;
    public static final int ic_device_canary_fill = 2131231126;
    public static final int ic_device_canary_flex = 2131231127;
    public static final int ic_device_canary_flex_fill = 2131231128;
    public static final int ic_device_canary_flex_stroke = 2131231129;
    public static final int ic_device_canary_stroke = 2131231130;
    public static final int ic_device_dome_siren = 2131231131;
    public static final int ic_device_dome_water_main_shutoff_valve = 2131231134;
    /**
     * The door fields have no plain name and no _selection. Open has _display, _fill and _stroke
     * (2131231139 to 2131231141), while closed has only _display and _stroke (2131231137 and
     * 2131231138).
     */
    public static final int ic_device_door_closed_display = 2131231137;
    public static final int ic_device_door_closed_stroke = 2131231138;
    public static final int ic_device_door_open_display = 2131231139;
    public static final int ic_device_door_open_fill = 2131231140;
    public static final int ic_device_door_open_stroke = 2131231141;
    public static final int ic_device_doorbell_selection = 2131231142;
    public static final int ic_device_dropcam_off_stroke = 2131231143;
    public static final int ic_device_dropcam_on_stroke = 2131231144;
    public static final int ic_device_dropcam_selection = 2131231145;
    public static final int ic_device_eggminder_display = 2131231146;
    public static final int ic_device_eggminder_fill = 2131231147;
    public static final int ic_device_eggminder_selection = 2131231148;
    public static final int ic_device_eggminder_stroke = 2131231149;
    public static final int ic_device_energy_monitoring = 2131231150;
    public static final int ic_device_fan_display = 2131231151;
    public static final int ic_device_fan_fill = 2131231152;
    public static final int ic_device_fan_stroke = 2131231153;
    /**
     * _fans follows _fan_stroke because '_' (0x5F) sorts before 's' (0x73), and the values
     * 2131231153 and 2131231154 keep that order.
     */
    public static final int ic_device_fans = 2131231154;
    /**
     * _display is 2131231155, _fill 2131231156 and _stroke 2131231158, so _stroke is _display plus
     * three, as in the ac family. Fill plus one, 2131231157, lies strictly between two consecutive
     * values, so no field of this class holds it.
     */
    public static final int ic_device_flex_living_display = 2131231155;
    public static final int ic_device_flex_living_fill = 2131231156;
    public static final int ic_device_flex_living_stroke = 2131231158;
    public static final int ic_device_fridge_display = 2131231159;
    public static final int ic_device_fridge_fill = 2131231160;
    public static final int ic_device_fridge_selection = 2131231161;
    public static final int ic_device_fridge_stroke = 2131231162;
    /**
     * Three forms of one name interleave here: closed (_display, _stroke), plain (_display, _fill)
     * and open (_display, _stroke), followed by _selection and the plain _stroke. In name order
     * this gives 2131231163 to 2131231170, because closed < display < fill < open < selection <
     * stroke.
     */
    public static final int ic_device_garagedoor_closed_display = 2131231163;
    public static final int ic_device_garagedoor_closed_stroke = 2131231164;
    public static final int ic_device_garagedoor_display = 2131231165;
    public static final int ic_device_garagedoor_fill = 2131231166;
    public static final int ic_device_garagedoor_open_display = 2131231167;
    public static final int ic_device_garagedoor_open_stroke = 2131231168;
    public static final int ic_device_garagedoor_selection = 2131231169;
    public static final int ic_device_garagedoor_stroke = 2131231170;
    public static final int ic_device_ge_link_hub_display = 2131231171;
    public static final int ic_device_ge_link_hub_fill = 2131231172;
    public static final int ic_device_ge_link_hub_stroke = 2131231173;
    /**
     * The hub2 fields come before the hub_ fields because '2' (0x32) sorts before '_' (0x5F).
     * Their values, 2131231175 and 2131231176, therefore precede hub_display at 2131231177.
     */
    public static final int ic_device_hub2_selection = 2131231175;
    public static final int ic_device_hub2_stroke = 2131231176;
    public static final int ic_device_hub_display = 2131231177;
    public static final int ic_device_hub_fill = 2131231178;
    public static final int ic_device_hub_stroke = 2131231179;
    public static final int ic_device_hubs_selection = 2131231180;
    /**
     * _off_stroke, _on_stroke and _power_selection sit between _fill (2131231183) and the plain
     * _stroke (2131231187), so here the plain stroke is four past the fill, not one.
     */
    public static final int ic_device_lights_display = 2131231182;
    public static final int ic_device_lights_fill = 2131231183;
    public static final int ic_device_lights_off_stroke = 2131231184;
    public static final int ic_device_lights_on_stroke = 2131231185;
    public static final int ic_device_lights_power_selection = 2131231186;
    public static final int ic_device_lights_stroke = 2131231187;
    /**
     * _dry_stroke is 2131231188 and _wet_stroke is 2131231190. The value 2131231189 between them
     * is held by no field here, since values rise strictly.
     */
    public static final int ic_device_liquid_dry_stroke = 2131231188;
    public static final int ic_device_liquid_wet_stroke = 2131231190;
    public static final int ic_device_lock_august_selection = 2131231191;
    public static final int ic_device_locks_display = 2131231192;
    public static final int ic_device_locks_fill = 2131231193;
    public static final int ic_device_locks_selection = 2131231194;
    public static final int ic_device_locks_stroke = 2131231195;
    /**
     * Motion has only _fill and _stroke, at 2131231201 and 2131231202; the lock family before it
     * ends at 2131231195.
     */
    public static final int ic_device_motion_fill = 2131231201;
    public static final int ic_device_motion_stroke = 2131231202;
    /**
     * The state forms sort in among the plain ones: plain 2131231203, _armed_stroke 2131231204,
     * _disarmed_stroke 2131231205, _stroke 2131231206 and _triggered_stroke 2131231207. The plain
     * _stroke is therefore at neither end of the family.
     */
    public static final int ic_device_mouser = 2131231203;
    public static final int ic_device_mouser_armed_stroke = 2131231204;
    public static final int ic_device_mouser_disarmed_stroke = 2131231205;
    public static final int ic_device_mouser_stroke = 2131231206;
    public static final int ic_device_mouser_triggered_stroke = 2131231207;
    public static final int ic_device_nimbus_display = 2131231208;
    public static final int ic_device_nimbus_fill = 2131231209;
    public static final int ic_device_nimbus_selection = 2131231210;
    public static final int ic_device_nimbus_stroke = 2131231211;
    public static final int ic_device_patiodoor_closed_display = 2131231212;
    public static final int ic_device_patiodoor_closed_stroke = 2131231213;
    public static final int ic_device_patiodoor_open_display = 2131231214;
    public static final int ic_device_patiodoor_open_stroke = 2131231215;
    public static final int ic_device_pella_bridge_display = 2131231216;
    public static final int ic_device_pella_bridge_fill = 2131231217;
    public static final int ic_device_pella_bridge_stroke = 2131231218;
    public static final int ic_device_pellahub_selection = 2131231219;
    public static final int ic_device_pico_display = 2131231220;
    public static final int ic_device_pico_fill = 2131231221;
    public static final int ic_device_pico_stroke = 2131231222;
    /**
     * _off_stroke (2131231225) and _on_stroke (2131231226) lie between _fill and _selection, so
     * _stroke closes this six-field family at 2131231228.
     */
    public static final int ic_device_pivotpower_display = 2131231223;
    public static final int ic_device_pivotpower_fill = 2131231224;
    public static final int ic_device_pivotpower_off_stroke = 2131231225;
    public static final int ic_device_pivotpower_on_stroke = 2131231226;
    public static final int ic_device_pivotpower_selection = 2131231227;
    public static final int ic_device_pivotpower_stroke = 2131231228;
    public static final int ic_device_plumbing_water = 2131231229;
    public static final int ic_device_porkfolio_display = 2131231230;
    public static final int ic_device_porkfolio_fill = 2131231231;
    public static final int ic_device_porkfolio_selection = 2131231232;
    public static final int ic_device_porkfolio_stroke = 2131231233;
    public static final int ic_device_projectone_display = 2131231234;
    public static final int ic_device_projectone_fill = 2131231235;
    public static final int ic_device_projectone_selection = 2131231236;
    public static final int ic_device_projectone_stroke = 2131231237;
    public static final int ic_device_refuel_display = 2131231238;
    public static final int ic_device_refuel_fill = 2131231239;
    public static final int ic_device_refuel_selection = 2131231240;
    public static final int ic_device_refuel_stroke = 2131231241;
    public static final int ic_device_remote_lutron_zigbee = 2131231242;
    public static final int ic_device_remote_selection = 2131231243;
    public static final int ic_device_ring_display = 2131231244;
    public static final int ic_device_ring_fill = 2131231245;
    public static final int ic_device_ring_stroke = 2131231246;
    /**
     * The plain field 2131231247 is followed immediately by its _display, _fill and _stroke forms
     * at 2131231248 to 2131231250, the same plain-first layout as the camera family.
     */
    public static final int ic_device_sensors = 2131231247;
    public static final int ic_device_sensors_display = 2131231248;
    public static final int ic_device_sensors_fill = 2131231249;
    public static final int ic_device_sensors_stroke = 2131231250;
    public static final int ic_device_siren_display = 2131231251;
    public static final int ic_device_siren_fill = 2131231252;
    public static final int ic_device_siren_selection = 2131231253;
    /**
     * These four fields, 2131231254 to 2131231257, sit far from the ic_smokealarm_ fields further
     * down at 2131231421 to 2131231423. The shared word in the names does not place them near each
     * other numerically.
     */
    public static final int ic_device_smokealarm_display = 2131231254;
    public static final int ic_device_smokealarm_fill = 2131231255;
    public static final int ic_device_smokealarm_selection = 2131231256;
    public static final int ic_device_smokealarm_stroke = 2131231257;
    public static final int ic_device_sonos_fill = 2131231258;
    public static final int ic_device_sonos_selection = 2131231259;
    public static final int ic_device_sonos_stroke = 2131231260;
    public static final int ic_device_spotter_display = 2131231261;
    public static final int ic_device_spotter_fill = 2131231262;
    public static final int ic_device_spotter_selection = 2131231263;
    public static final int ic_device_spotter_stroke = 2131231264;
    public static final int ic_device_spotteruniq_display = 2131231265;
    public static final int ic_device_spotteruniq_fill = 2131231266;
    public static final int ic_device_spotteruniq_selection = 2131231267;
    public static final int ic_device_spotteruniq_stroke = 2131231268;
    /**
     * The run that has been one apart since 2131231216 breaks here: the previous field is
     * 2131231268 and this one is 2131231273.
     */
    public static final int ic_device_sprinkler_display = 2131231273;
    public static final int ic_device_sprinkler_fill = 2131231274;
    public static final int ic_device_sprinkler_selection = 2131231275;
    public static final int ic_device_sprinkler_stroke = 2131231276;
    public static final int ic_device_switchmate = 2131231278;
    public static final int ic_device_tapt_display = 2131231280;
    public static final int ic_device_tapt_fill = 2131231281;
    public static final int ic_device_tapt_selection = 2131231282;
    public static final int ic_device_tapt_stroke = 2131231283;
    /**
     * The four-suffix family appears again at 2131231285 to 2131231288. The field before it ends
     * at 2131231283, so the family does not start where counting on from the previous field would
     * put it.
     */
    public static final int ic_device_thermostat_display = 2131231285;
    public static final int ic_device_thermostat_fill = 2131231286;
    public static final int ic_device_thermostat_selection = 2131231287;
    public static final int ic_device_thermostat_stroke = 2131231288;
    public static final int ic_device_translator_display = 2131231289;
    public static final int ic_device_translator_fill = 2131231290;
    public static final int ic_device_translator_stroke = 2131231291;
    public static final int ic_device_verilocktranslator = 2131231292;
    public static final int ic_device_waterheater_display = 2131231293;
    public static final int ic_device_waterheater_fill = 2131231294;
    public static final int ic_device_waterheater_selection = 2131231295;
    public static final int ic_device_waterheater_stroke = 2131231296;
    /**
     * The closed stroke, fill and plain stroke hold 2131231298 to 2131231300 and sort as closed <
     * fill < stroke.
     */
    public static final int ic_device_waterplumbng_closed_stroke = 2131231298;
    public static final int ic_device_waterplumbng_fill = 2131231299;
    public static final int ic_device_waterplumbng_stroke = 2131231300;
    public static final int ic_device_window_closed_display = 2131231301;
    public static final int ic_device_window_closed_stroke = 2131231302;
    public static final int ic_device_window_open_display = 2131231303;
    public static final int ic_device_window_open_stroke = 2131231304;
    /**
     * 2131231306 and 2131231307 are adjacent; the next two fields start at 2131231310, three
     * later.
     */
    public static final int ic_device_wink_hub2_display = 2131231306;
    public static final int ic_device_wink_hub2_fill = 2131231307;
    public static final int ic_device_wink_siren_selection = 2131231310;
    public static final int ic_device_wink_siren_stroke = 2131231311;
    /**
     * The single-name icons from here on are mostly scattered. This one is 2131231314, and the
     * next five fields form a run from 2131231318 to 2131231322.
     */
    public static final int ic_eco = 2131231314;
    public static final int ic_email = 2131231318;
    public static final int ic_email_display = 2131231319;
    public static final int ic_energy = 2131231320;
    public static final int ic_energy_ratio = 2131231321;
    public static final int ic_fan = 2131231322;
    public static final int ic_favorite_icon = 2131231324;
    /**
     * The digits 1 and 5 in these names are not offsets: the values are 2131231329 and 2131231331,
     * only two apart.
     */
    public static final int ic_garage_1 = 2131231329;
    public static final int ic_garage_5 = 2131231331;
    public static final int ic_group = 2131231332;
    public static final int ic_group_display = 2131231333;
    public static final int ic_heat = 2131231334;
    public static final int ic_light = 2131231340;
    public static final int ic_location_current = 2131231347;
    public static final int ic_logo_chamberlain_active = 2131231353;
    public static final int ic_logo_ring_default = 2131231365;
    public static final int ic_logo_wink_active = 2131231368;
    public static final int ic_lutron_remote_binary_settings = 2131231371;
    public static final int ic_note = 2131231380;
    /**
     * The plain and _off forms are adjacent at 2131231381 and 2131231382, with the plain form
     * first because the shorter name sorts first.
     */
    public static final int ic_notification = 2131231381;
    public static final int ic_notification_off = 2131231382;
    public static final int ic_placeholder = 2131231384;
    public static final int ic_power = 2131231389;
    public static final int ic_power_deficit = 2131231390;
    public static final int ic_ring_stick_up_cam_selection = 2131231395;
    /**
     * The plain, _display, _off and _on forms run from 2131231396 to 2131231399, and ic_schedule
     * follows at 2131231400 with no gap.
     */
    public static final int ic_robot = 2131231396;
    public static final int ic_robot_display = 2131231397;
    public static final int ic_robot_off = 2131231398;
    public static final int ic_robot_on = 2131231399;
    public static final int ic_schedule = 2131231400;
    public static final int ic_shortcut = 2131231409;
    public static final int ic_shortcut_display = 2131231410;
    /**
     * _closed is 2131231417 and _open is 2131231418, following name order.
     */
    public static final int ic_small_drawer_closed = 2131231417;
    public static final int ic_small_drawer_open = 2131231418;
    /**
     * Three alarm forms are adjacent at 2131231421 to 2131231423, ordered co, hush, smoke by name,
     * and ic_sound continues the run at 2131231424.
     */
    public static final int ic_smokealarm_co = 2131231421;
    public static final int ic_smokealarm_hush = 2131231422;
    public static final int ic_smokealarm_smoke = 2131231423;
    public static final int ic_sound = 2131231424;
    public static final int ic_temperature = 2131231437;
    public static final int ic_user = 2131231444;
    public static final int ic_user_display = 2131231445;
    public static final int ic_water = 2131231449;
    /**
     * The ic_ section ends at 2131231449 (index 729). This value, 2131231483, is index 763, a jump
     * of 34.
     */
    public static final int kwikset = 2131231483;
    /**
     * Eight fields are each one apart, from 2131231631 to 2131231638. After that the numbers step
     * over 2131231639 and 2131231643, which no field holds, since the values rise strictly.
     */
    public static final int notification_action_background = 2131231631;
    public static final int notification_bg = 2131231632;
    public static final int notification_bg_low = 2131231633;
    public static final int notification_bg_low_normal = 2131231634;
    public static final int notification_bg_low_pressed = 2131231635;
    public static final int notification_bg_normal = 2131231636;
    public static final int notification_bg_normal_pressed = 2131231637;
    public static final int notification_icon_background = 2131231638;
    public static final int notification_template_icon_bg = 2131231640;
    public static final int notification_template_icon_low_bg = 2131231641;
    public static final int notification_tile_bg = 2131231642;
    public static final int notify_panel_notification_icon_bg = 2131231644;
    /**
     * A lone value, 2131231705 (index 985), sits between the notify field at 2131231644 and the
     * next run at 2131231754.
     */
    public static final int prov_loading_complete = 2131231705;
    /**
     * The sensorcell_ fields come before the sensors_ fields because, after the shared "sensor"
     * prefix, 'c' sorts before 's'. Their values, 2131231754 and 2131231755, are adjacent.
     */
    public static final int sensorcell_list = 2131231754;
    public static final int sensorcell_list_tag = 2131231755;
    /**
     * The sensors_big_ names form an unbroken run of 63 fields, 2131231758 to 2131231820 (indices
     * 1038 to 1100), so each value is exactly one more than the field before it.
     */
    public static final int sensors_big_cabinet_closed = 2131231758;
    public static final int sensors_big_cabinet_closed_offline = 2131231759;
    public static final int sensors_big_cabinet_open = 2131231760;
    public static final int sensors_big_cabinet_open_ffline = 2131231761;
    public static final int sensors_big_door_closed = 2131231762;
    public static final int sensors_big_door_closed_locked_offline = 2131231763;
    public static final int sensors_big_door_closed_offline = 2131231764;
    public static final int sensors_big_door_closed_unlocked_offline = 2131231765;
    public static final int sensors_big_door_closedlocked = 2131231766;
    public static final int sensors_big_door_closedopen = 2131231767;
    public static final int sensors_big_door_open = 2131231768;
    public static final int sensors_big_door_open_offline = 2131231769;
    public static final int sensors_big_drawer_closed = 2131231770;
    public static final int sensors_big_drawer_offline = 2131231771;
    public static final int sensors_big_drawer_open = 2131231772;
    public static final int sensors_big_drawer_open_offline = 2131231773;
    public static final int sensors_big_garagedoor_closed = 2131231774;
    public static final int sensors_big_garagedoor_closed_offline = 2131231775;
    public static final int sensors_big_garagedoor_open = 2131231776;
    public static final int sensors_big_garagedoor_open_offline = 2131231777;
    public static final int sensors_big_humidity_offline = 2131231778;
    public static final int sensors_big_light = 2131231779;
    public static final int sensors_big_light_offline = 2131231780;
    /**
     * The locked and unlocked forms are each followed by an _offline twin: 2131231781 and
     * 2131231782, then 2131231783 and 2131231784. In these pairs the offline value is the online
     * value plus one.
     */
    public static final int sensors_big_locks_locked = 2131231781;
    public static final int sensors_big_locks_locked_offline = 2131231782;
    public static final int sensors_big_locks_unlocked = 2131231783;
    public static final int sensors_big_locks_unlocked_offline = 2131231784;
    public static final int sensors_big_motion = 2131231785;
    public static final int sensors_big_motion_offline = 2131231786;
    public static final int sensors_big_mouser_armed = 2131231787;
    public static final int sensors_big_mouser_armed_offline = 2131231788;
    public static final int sensors_big_mouser_disarmed = 2131231789;
    public static final int sensors_big_mouser_disarmed_offline = 2131231790;
    public static final int sensors_big_mouser_exterminated = 2131231791;
    public static final int sensors_big_mouser_exterminated_offline = 2131231792;
    public static final int sensors_big_occupancy_occupied = 2131231793;
    public static final int sensors_big_occupancy_offline = 2131231794;
    public static final int sensors_big_occupancy_unoccupied = 2131231795;
    public static final int sensors_big_patiodoor_closed = 2131231796;
    public static final int sensors_big_patiodoor_closed_offline = 2131231797;
    public static final int sensors_big_patiodoor_locked = 2131231798;
    public static final int sensors_big_patiodoor_locked_offline = 2131231799;
    public static final int sensors_big_patiodoor_open = 2131231800;
    public static final int sensors_big_patiodoor_open_offline = 2131231801;
    public static final int sensors_big_patiodoor_unlocked = 2131231802;
    public static final int sensors_big_patiodoor_unlocked_offline = 2131231803;
    public static final int sensors_big_sound = 2131231804;
    public static final int sensors_big_sound_offline = 2131231805;
    public static final int sensors_big_temp_offline = 2131231806;
    public static final int sensors_big_vibration = 2131231807;
    public static final int sensors_big_vibration_offline = 2131231808;
    public static final int sensors_big_waxman_dry = 2131231809;
    public static final int sensors_big_waxman_dry_offline = 2131231810;
    public static final int sensors_big_waxman_wet = 2131231811;
    public static final int sensors_big_waxman_wet_offline = 2131231812;
    /**
     * The window forms run closed, locked, open and unlocked, each followed by its _offline form,
     * taking 2131231813 to 2131231820, the last eight values of the big group.
     */
    public static final int sensors_big_window_closed = 2131231813;
    public static final int sensors_big_window_closed_offline = 2131231814;
    public static final int sensors_big_window_locked = 2131231815;
    public static final int sensors_big_window_locked_offline = 2131231816;
    public static final int sensors_big_window_open = 2131231817;
    public static final int sensors_big_window_open_offline = 2131231818;
    public static final int sensors_big_window_unlocked = 2131231819;
    public static final int sensors_big_window_unlocked_offline = 2131231820;
    /**
     * The sensors_med_ run also has 63 fields, 2131231822 to 2131231884; no field holds
     * 2131231821. Matched by position, each med value is its big counterpart plus 64; for example,
     * door_closed goes from 2131231762 to 2131231826.
     */
    public static final int sensors_med_cabinet_closed = 2131231822;
    public static final int sensors_med_cabinet_closed_offline = 2131231823;
    public static final int sensors_med_cabinet_open = 2131231824;
    public static final int sensors_med_cabinet_open_offline = 2131231825;
    public static final int sensors_med_door_closed = 2131231826;
    public static final int sensors_med_door_closed_locked_offline = 2131231827;
    public static final int sensors_med_door_closed_offline = 2131231828;
    public static final int sensors_med_door_closed_unlocked_offline = 2131231829;
    public static final int sensors_med_door_closedlocked = 2131231830;
    public static final int sensors_med_door_closedunlocked = 2131231831;
    public static final int sensors_med_door_open = 2131231832;
    public static final int sensors_med_door_open_offline = 2131231833;
    public static final int sensors_med_drawer_closed = 2131231834;
    public static final int sensors_med_drawer_offline = 2131231835;
    public static final int sensors_med_drawer_open = 2131231836;
    public static final int sensors_med_drawer_open_offline = 2131231837;
    public static final int sensors_med_garagedoor_closed = 2131231838;
    public static final int sensors_med_garagedoor_closed_offline = 2131231839;
    public static final int sensors_med_garagedoor_open = 2131231840;
    public static final int sensors_med_garagedoor_open_offline = 2131231841;
    public static final int sensors_med_humidity_offline = 2131231842;
    public static final int sensors_med_light = 2131231843;
    public static final int sensors_med_light_offline = 2131231844;
    public static final int sensors_med_locks_locked = 2131231845;
    public static final int sensors_med_locks_locked_offline = 2131231846;
    public static final int sensors_med_locks_unlocked = 2131231847;
    public static final int sensors_med_locks_unlocked_offline = 2131231848;
    public static final int sensors_med_motion = 2131231849;
    public static final int sensors_med_motion_offline = 2131231850;
    public static final int sensors_med_mouser_armed = 2131231851;
    public static final int sensors_med_mouser_armed_offline = 2131231852;
    public static final int sensors_med_mouser_disarmed = 2131231853;
    public static final int sensors_med_mouser_disarmed_offline = 2131231854;
    public static final int sensors_med_mouser_exterminated = 2131231855;
    public static final int sensors_med_mouser_exterminated_offline = 2131231856;
    /**
     * Occupancy sorts occupied, offline, unoccupied by name, so the offline form sits between the
     * two states at 2131231858 instead of beside one of them as a suffix pair.
     */
    public static final int sensors_med_occupancy_occupied = 2131231857;
    public static final int sensors_med_occupancy_offline = 2131231858;
    public static final int sensors_med_occupancy_unoccupied = 2131231859;
    public static final int sensors_med_patiodoor_closed = 2131231860;
    public static final int sensors_med_patiodoor_closed_offline = 2131231861;
    public static final int sensors_med_patiodoor_locked = 2131231862;
    public static final int sensors_med_patiodoor_locked_offline = 2131231863;
    public static final int sensors_med_patiodoor_open = 2131231864;
    public static final int sensors_med_patiodoor_open_offline = 2131231865;
    public static final int sensors_med_patiodoor_unlocked = 2131231866;
    public static final int sensors_med_patiodoor_unlocked_offline = 2131231867;
    public static final int sensors_med_sound = 2131231868;
    public static final int sensors_med_sound_offline = 2131231869;
    public static final int sensors_med_temp_offline = 2131231870;
    public static final int sensors_med_vibration = 2131231871;
    public static final int sensors_med_vibration_offline = 2131231872;
    public static final int sensors_med_waxman_dry = 2131231873;
    public static final int sensors_med_waxman_dry_offline = 2131231874;
    public static final int sensors_med_waxman_wet = 2131231875;
    public static final int sensors_med_waxman_wet_offline = 2131231876;
    public static final int sensors_med_window_closed = 2131231877;
    public static final int sensors_med_window_closed_offline = 2131231878;
    public static final int sensors_med_window_locked = 2131231879;
    public static final int sensors_med_window_locked_offline = 2131231880;
    public static final int sensors_med_window_open = 2131231881;
    public static final int sensors_med_window_open_offline = 2131231882;
    public static final int sensors_med_window_unlocked = 2131231883;
    public static final int sensors_med_window_unlocked_offline = 2131231884;
    /**
     * sensors_small_ carries straight on from the med group with 34 fields, 2131231885 to
     * 2131231918. No fixed stride links it to the other two groups: small door_closed is
     * 2131231887, 61 past med door_closed at 2131231826, while med is 64 past big. Mapping between
     * these prefixes therefore goes by field name.
     */
    public static final int sensors_small_cabinet_closed = 2131231885;
    public static final int sensors_small_cabinet_open = 2131231886;
    public static final int sensors_small_door_closed = 2131231887;
    public static final int sensors_small_door_closed_locked_offline = 2131231888;
    public static final int sensors_small_door_closed_unlocked_offline = 2131231889;
    public static final int sensors_small_door_closedlocked = 2131231890;
    public static final int sensors_small_door_closedunlocked = 2131231891;
    public static final int sensors_small_door_open = 2131231892;
    public static final int sensors_small_garagedoor_closed = 2131231893;
    public static final int sensors_small_garagedoor_open = 2131231894;
    /**
     * Humidity appears in this group in both a plain and an _offline form, at 2131231895 and
     * 2131231896.
     */
    public static final int sensors_small_humidity = 2131231895;
    public static final int sensors_small_humidity_offline = 2131231896;
    public static final int sensors_small_light = 2131231897;
    public static final int sensors_small_light_offline = 2131231898;
    public static final int sensors_small_locks_locked = 2131231899;
    public static final int sensors_small_locks_locked_offline = 2131231900;
    public static final int sensors_small_locks_unlocked = 2131231901;
    public static final int sensors_small_locks_unlocked_offline = 2131231902;
    /**
     * Motion (2131231903) and motion_offline (2131231904) keep the plus-one pairing. Cabinet and
     * garagedoor, however, appear in this group without any _offline form, so the pairing does not
     * cover every name here.
     */
    public static final int sensors_small_motion = 2131231903;
    public static final int sensors_small_motion_offline = 2131231904;
    public static final int sensors_small_mouser_exterminated = 2131231905;
    public static final int sensors_small_occupancy_occupied = 2131231906;
    public static final int sensors_small_occupancy_offline = 2131231907;
    public static final int sensors_small_occupancy_unoccupied = 2131231908;
    public static final int sensors_small_patiodoor_closed = 2131231909;
    public static final int sensors_small_patiodoor_open = 2131231910;
    public static final int sensors_small_sound = 2131231911;
    public static final int sensors_small_sound_offline = 2131231912;
    public static final int sensors_small_vibration = 2131231913;
    public static final int sensors_small_vibration_offline = 2131231914;
    public static final int sensors_small_waxman_dry = 2131231915;
    public static final int sensors_small_waxman_wet = 2131231916;
    public static final int sensors_small_window_closed = 2131231917;
    public static final int sensors_small_window_open = 2131231918;
    /**
     * The two tooltip_frame fields are adjacent at 2131231973 and 2131231974, indices 1253 and
     * 1254.
     */
    public static final int tooltip_frame_dark = 2131231973;
    public static final int tooltip_frame_light = 2131231974;
    /**
     * The last and largest value, 2131232006, is 0x7F080506, entry index 1286 (0x506). With the
     * smallest index at 8 and the largest at 1286, every field stays well below 0xFFFF, so none
     * spills into the type byte.
     */
    public static final int weiser = 2131232006;
}
