/*
 * Holds five nested enums of plain constants, named for actions, view states and status values
 * used while adding a hub and setting up lights; no behaviour is defined here.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

public final class ProvisioningEvents {

    /**
     * Constants carry only a name and an ordinal, so reordering them changes ordinal() for any
     * code that stores or compares ordinals.
     */
    public enum AddHubActionEvent {
        START_SCAN,
        START_WIFI_SCAN,
        CANCEL_SCAN,
        SEND_CREDENTIALS,
        NAME_HUB,
        SUCCESS,
        CONTACT_SUPPORT,
        ADD_HUB,
        ADD_HUB_LATER,
        EXIT_PROVISIONING,
        OPEN_TIMEOUT_URL
    }

    /**
     * Names such as CANCEL_SCAN, NAME_HUB and SUCCESS also exist in AddHubActionEvent, but as
     * separate types they never compare equal, and valueOf looks only within its own enum.
     */
    public enum AddHubViewStateEvent {
        DEFAULT,
        HUB_DETECTED,
        SEARCHING,
        CANCEL_SCAN,
        FOUND,
        NOT_FOUND,
        GOT_NETWORKS,
        ADDING,
        FAILED_CONNECT_NETWORK_ERROR,
        FAILED_CONNECT_NETWORK_ETHERNET_ERROR,
        DISCONNECTED,
        SERVER_DOWN_ERROR,
        TIMEOUT,
        NAME_HUB,
        SUCCESS,
        COMPLETE, FAIL_ERROR
    }

    /**
     * Near-duplicate pairs such as FAILED_CONNECT_NETWORK and FAILED_CONNECT_NETWORK_ERROR, or
     * HUB_FOUND and FOUND, are distinct constants; valueOf needs an exact, case-sensitive name and
     * throws IllegalArgumentException otherwise.
     */
    public enum BLEStatusEvent {
        NOT_ACCEPTING_CREDENTIALS,
        HUB_FOUND,
        HUB_NOT_FOUND,
        SCANNING_FOR_HUB,
        GOT_NETWORKS,
        SENDING_CREDENTIALS,
        CREDENTIALS_SENT,
        WRONG_CREDENTIALS,
        CONNECTING_WIFI,
        CONNECTING_SERVER,
        CONFIGURING,
        CONNECTED,
        DISCONNECTED,
        HAS_INTERNET,
        TIMEOUT,
        NETWORK_NOT_FOUND,
        INTERNET_FAIL,
        FAILED_CONNECT_NETWORK,
        SERVICE_NOT_FOUND,
        SERVER_DOWN,
        SUCCESS,
        HAS_ETHERNET_CONNECTION_TRUE,
        HAS_WIFI_CREDENTIALS_TRUE,
        HAS_ETHERNET_CONNECTION_FALSE,
        HAS_WIFI_CREDENTIALS_FALSE,
        /**
         * Constants grouped on one line are ordinary declarations, so their ordinals simply
         * continue in written order.
         */
        FOUND, NOT_FOUND, SERVER_DOWN_ERROR, FAILED_CONNECT_NETWORK_ERROR, FAILED_CONNECT_NETWORK_ETHERNET_ERROR,
        GOT_AUTHORIZATION, HUB_CLAIMED, HUB_NOT_CLAIMED, NO_HUB_INFO, WRONG_VERSION, WIFI_CLEARED, ETHERNET_NOT_CONNECTED,
        VISIBLE_NETWORKS, JOINING_WIFI, JOINED_WIFI, SCAN, DISCOVERED, VERIFY, VERIFY_SUCCESS, VERIFY_INVALID, VERIFY_ERROR,
        UNPLUGGED, CANCELED_SCAN
    }

    public enum AddWinkBrightActionEvent {
        EXIT_TO_ENGINE_ROOM,
        HOMESITTER_REQUEST,
        MOONLIGHT_REQUEST,
        EDIT_SERVICES_LOCATIONS,
        CONNECT_LIGHTS,
        PROVISION_HUB,
        LIGHTSBUNDLEFRAGMENT_BUTTONPRESS,
        /**
         * The grouped names on this line and the next take ordinals after
         * LIGHTSBUNDLEFRAGMENT_BUTTONPRESS in written order.
         */
        ENABLE_VACATION_LIGHTS, ENABLE_MOONLIGHT, SHOW_HOME_LOCATION, CONNECT_TO_WALL_TIMER, CONNECT_TO_WINK,
        OPEN_WINK_CONTROL_SCREEN, GET_STATUS
    }

    public enum AddWinkBrightViewStateEvent {
        MANUAL_PROVISIONING,
        LIGHTS_DISCONNECTED,
        SERVICES_DISCONNECTED,
        ENABLE_HOMESITTER,
        SERVICES_CONNECTED,
        EDIT_HOME_LOCATION,
        NOTHING_PROVISIONED,
        DISPLAY_PROGRESS,
        HUB_PROVISIONED,
        ENABLE_MOONLIGHT,
        CHOOSE_PORCH_LIGHTS,
        /**
         * PROVISION_COMPLETE is the last constant, so it has the highest ordinal in this enum.
         */
        DISPLAY_SETUP, PROVISION_COMPLETE
    }
}
