// Stand-in for the maker's iDRAC library: the kinds of Dell system.
package ni.idraclib;

public enum IdracSystemType {
    DELL_13G_MONOLITHIC, DELL_13G_BLADE, DELL_13G_DCS, DELL_14G_BLADE, DELL_14G_DCS
}
