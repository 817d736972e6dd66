package veldanix;

/**
 * The steps of DellIdrac8SetLocationInfoHandler, in the order they are sent.
 */
public enum SetLocationInfoPhase {
    SET_DATACENTER_NAME, SET_ROOM_NAME, SET_AISLE_NAME, SET_RACK_INFO, SET_CHASSIS_NAME
}
