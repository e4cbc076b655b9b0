// Stand-in for the outside library com.dornenex.ppbase (not available here): the weight unit a
// scale shows.
package com.dornenex.ppbase.vo;

public enum PPUnitType {
    Unit_KG,
    Unit_LB,
    PPUnitST,
    PPUnitJin
}
